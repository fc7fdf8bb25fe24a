package com.selbero.azimov.interfaces;

import java.util.Date;

/**
 * Common view of an agenda entry: title, schedule, place and state, plus reminder and selection
 * handling.
 */
public interface AgendaObj {

    /**
     * Set a reminder.
     *
     * @param action   - action to perform
     * @param fireTime - time when to issue reminder
     */
    void setReminder(int action, long fireTime);

    void setSelected(boolean aSelected);

    boolean isSelected();

    boolean hasFlag(int flag);

    int getPosition();

    String getTitle();

    Date getStartDate();

    void clear();

    String getSubtitle();

    String getLocation();

    String getDescription();

    String getSpeaker();

    long getDuration();

    int getColor();

    void refresh();

    String getCategory();

    long getId();

    String getUrl();

    boolean isFavorite();

    String getTag();

    String getCode();

    boolean isEnabled();

    String getRoom();

    String getNotes();

    boolean isVisible();

    Date getEndDate();

}

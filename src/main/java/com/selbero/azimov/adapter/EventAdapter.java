/*
 * Binds event rows from a database cursor into list rows. For each row, bindView reads event,
 * venue and category columns by short name from Event's projection and passes them to bind helpers
 * that set the date, name, subtitle, registration badge, distance, background, reminder, ticket
 * control, quick-play marker, friends count and top-right icon. Rows are recycled, so each helper
 * both shows and hides its views, and addSectionHeader rebuilds the optional header by peeking at
 * the previous cursor row. Restriction status from the optional "allowed" column decides dimming,
 * click handling and the subtitle text. bindRegistration must run before bindTopRightIcon, because
 * it can leave the registration image in a view tag for the latter to take.
 */
package com.selbero.azimov.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.API;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.factories.DetailTicketViewFactory;
import com.selbero.azimov.factories.ScheduleTicketViewFactory;
import com.selbero.azimov.fragments.PidDetails_F;
import com.selbero.azimov.fragments.ReminderDialog_F;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.TicketApi;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.LocationUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.TicketView;
import com.selbero.azimov.view.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventAdapter extends RowAdapter {
    /**
     * Display switches read on every bind rather than at construction, so a change made through
     * the setters shows on rows bound afterwards. groupByTime takes precedence over groupByName in
     * addSectionHeader, and showHeaders can add its header to the same row as either grouping
     * header.
     */
    protected boolean compactDate = false, groupByTime = false, groupByName = false,
      useEventNameColumn = false, showHeaders = false,
      reminderVisible = false, showFriendsCount = true, showFavorite = true;
    /**
     * Title of the single header shown above the first row when showHeaders is on; null or empty
     * falls back to SEMANTICS.searchEventHeaderM().
     */
    protected String sectionTitle = null;
    /**
     * Index of the top-right image key column, looked up once here; bindView reads it only when it
     * is greater than zero and getHeaderText returned null.
     */
    protected int topRightImageColumn;
    /**
     * True when any of the three config options (favorite separator, left image in schedule,
     * category color) is on; bindFavorite uses it to show the favorite view's separator.
     */
    protected boolean showFavoriteCount;
    /**
     * One loader shared by every row of this adapter. newView records a tick, bindView reports a
     * scroll update, loadThumbnail queues an image keyed by the holder position, and getView
     * attaches each finished row.
     */
    private DeferredPopulateThumbnailAdapter thumbnailLoader =
      new DeferredPopulateThumbnailAdapter();

    public EventAdapter(FragmentActivity context, Cursor cursor, View.OnClickListener listener, String messageToNoSelection) {
        super(context, cursor, listener);

        this.activity = context;
        topRightImageColumn = Event.getProjection().indexOfShortName("event.top_right_image_url");
        this.showFavoriteCount = CONFIG.favoriteSeparatorEnabledFor("event")
          || CONFIG.enableEventLeftImageInSchedule() || CONFIG.enableCategoryColorInSchedule();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View testView = super.newView(context, cursor, parent);
        // Ticked only when a new row view is inflated, not when a recycled row is rebound.
        thumbnailLoader.recordTick();
        return testView;
    }

    public void setGroupByTime(boolean groupByTime) {
        this.groupByTime = groupByTime;
    }

    public void setShowFavorite(boolean showFavorite) {
        this.showFavorite = showFavorite;
    }

    public void setShowHeaders(boolean header) {
        this.showHeaders = header;
    }

    public void enableReminder() {
        this.reminderVisible = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View row = super.getView(position, convertView, parent);
        // Attached after super.getView has returned the bound row, so the loader receives the row
        // only after bindView has run for it.
        thumbnailLoader.attachView(row);
        return row;
    }

    public void setCompactDate(boolean val) {
        this.compactDate = val;
    }

    /**
     * Reuses the ib_ticket child already present in the layout, or builds a 35dp square,
     * transparent-padded button and gives it that id, so later binds of the same recycled row find
     * it instead of adding another one.
     */
    private ImageButton getTicketButton(ViewGroup ticketLayout) {
        ImageButton btnTicket = ticketLayout.findViewById(R.id.ib_ticket);
        if (btnTicket == null) {
            btnTicket = new ImageButton(activity);
            final int size = Util.dipToPixels(35);

            btnTicket.setBackgroundResource(android.R.drawable.list_selector_background);
            btnTicket.setPadding(0, 0, 0, 0);
            btnTicket.setLayoutParams(new FrameLayout.LayoutParams(size, size));
            btnTicket.setScaleType(ImageView.ScaleType.FIT_CENTER);
            btnTicket.setId(R.id.ib_ticket);

            ticketLayout.addView(btnTicket);
        }
        return btnTicket;
    }

    @Override
    protected int getSectionColumn(Cursor cursor) {
        if (useEventNameColumn) {
            return Event.getProjection().indexOfShortName("event.name");
        } else {
            return super.getSectionColumn(cursor);
        }
    }

    @Override
    protected int getLayoutResource(Cursor cursor) {
        return R.layout.event_row;
    }

    public void setUseEventNameColumn(boolean val) {
        useEventNameColumn = val;
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not event serials; the serial of a row comes from getRowId and
        // getEventSerial, which read the view tag.
        return position;
    }

    /**
     * Accepts the three tag forms a row may carry: a boxed Integer, a boxed Long, or an Event
     * whose serial is read. Any other tag, or no tag, yields -1.
     */
    public static long getEventSerial(View v) {
        Object t = v.getTag();
        if (t != null) {
            if (t instanceof Integer) {
                return ((Integer) t);
            } else if (t instanceof Long) {
                return ((Long) t);
            } else if (t instanceof Event) {
                return ((Event) t).getSerial();
            }
        }

        return -1;
    }

    public static EventAdapter create(FragmentActivity q, Cursor cAgenda,
                                       View.OnClickListener noSelectionListener, String messageToNoSelection) {
        // Construction is delegated to the Product singleton, so the concrete adapter class and
        // its settings are decided there rather than by the caller.
        return Product.getInstance().createEventAdapter(q, cAgenda,
          noSelectionListener, messageToNoSelection);
    }

    public void setSectionTitle(String str) {
        this.sectionTitle = str;
    }

    @Override
    protected long getRowId(View v) {
        return EventAdapter.getEventSerial(v);
    }

    public void disableReminder() {
        this.reminderVisible = false;
    }

    public void setGroupByName(boolean b) {
        this.groupByName = b;
    }

    /**
     * Apply restrictions on the row view.
     *
     * @param view
     * @param h
     * @param status
     */
    protected Restrictions.EventRestrictionStatus applyRestrictions(View view, ViewHolder h, int status) {
        // Starts as NORMAL and becomes DISABLED only when the content layout exists and the status
        // equals the disabled column value. A row without content_layout therefore reports NORMAL
        // and keeps its listener even when the event is disabled.
        Restrictions.EventRestrictionStatus visibility = Restrictions.EventRestrictionStatus.NORMAL;
        View contentLayout = h.get(R.id.content_layout);
        if (contentLayout != null) {
            if (status == DataObjectStatus.disabled.getColumnValue()) {
                // Alpha and listener are set in both branches because the row may be recycled from
                // a row with the other status.
                contentLayout.setAlpha(0.5f);
                setRowClickListener(view, disabledClickListener);
                visibility = Restrictions.EventRestrictionStatus.DISABLED;
            } else {
                contentLayout.setAlpha(1.0f);
                setRowClickListener(view, clickListener);
            }
        }
        return visibility;
    }

    /**
     * Click handler for disabled rows. When the current pid is cached, it shows a plain
     * information alert. Otherwise it shows a registration prompt whose positive button opens the
     * registration link stored in CachePidTable for the current database, doing nothing when that
     * link is empty.
     */
    public View.OnClickListener disabledClickListener = view -> {
        final Context context = activity;
        if (PidDetails_F.isCurrentPidCached(context)) {
            new AlertDialog.Builder(context)
              .setTitle(R.string.schedule_event_disabled_alert_title)
              .setMessage(R.string.schedule_event_disabled_alert_message)
              .setPositiveButton(R.string.close, (dialog, which) -> {
              }).create().show();
        } else {
            new AlertDialog.Builder(context)
              .setTitle(R.string.schedule_event_disabled_unregistered_alert_title)
              .setMessage(context.getString(R.string.schedule_event_disabled_unregistered_alert_message_x, ""))
              .setNegativeButton(R.string.schedule_event_disabled_unregistered_negative_button, (dialog, which) -> {
              })
              .setPositiveButton(R.string.schedule_event_disabled_unregistered_positive_button, (dialog, which) -> {
                  String url = CachePidTable.getInstance(context).getRegistrationLink(Model.getDbName());
                  if (!TextUtils.isEmpty(url)) {
                      Util.openUrl(context, url, false);
                  }
              }).create().show();
        }
    };

    /**
     * Add section header to the list in case headers are enabled
     * or we are grouping by time or name.
     *
     * @param h
     * @param cursor
     */
    protected void addSectionHeader(ViewHolder h, Cursor cursor) {
        // Clears and hides the header on every bind because recycled rows may still hold a header
        // from another position. Rows without header_layout skip all header logic.
        LinearLayout headerLayout = (LinearLayout) h.get(R.id.header_layout);
        if (headerLayout == null) return;

        headerLayout.setVisibility(View.GONE);
        headerLayout.removeAllViews();
        if (showHeaders) {
            // A position of 0 or less is the first row, so this header appears at most once, above
            // the list.
            if (cursor.getPosition() <= 0) {
                String title = TextUtils.isEmpty(sectionTitle) ? SEMANTICS.searchEventHeaderM() : sectionTitle;
                ViewUtil.MakeSectionHeaderItem item = ViewUtil.MakeSectionHeaderItem.of(this.context, title);
                item.setSidePadding(marginHorizontal);
                if (detailsStyle) item.setTitle("details_");
                headerLayout.addView(item.build(),
                  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                headerLayout.setVisibility(View.VISIBLE);
            }
        }
        if (groupByTime) {
            boolean showHeader = true;
            final int pos = cursor.getPosition();
            final String dateStart = cursor.getString(Event.getProjection().indexOfShortName("event.time_start"));

            // TBA is checked only when the is_tba field exists in the event table. Otherwise every
            // row falls through to the date comparison.
            boolean eventIsTBA = SqliteDB.fieldExists("event", "event.is_tba") &&
                    cursor.getInt(Event.getProjection().indexOfShortName("event.is_tba")) != 0;
            if (eventIsTBA) {
                // At position 0 this moves the cursor before the first row, but the pos > 0 test
                // below stops any read there, and the cursor is moved back to pos right after.
                // Consecutive TBA events share the header of the first one.
                cursor.moveToPosition(pos - 1);
                if (pos > 0 && cursor.getInt(Event.getProjection().indexOfShortName("event.is_tba")) != 0) {
                    showHeader = false;
                }
                cursor.moveToPosition(pos);
                if (showHeader) {
                    ViewUtil.MakeSectionHeaderItem item = ViewUtil.MakeSectionHeaderItem.of(this.context, SEMANTICS.favoritesTbaSection());
                    item.setSidePadding(marginHorizontal);
                    headerLayout.addView(item.build(),
                      new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    headerLayout.setOnClickListener(null);
                    headerLayout.setVisibility(View.VISIBLE);
                }
            } else if (dateStart != null) {
                // If parsing fails, the calendar keeps the current time from Calendar.getInstance,
                // so that row is grouped under today's day.
                final Date start = DateUtil.parseUtcDateTime(dateStart);
                final Calendar startCalendar = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
                if (start != null) startCalendar.setTime(start);
                if (startCalendar.get(Calendar.HOUR_OF_DAY) < DateUtil.getConfiguredValue()) {
                    /**
                     * Events starting before the configured day-start hour are shown under the previous date.
                     */
                    startCalendar.add(Calendar.DAY_OF_YEAR, -1);
                }
                // if not the first item then try to compare with previous
                if (pos > 0) {
                    // Computes the previous row's day with the same day-start shift, so both rows
                    // are compared on the same shifted basis. The cursor is restored to pos
                    // afterwards because the base adapter and the rest of bindView keep reading
                    // the current row.
                    cursor.moveToPosition(pos - 1);
                    final Date previousDateStart = DateUtil.parseUtcDateTime(cursor.getString(Event.getProjection().indexOfShortName("event.time_start")));
                    final Calendar previousCalendar = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
                    if (previousDateStart != null) previousCalendar.setTime(previousDateStart);
                    if (previousCalendar.get(Calendar.HOUR_OF_DAY) < DateUtil.getConfiguredValue()) {
                        previousCalendar.add(Calendar.DAY_OF_YEAR, -1);
                    }

                    final String dateStartString = formatDay(startCalendar.getTime());
                    final String previousDateStartString = formatDay(previousCalendar.getTime());
                    // Compares yyyy.MM.dd strings in the configured time zone. Example: with a
                    // day-start hour of 5, an event at 02:00 is shifted back one day and so
                    // matches an event at 23:00 the previous evening, and no header is drawn
                    // between them.
                    showHeader = !previousDateStartString.equalsIgnoreCase(dateStartString);
                    cursor.moveToPosition(pos);
                }

                if (showHeader && !TextUtils.isEmpty(dateStart)) {
                    // The header text uses the configured day-header pattern, while the comparison
                    // uses the fixed pattern of formatDay, so header wording does not affect
                    // grouping.
                    final String dateString = formatDate(startCalendar.getTime());
                    ViewUtil.MakeSectionHeaderItem item = ViewUtil.MakeSectionHeaderItem.of(this.context, dateString);
                    item.setSidePadding(marginHorizontal);
                    headerLayout.addView(item.build(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    headerLayout.setOnClickListener(null);
                    headerLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (groupByName) {
            boolean showHeader = true;
            final int pos = cursor.getPosition();
            // Rows are grouped by the name_index column. A header is drawn only when both the
            // current and the previous index are non-empty and differ ignoring case. Example:
            // indexes A, a, B give headers on the first and third rows.
            final String currentNameIndex = cursor.getString(Event.getProjection().indexOfShortName("event.name_index"));
            if (pos > 0) {
                cursor.moveToPosition(pos - 1);
                final String previousNameIndex = cursor.getString(Event.getProjection().indexOfShortName("event.name_index"));
                // compare to last
                showHeader = !TextUtils.isEmpty(previousNameIndex) && !TextUtils.isEmpty(currentNameIndex) && !previousNameIndex.equalsIgnoreCase(currentNameIndex);
                cursor.moveToPosition(pos);
            }

            // The first row gets a header whenever its own index is non-empty, since showHeader
            // starts true and no previous row is compared.
            if (showHeader && !TextUtils.isEmpty(currentNameIndex)) {
                ViewUtil.MakeSectionHeaderItem item = ViewUtil.MakeSectionHeaderItem.of(this.context, currentNameIndex);
                item.setSidePadding(marginHorizontal);
                headerLayout.addView(item.build(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                headerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected Drawable getRowBackground(Context context) {
        // no default background, painting each cell 'manually'
        return null;
    }

    protected void loadThumbnail(Context context, ViewHolder holder, String pictureUrl) {
        // Loading is keyed by holder.getPosition(), which bindView sets to the event id. When the
        // config turns row thumbnails off, the view is hidden instead.
        final ImageView thumbnail = (ImageView) holder.get(R.id.thumbnail);
        if (thumbnail != null) {
            final boolean showThumbnail = CONFIG.showEventRowThumbnail();
            if (showThumbnail) {
                Drawable placeholder = ViewUtil.createPlaceholder(context, ViewUtil.PLACEHOLDER_TYPE.EVENT);
                thumbnailLoader.populate(holder.getPosition(), thumbnail, pictureUrl, placeholder);
            } else {
                setVisible(thumbnail, false);
            }
        }
    }

    protected void setupQuickPlay(Context context, ViewHolder holder, String audioUrl, String videoUrl, String name) {
        View thumbnail = holder.get(R.id.thumbnail);
        if (thumbnail != null) {
            // Either link counts as playable and shows the quick-play marker, but the thumbnail
            // click only plays video. An audio-only row shows the marker, and its click does
            // nothing.
            final boolean isAudio = !TextUtils.isEmpty(audioUrl);
            final boolean isVideo = !TextUtils.isEmpty(videoUrl);

            if (isAudio || isVideo) {
                setVisible(holder.get(R.id.thumbnail_quick_play), true);
                if (CONFIG.enableQuickPlayScheduleListPlay()) {
                    final String finalVideo = videoUrl;
                    thumbnail.setOnClickListener(view -> {
                        if (!TextUtils.isEmpty(finalVideo)) {
                            EventObj.playVideo((Activity) activity, finalVideo);
                        }
                    });
                }
            } else {
                setVisible(holder.get(R.id.thumbnail_quick_play), false);
                thumbnail.setOnClickListener(null);
            }
        }
    }

    protected void bindDate(Event event, String dateDisplay, ViewHolder holder) {
        /** DATE */
        String dateText = null;
        // compactDate selects formatDatesWithDefaults over formatDates; both take the start, stop
        // and display columns of the event.
        if (compactDate) {
            dateText = Event.formatDatesWithDefaults(event.getStartTime(), event.getStopTime(), dateDisplay);
        } else {
            dateText = Event.formatDates(event.getStartTime(), event.getStopTime(), dateDisplay);
        }
        setText((TextView) holder.get(R.id.date), dateText);

    }

    protected void bindName(ViewHolder holder, String name) {
        setText((TextView) holder.get(R.id.name), name);
    }

    protected void bindSubtitle(Restrictions.EventRestrictionStatus status, ViewHolder holder, Context context, String subtitle, String venueName, String venuePhotoURL) {

        String subtitleText = null;
        // Priority is: access-restriction message for disabled rows, then the event subtitle, then
        // the venue name, which bindView has already replaced with a default or extended with the
        // parent name.
        if (status == Restrictions.EventRestrictionStatus.DISABLED) {
            subtitleText = context.getString(R.string.access_restriction_msg);
        } else if (TextUtils.isEmpty(subtitle)) {
            subtitleText = venueName;
        } else {
            subtitleText = subtitle;
        }
        setText((TextView) holder.get(R.id.subtitle), subtitleText);
    }

    protected void bindRegistration(ViewHolder holder, int logistics, Context context, Event event) {
        TextView txtRegistration = (TextView) holder.get(R.id.event_registration);
        ImageView imgRegistration = (ImageView) holder.get(R.id.img_registration);
        // Without the registration image the method returns before touching the text view, so the
        // registration text keeps whatever state the row had before.
        if (imgRegistration == null) {
            return;
        }

        // logistics comes from registration_requirement parsed as an int with 0 as the default, so
        // a missing or non-numeric value hides the badge.
        if (logistics > 0) {
            RegistrationSession.RegistrationStatus status = Product.getInstance().getRegistrationStatus(context, event);
            // A null status is replaced by an empty status object, so the reads below always have
            // an object to read from.
            if (status == null) {
                status = new RegistrationSession.RegistrationStatus();
            }
            String text = status.text;
            Integer color = status.color;
            Drawable border = status.border;
            Drawable image = status.image;

            final int hideTopRightIcon = Theme.getIntOrDefault("registration_required_hide_top_right_image", 0);
            // When the theme value is 1, the image is not shown here. It is stored in the
            // top_right_icon tag instead, and bindTopRightIcon later takes it and shows it in the
            // top-right slot.
            if (hideTopRightIcon == 1) {
                imgRegistration.setTag(R.id.top_right_icon, status.image);
            } else {
                imgRegistration.setImageDrawable(image);
            }
            // The text view is shown when there is text or a border, so a border with empty text
            // still shows.
            setVisible(txtRegistration, Util.isNotEmpty(text) || border != null);
            setTextWithStyle(txtRegistration, text, color, border);
        } else {
            setVisible(txtRegistration, false);
            imgRegistration.setImageDrawable(null);
        }
    }

    protected void bindFavorite(Event event, ViewHolder holder,
                                int color, Restrictions.EventRestrictionStatus status) {

        FavoriteView fav = ((FavoriteView) holder.get(R.id.favorite));
        if (fav != null) {
            if (showFavorite) {
                // The separator color is the color bindView resolved from category colors, the
                // left-image column or the default separator color.
                fav.bind(event, "btn_favorite", activity);
                fav.setSeparatorColor(color);
                fav.setSeparatorVisible(showFavoriteCount);
                // Disabled rows make the favorite view unclickable, so the event cannot be
                // favorited from the list.
                if (status == Restrictions.EventRestrictionStatus.DISABLED) {
                    fav.setClickable(false);
                }
            } else {
                fav.setVisibility(View.GONE);
            }
        }
    }

    protected void bindDistance(Double lat, Double lng, String address, Context context,
                                ViewHolder holder) {
        // don't calculate if the settings are off
        if (CONFIG.eventShowDistance() && Venue.hasLocationAndAddress(lat, lng, address)) {
            final String distanceText = LocationUtil.describeLocation(context, LocationUtil.createLocation(lat, lng));

            if (!TextUtils.isEmpty(distanceText)) {
                setVisible(holder.get(R.id.event_distance), true);
                setText((TextView) holder.get(R.id.event_distance), distanceText);
            } else {
                setVisible(holder.get(R.id.event_distance), false);
            }
        } else {
            // hide it
            setVisible(holder.get(R.id.event_distance), false);
        }
    }

    protected void bindBackground(ViewHolder holder, boolean highlightRow) {
        View contentLayout = holder.get(R.id.content_layout);
        // Highlighted rows get the event_row_highlight color. Others get the base adapter's row
        // background, because this class's getRowBackground returns null.
        if (highlightRow) {
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(this.context);
            builder.setDefaultRes(R.color.event_row_highlight);
            setBackgroundFromObject(contentLayout, builder.build());
        } else {
            // clear background
            setBackgroundFromObject(contentLayout, super.getRowBackground(this.context));
        }
    }

    protected void bindReminder(final ViewHolder holder, final long serial, Context context) {
        ImageButton reminderButton = (ImageButton) holder.get(R.id.reminder);
        if (reminderButton != null) {
            View reminderSeparator = holder.get(R.id.reminder_separator);
            // The agenda is built from the serial alone to ask whether the event's reminder can be
            // edited. The button shows only when enableReminder was called, reminders are enabled
            // in the config and the agenda is editable.
            final Event.EventAgenda eventAgenda = new Event.EventAgenda(new Event(serial));
            if (reminderVisible && CONFIG.enableReminders() && eventAgenda.isEditable()) {
                setVisible(reminderButton, true);
                setVisible(reminderSeparator, true);

                reminderButton.setOnClickListener(view -> showReminderDialog(activity, serial));

                AgendaUtil.bindReminderIcon(eventAgenda, reminderButton);
            } else {
                setVisible(reminderButton, false);
                setVisible(reminderSeparator, false);
            }
        }
    }

    /**
     * Passes the serial to the dialog as the event_serial argument. Nothing is shown when the
     * activity is finishing.
     */
    public static void showReminderDialog(FragmentActivity context, long serial) {
        final ReminderDialog_F alertReminder = new ReminderDialog_F();
        final Bundle args = new Bundle();
        args.putLong("event_serial", serial);
        alertReminder.setArguments(args);
        if (!context.isFinishing()) {
            alertReminder.show(context.getSupportFragmentManager(), "dialog");
        }
    }

    protected void bindFriendsCount(ViewHolder holder, int count) {
        // The icon and number are hidden for a zero or negative count, or when showFriendsCount is
        // off; the number is written only when shown.
        boolean show = showFriendsCount && count > 0;
        setVisible(holder.get(R.id.event_friends_count_icon), show);
        TextView countTextView = (TextView) holder.get(R.id.event_friends_count_number);
        setVisible(countTextView, show);
        if (show) {
            setText(countTextView, Integer.toString(count));
        }
    }

    /**
     * Descendants can implement this to supply the key of the icon shown in the top right corner.
     *
     * @return icon key or null if none
     */
    protected String getHeaderText(Context context, long serial) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The base bind runs first; the holder read below comes from the row tag under
        // tag_view_holder_id.
        super.bindView(view, context, cursor);
        thumbnailLoader.onScrollUpdate();
        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view_holder_id);
        // The _id column serves as the event serial throughout: row tag, Event construction,
        // reminder, friends count and holder position.
        int event_id = cursor.getInt(Event.getProjection().indexOfShortName("_id"));
        String name = cursor.getString(Event.getProjection().indexOfShortName("event.name"));
        String timeStart = cursor.getString(Event.getProjection().indexOfShortName("event.time_start"));

        String timeStop = cursor.getString(Event.getProjection().indexOfShortName("event.time_stop"));
        String dateDisplay = cursor.getString(Event.getProjection().indexOfShortName("event.time_display"));
        int exlusivePasses = cursor.getInt(Event.getProjection().indexOfShortName("event.show_whatson"));
        String pictureUrl = cursor.getString(Event.getProjection().indexOfShortName("event.picture_url"));
        String subtitle = cursor.getString(Event.getProjection().indexOfShortName("event.subtitle"));
        int logistics = MathUtil.parseIntOrDefault(cursor.getString(Event.getProjection().indexOfShortName("event.registration_requirement")), 0);
        String originalSerial = cursor.getString(Event.getProjection().indexOfShortName("event.original_serial"));
        boolean highlightRow = MathUtil.parseIntOrDefault(cursor.getString(Event.getProjection().indexOfShortName("event.display_style")), 0) == 1;
        String audioPlay = null, videoPlay = null;
        // An index of -1 means the projection has no such column, and the link then stays null.
        final int audioPlayIndex = Event.getProjection().indexOfShortName("music_link");
        if (audioPlayIndex > -1) {
            audioPlay = cursor.getString(audioPlayIndex);
        }
        final int videoPlayIndex = Event.getProjection().indexOfShortName("video_link");
        if (videoPlayIndex > -1) {
            videoPlay = cursor.getString(videoPlayIndex);
        }
        final String ticketUrl = cursor.getString(Event.getProjection().indexOfShortName("event.tickets_url"));

        int color = ContextCompat.getColor(context, R.color.row_separator_color);
        // A cursor without an allowed column treats every row as enabled.
        final int status = cursor.getColumnIndex("allowed") < 0
          ? DataObjectStatus.enabled.getColumnValue()
          : cursor.getInt(cursor.getColumnIndex("allowed"));

        // category color - main_event_category__background_color or main_event_category.background_color
        if (CONFIG.enableCategoryColorInSchedule()) {
            String categoryColors = null;
            try {
                // Both spellings of the category color column are tried. When the second lookup
                // succeeds, its value replaces the first, even if it is null. A lookup that throws
                // only logs a warning and leaves the previous value.
                categoryColors = cursor.getString(Event.getProjection().indexOfShortName("main_event_category__background_color"));
            } catch (Exception ex) {
                Log.warn("com.selbero.azimov.adapter.EventAdapter", "Column main_event_category__background_color is missing");
            }
            try {
                categoryColors = cursor.getString(Event.getProjection().indexOfShortName("main_event_category.background_color"));
            } catch (Exception ex) {
                Log.warn("com.selbero.azimov.adapter.EventAdapter", "Column main_event_category.background_color is missing");
            }
            if (!TextUtils.isEmpty(categoryColors)) {
                // The value may list several colors separated by commas. The first entry that
                // parseHexColor accepts becomes the separator color, and entries it returns null
                // for are skipped.
                for (String item : categoryColors.split(",")) {
                    Integer parsedColor = ViewUtil.parseHexColor(item);
                    if (parsedColor != null) {
                        color = parsedColor;
                        break;
                    }
                }
            }
        } else {
            if (SqliteDB.fieldExists("event", "event.left_image_url")) {
                // Without category colors, the left_image_url column, when the field exists, is
                // read as a hex color for the separator.
                Integer parsedColor = ViewUtil.parseHexColor(cursor.getString(Event.getProjection().indexOfShortName("event.left_image_url")));
                if (parsedColor != null) color = parsedColor;
            }
        }

        /**
         * Venue
         */
        long venueSerial = cursor.getLong(Event.getProjection().indexOfShortName("venue.serial"));
        String address = cursor.getString(Event.getProjection().indexOfShortName("venue.address_street"));
        Double lat = cursor.getDouble(Event.getProjection().indexOfShortName("venue.gps_lat"));
        Double lng = cursor.getDouble(Event.getProjection().indexOfShortName("venue.gps_long"));
        String venueName = cursor.getString(Event.getProjection().indexOfShortName("venue.name"));
        final String parentName = cursor.getString(Event.getProjection().indexOfShortName("main_parent.name"));
        String venuePhotoURL = cursor.getString(Event.getProjection().indexOfShortName("venue.picture_url"));

        // An empty venue name falls back to the Venue semantics value. Otherwise the parent name
        // is appended after an en dash, so venue Hall A with parent Center reads Hall A – Center.
        if (TextUtils.isEmpty(venueName)) {
            venueName = Venue.semanticsValue();
        } else if (!TextUtils.isEmpty(parentName)) {
            venueName += " \u2013 " + parentName;
        }

        /**
         * Key of the icon shown in the top right corner.
         */
        String headerText = getHeaderText(context, event_id);
        // A key from getHeaderText wins; the top-right image column is read only when it returned
        // null.
        if (headerText == null && topRightImageColumn > 0) {
            headerText = cursor.getString(topRightImageColumn);
        }

        // The tag must be set before applyRestrictions and the click listeners use the row, since
        // getRowId reads the serial from the tag.
        setRowTag(view, event_id);
        Restrictions.EventRestrictionStatus restrictionStatus = applyRestrictions(view, holder, status);

        addSectionHeader(holder, cursor);

        final Event event = new Event(event_id);
        /**
         * Favorite
         */
        bindFavorite(event, holder, color, restrictionStatus);

        // The holder's position is the event id, not the list position, and loadThumbnail uses it
        // as the thumbnail loader's key.
        holder.setPosition(event_id);
        /**
         * In case the loading view is with animation. last minute check
         * for the right post.
         */
        if (event_id != holder.getPosition()) return;

        /** THUMBNAIL */
        loadThumbnail(context, holder, pictureUrl);

        bindDate(event, dateDisplay, holder);
        /**
         * NAME
         */
        bindName(holder, name);

        /** SUBTITLE */
        bindSubtitle(restrictionStatus, holder, context, subtitle, venueName,
          venuePhotoURL);

        // Must run before bindTopRightIcon at the end of this method, which may pick up the image
        // this call stores in a tag.
        bindRegistration(holder, logistics, context, event);

        bindDistance(lat, lng, address, context, holder);

        bindBackground(holder, highlightRow);

        bindReminder(holder, event_id, context);

        /**
         * Ticket button
         */
        FrameLayout ticketLayout = (FrameLayout) holder.get(R.id.fl_ticket);
        // The ticket decision is posted to the layout's message queue, so it runs after this bind
        // returns. Priority is: a ticket API status for the original serial, then a tickets URL,
        // then the favorite highlight when that config is on; otherwise the layout is hidden.
        if (ticketLayout != null) {
            ticketLayout.post(() -> {
                if (!TextUtils.isEmpty(API.ticketApiUrl()) && null != TicketApi.getInstance().getStatus(originalSerial)) {
                    setVisible(ticketLayout, true);

                    TicketView ticketView = (TicketView) holder.get(R.id.tv_ticket);
                    // The TicketView is created once per holder and stored with holder.put, so
                    // later binds of the recycled row reuse it instead of adding another.
                    if (null == ticketView) {
                        ticketView = new TicketView(activity);
                        holder.put(R.id.tv_ticket, ticketView);
                        ticketLayout.addView(ticketView);
                    }

                    ticketView.bind(originalSerial, detailsStyle ? new DetailTicketViewFactory() : new ScheduleTicketViewFactory());

                } else if (!TextUtils.isEmpty(ticketUrl)) {
                    // Posted again, so the button setup runs one more queue turn later than the
                    // visibility decision.
                    ticketLayout.post(() -> {
                        setVisible(ticketLayout, true);
                        ImageButton btnTicket = getTicketButton(ticketLayout);
                        btnTicket.setImageResource(R.drawable.ticket_icon);
                        btnTicket.setOnClickListener(v -> Util.OpenWebSite.forUrl(activity, ticketUrl).open());
                    });
                } else if (CONFIG.enableDetailsSubeventHighlightFavorited()) {
                    // The highlight icon is chosen from event.isHidden(); when that returns false,
                    // the layout is hidden.
                    final boolean favorite = event.isHidden();
                    if (favorite) {
                        ticketLayout.post(() -> {
                            setVisible(ticketLayout, true);
                            ImageButton btnTicket = getTicketButton(ticketLayout);
                            btnTicket.setImageResource(R.drawable.subevent_favorite_highlight);
                        });
                    } else {
                        setVisible(ticketLayout, false);
                    }
                } else {
                    setVisible(ticketLayout, false);
                }
            });
        }

        setupQuickPlay(context, holder, audioPlay, videoPlay, name);

        /**
         * Friends count
         */
        int count = 0;
        // Friends' favorites are counted only when the share-schedule source is enabled; otherwise
        // the count stays 0 and bindFriendsCount hides it.
        if (Product.getInstance().getShareScheduleSource().isEnabled()) {
            count = ShareMyScheduleStore.getInstance().countFavoritesFor(event_id);
        }
        bindFriendsCount(holder, count);

        /**
         * Additional image icon placeholder
         */
        bindTopRightIcon(context, holder, headerText);
    }

    protected void bindTopRightIcon(Context context, ViewHolder holder, String headerText) {
        final ImageView imgRegistration = (ImageView) holder.get(R.id.img_registration);
        Drawable headerIcon = null;
        //check if we have hide top right icon key enabled
        if (imgRegistration != null && imgRegistration.getTag(R.id.top_right_icon) != null) {
            headerIcon = (Drawable) imgRegistration.getTag(R.id.top_right_icon);
            imgRegistration.setTag(R.id.top_right_icon, null);
        } else {
            headerIcon = Reflect.getDrawable(context, headerText);
        }
        View headerIconHolder = holder.get(R.id.top_right_icon);
        if (headerIcon != null) {
            setVisible(headerIconHolder, true);
            setBitmapOrDrawable(null, (ImageView) headerIconHolder, headerIcon);
        } else {
            setVisible(headerIconHolder, false);
        }
    }

    protected String formatDate(Date start) {
        // Header text uses the configured pattern and default locale in the configured time zone,
        // the same zone in which addSectionHeader computed the day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CONFIG.favoritesEventsDayHeader(), Locale
          .getDefault());
        simpleDateFormat.setTimeZone(DateUtil.getConfiguredTimeZone());
        return simpleDateFormat.format(start);
    }

    protected String formatDay(Date start) {
        // The fixed year-month-day pattern is used only for equality checks between rows, so any
        // two times on the same shifted day give equal strings.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        simpleDateFormat.setTimeZone(DateUtil.getConfiguredTimeZone());
        return simpleDateFormat.format(start);
    }

}

package com.pritelor.core.fragment.attendeetags;

import com.pritelor.core.interfaces.IMvpLceView;

import java.util.Collection;

/**
 * A view of tag rows; clicks report the tag serial back through onTagClicked.
 */
public interface AttendeeTagsView extends IMvpLceView<Collection<AttendeeTagsViewModel>> {

    /**
     * Notification that a tag was clicked
     *
     * @param tagSerial the serial id of the tag
     */
    void onTagClicked(String tagSerial);
}

/*
 * Contract the list presenters drive. Beyond the LCE base methods, it takes a section indexer,
 * appends event batches, shows an empty state on request and exposes its activity.
 */
package com.pritelor.multievent.view.list;

import android.app.Activity;

import com.pritelor.core.interfaces.IMvpLceView;
import com.pritelor.core.view.list.MutableSectionIndexer;
import com.pritelor.multievent.view.MEGViewModel;

import java.util.List;

public interface MEGEventListView extends IMvpLceView<List<MEGViewModel>> {

    void setSectionIndexer(MutableSectionIndexer<List<MEGViewModel>> indexer);

    /**
     * Appends; showData replaces.
     */
    void setEvents(List<MEGViewModel> events);

    void showEmptyIfNoItems();

    Activity getActivity();
}

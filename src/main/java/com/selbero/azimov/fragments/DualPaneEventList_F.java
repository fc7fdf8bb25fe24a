package com.selbero.azimov.fragments;

import android.view.View;

import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * Events list_ui that can be in dual mode.
 * 
 */
public abstract class DualPaneEventList_F extends DualPaneList_F {

	/**
	 * On click listener for event item
	 */
	protected View.OnClickListener onEventClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			long serial = EventAdapter.getEventSerial(v);
			// A serial of zero or less means the view holds no event, so the click is ignored.
			if (serial > 0) {
				if (getListView() != null) {
					// Override position to be used to update the view
					selectedPosition = getListView().getPositionForView(v);
					// List positions count header views, so subtracting them gives the adapter
					// index. With 2 headers, list position 5 is item 3.
					selectedPosition -= getListView().getHeaderViewsCount();
				}
				openEvent(serial);
			}
		}
	};

	/**
	 * Open the event with the given serial
	 * 
	 * @param serial
	 *            the serial
	 */
	protected void openEvent(long serial) {
		// Open the event
		Event e = new Event(serial);
		ReplaceInfoUtil.refreshObject(e);
	}
}

package com.selbero.azimov.interfaces;

import android.view.View;

import java.util.Date;

/**
 * An interface which must be implemented by an object so that it can be used with the
 * two listitem list
 */

public interface FavoriteListItem {
    /**
     * Get the date for this interface which allows generic date comparison
     * with an event
     *
     * @return the date
     */
    Date getDate();

    /**
     * Binds the item to the views
     *
     * @param convertView the view to bind the two list item
     * @return the view for it
     */
    View bindView(View convertView);

}

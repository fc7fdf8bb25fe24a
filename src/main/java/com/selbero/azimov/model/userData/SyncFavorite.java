/*
 * Immutable pairing of a favorited item with its date and list position; a null date is replaced
 * with the construction time.
 */
package com.selbero.azimov.model.userData;

import com.selbero.azimov.model.DataObject;

import java.util.Date;

public class SyncFavorite<T extends DataObject> {
    public final Date date;
    public final T item;
    public final int position;

    public SyncFavorite(Date date, T item, int position) {
        if (date == null) {
            date = new Date();
        }
        this.date = date;
        this.item = item;
        this.position = position;
    }
}

package com.selbero.azimov.interfaces;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.view.FavoriteView;

/**
 * A favorite
 */
public interface Favorite {

    /**
     * toggle callback, returns the changed state
     */
    interface ToggleListener {

        /**
         * On toggled
         */
        void onToggled(boolean toggled);
    }

    /**
     * A listener for favorite change
     */
    interface FavoriteObserver {

        /**
         * On changed
         */
        void onChanged();
    }

    /**
     * Creates a click listener
     *
     * @param activity     the activity
     * @param favoriteView the view
     * @return click listener
     */
    View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView favoriteView);

    /**
     * Add observer
     *
     * @param observer the observer
     */
    void addObserver(FavoriteObserver observer);

    /**
     * Toggle the status
     *
     * @param toggleListener toggle listener
     */
    FavoriteStatus toggle(ToggleListener toggleListener, Activity activity, int requestCode);

    /**
     * Get the backing data object
     *
     * @return data object
     */
    DataObject getDataObject();

    /**
     * Get the status
     *
     * @return status
     */
    FavoriteStatus getStatus();

    /**
     * Set the key
     *
     * @param key the key
     */
    void setKey(String key);

    /**
     * update the view from the change
     *
     * @param change the change
     * @param view   the view
     */
    void updateView(FavoriteChange change, FavoriteView view);

    /**
     * Is favorite
     *
     * @return true if favorite
     */
    boolean isFavorite();

    /**
     * Conflict dialog text for removing this favorite
     *
     * @return the text
     */
    String getRemoveConflictMessage();

    /**
     * Is favorited
     *
     * @return favorited
     */
    boolean isFavorited();

    /**
     * Is pending
     *
     * @return pending
     */
    boolean isPending();

    /**
     * The drawable icon
     *
     * @return the icon drawable
     */
    Drawable getIcon();

    /**
     * Conflict dialog text for adding this favorite
     *
     * @return the text
     */
    String getAddConflictMessage();
}

/*
 * Base click handling for favorite controls. onClick is final and always forwards to the
 * subclass's onFavoriteClick, and the class supplies shared helpers for conflict detection,
 * calendar updates and dialogs. For a visible event with conflict checking enabled,
 * restoreEventFavorites looks up conflicting event ids and, if it finds any, shows a dialog.
 * Accepting the dialog toggles each conflicting favorite in turn and then the tapped one. Calendar
 * changes run only when the write-calendar permission is already granted.
 */
package com.selbero.azimov.listeners;

import com.selbero.azimov.R;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.FavoriteView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFavoriteClickListener implements View.OnClickListener {

    protected final FragmentActivity activity;
    protected final FavoriteView favoriteView;
    /**
     * Captured from the favorite once, at construction; it does not follow later reassignment of
     * the non-final favorite field.
     */
    protected final DataObject dataObject;
    protected Favorite favorite;

    public BaseFavoriteClickListener(Favorite favorite, FragmentActivity fa, FavoriteView favoriteView) {
        super();
        activity = fa;
        this.favorite = favorite;
        this.favoriteView = favoriteView;
        this.dataObject = favorite.getDataObject();
    }

    /**
     * Restore event favorites if applicable
     *
     * @return boolean
     */
    protected boolean restoreEventFavorites() {
        // Hidden events and non-events are never conflict-checked.
        if (isCalendarSyncEnabled() && dataObject instanceof Event && !dataObject.isHidden()) {
            long[] restoredEventFavorites = EventFavorites.findConflicts((Event) dataObject, CONFIG.conflictRegistrationCheckRequiredOnly());

            // A null or empty result counts as no conflict, which lets the caller toggle directly.
            if (restoredEventFavorites != null && restoredEventFavorites.length > 0) {
                // Returning true tells the subclass that the dialog now owns this tap.
                handleEventIds(restoredEventFavorites);
                return true;
            }
        }
        return false;
    }

    protected void addToCalendar() {
        if (dataObject instanceof Event) {
            // The event is written only when the write-calendar permission is already granted;
            // otherwise nothing happens.
            if (new DangerousPermissionHelper(Manifest.permission.WRITE_CALENDAR).arePermissionsGranted()) {
                List<AgendaObj> agendaObjList = new ArrayList<>();
                agendaObjList.add(new Event.EventAgenda((Event) dataObject));
                AgendaUtil.updateCalendar(activity, null, agendaObjList);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Final so subclasses cannot bypass onFavoriteClick, which is the single override point.
        onFavoriteClick(v);
    }

    protected void removeFromCalendar() {
        if (dataObject instanceof Event) {
            if (new DangerousPermissionHelper(Manifest.permission.WRITE_CALENDAR).arePermissionsGranted()) {
                // Removal rebuilds the calendar from all agenda items rather than deleting this
                // one event, and it runs only when a calendar exists with a positive id.
                Boolean calendarExists = AgendaUtil.hasCalendar();
                int calendarId = AgendaUtil.getCalendarId();
                if (calendarExists && calendarId > 0) {
                    AgendaUtil.syncCalendar(activity, calendarId, null, AgendaUtil.getAgendaItems());
                }
            }
        }
    }

    /**
     * Display a dialog that shows when a user
     * has attempted to register for sessions
     * that conflict into times
     *
     * @param sessionIds long[] of em
     */
    protected void showConflictDialog(long[] sessionIds) {
        String cancelButton, positiveButton, title, body;

        // Filled with the conflicting favorites in the order they will be toggled.
        final List<Favorite> favorites = new ArrayList<>();

        // A single conflict gets a detailed message built from both sessions; two or more
        // conflicts get a generic configured message.
        if (sessionIds.length == 1) {
            // Get events and favorites
            DataObject other = new Event(sessionIds[0]);
            Favorite otherFavorite = Product.getInstance().getFavoriteFactory().createFavorite(other);
            favorites.add(otherFavorite);

            // Figure out title, body, and button texts
            title = SEMANTICS.registrationConflictAlertTitle();

            // Replace the tokens with some ids...
            String mainTitle = favorite.getAddConflictMessage(); //main title
            String subTitle = otherFavorite.getRemoveConflictMessage(); //sub title

            Context appContext = activity.getApplicationContext();
            // Message body: the removal message for the other session, a newline, then the add
            // message for this session, each with its tokens filled from its own object.
            body = other.replaceTokens(appContext, subTitle, null, false) + "\n" + dataObject.replaceTokens(appContext, mainTitle, null, false);

            cancelButton = SEMANTICS.registrationConflictNegativeButtonTitle();
            positiveButton = SEMANTICS.registrationConflictAffirmativeButtonTitle();
        } else {
            title = SEMANTICS.registrationConflictMultipleAlertTitle();
            body = SEMANTICS.registrationConflictMultipleAlertMessage();
            cancelButton = SEMANTICS.registrationConflictMultipleNegativeButtonTitle();
            positiveButton = SEMANTICS.registrationConflictMultipleAffirmativeButtonTitle();

            // Get the favorites...
            for (long id : sessionIds) {
                favorites.add(Product.getInstance().getFavoriteFactory().createFavorite(new Event(id)));
            }
        }

        // show dialog
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(body)
                .setNegativeButton(cancelButton, null)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Accepting toggles the conflicting favorites and then the tapped one; the
                        // negative button only dismisses the dialog.
                        toggleFavorites(favorites);
                    }
                })
                .create().show();
    }

    protected void showNeutralDialog(String body, String title, String neutralActionTitle, DialogInterface.OnClickListener neutralActionListener) {


        // The only button is neutral; a null listener simply dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(body)
                .setNeutralButton(neutralActionTitle, neutralActionListener)
                .create().show();
    }

    protected void showDialog(String body, String title) {
        showNeutralDialog(body, title, activity.getString(android.R.string.ok), null);
    }

    protected void showWarning(String body) {
        showDialog(body, activity.getString(R.string.warning));
    }

    /**
     * Handle a click on the favorite view
     */
    protected abstract void onFavoriteClick(View v);

    protected void handleEventIds(long[] eventIds) {
        // Subclasses may override this to handle conflicting ids without the dialog.
        showConflictDialog(eventIds);
    }

    /**
     * Toggle some favorites
     *
     * @param favoriteList List<Favorite>
     */
    private void toggleFavorites(final List<Favorite> favoriteList) {

        // grab the first one and remove it from the list
        final Favorite fav = favoriteList.remove(0);

        // The toggles are chained: this same listener starts the next toggle after each success,
        // and after the last one it toggles the tapped favorite. Only the first favorite's pending
        // change is posted to the bus, right after its toggle starts.
        fav.toggle(new Favorite.ToggleListener() {

            @Override
            public void onToggled(boolean conflict) {
                // A reported conflict halts the chain, and toggles that already succeeded are not
                // undone.
                if (conflict) {

                    // show error
                    AlertUtil.newSnackbarBuilder(favoriteView).setText(SEMANTICS.registrationConflictRemovalError()).show();

                } else {
                    // Each favorite is removed from the list before it is toggled, so an empty
                    // list marks the end of the chain.
                    if (favoriteList.isEmpty()) {
                        // restore the state of the original favorite
                        favorite.toggle(null, activity, 1);
                    } else {
                        // Passing this reuses the same listener for the next favorite.
                        favoriteList.remove(0).toggle(this, activity, 0);
                    }
                }
            }
        }, activity, 0);

        // post the change to the bus
        BusProvider.post(new FavoriteChange(FavoriteStatus.PENDING, fav.getDataObject(), this));
    }

    /**
     * Subclasses decide whether conflict checking runs in restoreEventFavorites.
     */
    protected abstract boolean isCalendarSyncEnabled();
}

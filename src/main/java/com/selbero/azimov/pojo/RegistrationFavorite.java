/*
 * Treats registering for a session as a favorite. toggle returns PENDING at once. The real outcome
 * arrives later through one shared result callback. Depending on configuration and network
 * settings, that outcome is predicted locally, requested straight from the RegistrationApi, or
 * requested only after a seat-count check. The callback records the outcome, posts a
 * FavoriteChange and an OnRegistrationStateChanged on the bus, tracks it, and tells the toggle
 * listener. notifyRegistrationResult feeds the callback the current stored state whenever no
 * registration call is made.
 */
package com.selbero.azimov.pojo;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.API;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.favorite.FavoriteManager;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.listeners.RegistrationClickListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.SyncFavorite;
import com.selbero.azimov.services.GetSeatsRequest;
import com.selbero.azimov.services.RegistrationApi;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.util.alert.IAlertBuilder;
import com.selbero.azimov.view.FavoriteView;

import java.lang.ref.WeakReference;
import java.util.Date;

public class RegistrationFavorite extends BaseFavorite {

    public RegistrationFavorite(DataObject dataObject) {
        super(dataObject);
    }

    @Override
    public String getAddConflictMessage() {
        return SEMANTICS.registrationConflictAlertMessageRegister();
    }

    @Override
    public String getRemoveConflictMessage() {
        return SEMANTICS.registrationConflictAlertMessageUnregister();
    }

    @Override
    protected int getIconResId() {
        return super.getIconResId();
    }

    @Override
    public View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView view) {
        return new RegistrationClickListener(this, activity, view);
    }

    @Override
    public FavoriteStatus toggle(final Favorite.ToggleListener toggleListener, final Activity activity, final int source) {
        // A source of 1 means the caller asked to unregister. This flag is read only by the direct
        // registerForSession call, where it is inverted into the register argument.
        final boolean unregister = (source == 1);
        // Held weakly so that a slow request does not keep a closed Activity reachable.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        // Every branch below reports through this one callback, so the bus events, tracking and
        // listener call stay the same whichever path produced the result.
        final RegistrationApi.IOnRegisterForSessionsResult result = new RegistrationApi.IOnRegisterForSessionsResult() {
            @Override
            public void onResult(final boolean success, final RegistrationSession.STATE session) {

                // Events are stored as a SyncFavorite whose flag is 1 on success and 0 on failure.
                // Other data objects get onPause on success and onPrepare on failure.
                if (dataObject instanceof Event) {
                    SyncFavorite sf = new SyncFavorite(new Date(), (Event) dataObject, success ? 1 : 0);
                    FavoriteManager manager = new FavoriteManager();
                    manager.addFavorite(sf, 2, null);
                } else {
                    if (success) {
                        dataObject.onPause(Controller.getAppContext());
                    } else {
                        dataObject.onPrepare(Controller.getAppContext());
                    }
                }

                // The status comes only from success, so a failed unregister is also posted as
                // UNFAVORITED.
                final FavoriteStatus status = (success ? FavoriteStatus.FAVORITED : FavoriteStatus.UNFAVORITED);
                BusProvider.getBus().post(new FavoriteChange(status, dataObject, null));
                BusProvider.getBus().post(new RegistrationSession.OnRegistrationStateChanged(session));
                trackFavorite(dataObject, status);

                // The listener is always called through Util.runOnMainThread, whatever thread
                // delivered the result.
                if (toggleListener != null) {
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            toggleListener.onToggled(success);
                        }
                    });
                }
            }
        };

        // A user data count of 0 means not yet registered, so the predicted result is success with
        // REGISTERED. For example, a count of 1 predicts false with UNREGISTERED.
        final boolean unregistered = dataObject.getUserDataCount() == 0;
        final RegistrationSession.STATE state = unregistered ? RegistrationSession.STATE.REGISTERED :
                RegistrationSession.STATE.UNREGISTERED;

        // With this configuration flag, no request is sent and the predicted result is reported at
        // once.
        if (CONFIG.eventRegistrationNoRequest()) {
            result.onResult(unregistered, state);
        } else {
            // When this returns false, no request is made and no callback fires. The caller still
            // gets PENDING.
            if (NetworkUtil.isInternetRequired()) {

                // With no base URL, the seat check is skipped. With no RegistrationApi either, the
                // predicted result is reported and observers are notified.
                if (TextUtils.isEmpty(API.getBaseUrl())) {
                    final RegistrationApi registrationApi = Product.getInstance().getRegistrationApi();
                    if (registrationApi != null) {
                        registrationApi.registerForSession(activityRef, dataObject,
                                !unregister, result);
                    } else {
                        result.onResult(unregistered, state);
                        notifyObserver();
                    }
                } else {
                    // check the available seats before registering
                    final GetSeatsRequest request = Product.getInstance().createSeatsRequest(activity, dataObject.getOriginalSerial(),
                            new GetSeatsRequest.OnSeatsResultsListener() {

                                @Override
                                public void onResults(final Integer seats) {
                                    Util.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A null seat count means the lookup gave no answer.
                                            // After the toast, the unchanged stored state is
                                            // reported so that listeners still get a result.
                                            if (seats == null) {
                                                final IAlertBuilder bldr = AlertUtil.
                                                        newToastBuilder().
                                                        setText(R.string.generic_error_msg);
                                                bldr.show();

                                                // This reports the current state, not the toggled
                                                // one, so the UI returns to what is stored.
                                                notifyRegistrationResult(result);
                                            } else if (seats <= 0) {
                                                final IAlertBuilder bldr = AlertUtil.
                                                        newToastBuilder().
                                                        setText(R.string.ticket_session_full);
                                                bldr.show();

                                                notifyRegistrationResult(result);
                                            } else {
                                                // Only a positive seat count reaches here. Here
                                                // registerForSession is always passed false,
                                                // whatever the unregister flag is.
                                                final RegistrationApi registrationApi = Product.getInstance().getRegistrationApi();
                                                if (registrationApi != null) {
                                                    registrationApi.registerForSession(activityRef, dataObject,
                                                            false, result);
                                                } else {
                                                    notifyRegistrationResult(result);
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                    // The request starts here, and onResults runs later, so toggle returns before
                    // any seat answer arrives.
                    request.execute();
                }
            }
        }

        // Callers learn the final state only through the callback, the bus events and the
        // listener.
        return FavoriteStatus.PENDING;
    }

    /**
     * Reports the stored state. Success is true only when the user data count is exactly 1, so
     * counts of 0 or 2 give false and UNREGISTERED. A null callback is ignored.
     */
    public void notifyRegistrationResult(RegistrationApi.IOnRegisterForSessionsResult result) {
        if (result != null) {
            final boolean success = dataObject.getUserDataCount() == 1;
            result.onResult(success, success ? RegistrationSession.STATE.REGISTERED :
                    RegistrationSession.STATE.UNREGISTERED);
        }
    }
}

// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): the SDK's entry point, flying once taken off, with its state kept in memory.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.NamedUser;
import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushInbox;

import java.util.ArrayList;
import java.util.List;

public class UAirship {
    private static UAirship sharedAirship;
    private static final List<OnReadyCallback> pendingCallbacks = new ArrayList<>();

    private final PushManager pushManager = new PushManager();
    private final ActionRegistry actionRegistry = new ActionRegistry();
    private final RichPushInbox inbox = new RichPushInbox();
    private final NamedUser namedUser = new NamedUser();
    private final UALocationManager locationManager = new UALocationManager();

    /** The application it took off in: a new one (a new process, as a test's) takes off anew. */
    final Application application;

    private UAirship(Application application) {
        this.application = application;
    }

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    /** Starts the SDK: the ready callback runs first, then every callback that waited in shared(). */
    public static void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback readyCallback) {
        List<OnReadyCallback> waiting;
        UAirship airship;
        synchronized (UAirship.class) {
            if (sharedAirship != null && sharedAirship.application == application) {
                return;
            }
            airship = new UAirship(application);
            sharedAirship = airship;
            waiting = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        if (readyCallback != null) {
            readyCallback.onAirshipReady(airship);
        }
        for (OnReadyCallback callback : waiting) {
            callback.onAirshipReady(airship);
        }
    }

    public static synchronized boolean isFlying() {
        return sharedAirship != null;
    }

    /** Take-off runs to its end in one call, so the SDK is never caught half way. */
    public static boolean isTakingOff() {
        return false;
    }

    /** The running SDK; it must have taken off. */
    public static synchronized UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return sharedAirship;
    }

    /** Runs the callback now when the SDK flies, else once it has taken off. */
    public static void shared(OnReadyCallback callback) {
        UAirship airship;
        synchronized (UAirship.class) {
            airship = sharedAirship;
            if (airship == null) {
                pendingCallbacks.add(callback);
                return;
            }
        }
        callback.onAirshipReady(airship);
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public ActionRegistry getActionRegistry() {
        return actionRegistry;
    }

    public RichPushInbox getInbox() {
        return inbox;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }

    public UALocationManager getLocationManager() {
        return locationManager;
    }
}

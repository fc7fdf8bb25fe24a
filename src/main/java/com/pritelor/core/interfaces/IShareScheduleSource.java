package com.pritelor.core.interfaces;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.pojo.Friend;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnFinishListenerWithErrorMsg;

/*
 * Implemented by sources that can share the current schedule
 */
public interface IShareScheduleSource {

    String getShareUrl();

    void shareSchedule(Activity activity);

    void shareScheduleWithFriend(Activity activity,
                                 Friend friend);

    void shareScheduleWithCallback(Activity activity,
                                   OnFinishListener onFinishListener);

    /**
     * The outcome, including any error message, goes to the listener rather than being returned.
     */
    void enableShareSchedule(OnFinishListenerWithErrorMsg listener);

    /**
     * Like enableShareSchedule, the result is delivered through the listener.
     */
    void disableShareSchedule(OnFinishListenerWithErrorMsg listener);

    boolean isShareScheduleEnabledFlag();

    String getShareMessage();

    /**
     * The refreshed status is reported through the listener.
     */
    void updateShareStatus(OnFinishListenerWithErrorMsg listener);

    boolean isEnabled();

    /**
     * The key that names this source's resources (suffix of their names).
     */
    String getKey();

    /**
     * The text shown when no friend shares a schedule.
     */
    String getEmptyMessage();

    void inviteFriends(FragmentActivity activity);

    /**
     * The listener is told each time the share status changes.
     */
    void addListener(OnShareStatusChangedListener listener);

    interface OnShareStatusChangedListener {
        void onShareStatusChanged(IShareScheduleSource source, boolean enabled);
    }

    /**
     * Event sent after share my schedule status change
     */
    class OnShareMyScheduleStatusChanged {
        public OnShareMyScheduleStatusChanged(final boolean status) {
        }
    }

}

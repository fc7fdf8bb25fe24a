/*
 * Implements the share-schedule interface as a switched-off feature: the enabled queries return
 * false, the getters return empty strings, the sharing and invite calls do nothing, and most
 * callbacks fire at once with false and no message. The exception is disableShareSchedule. It
 * still sends a profile change through AttendeeApi, and it clears the share flag in Sync only
 * after that call reports success.
 */
package com.pritelor.core.source;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.SEMANTICS;

import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.pojo.Friend;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnFinishListenerWithErrorMsg;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;

import java.util.HashMap;

/**
 * Empty share schedule.
 */
public class EmptyShareScheduleSource implements IShareScheduleSource {
    @Override
    public void shareScheduleWithCallback(Activity activity, final OnFinishListener listener) {
        // Reports success immediately, so callers continue as if the share had completed.
        listener.onFinish(true);
    }

    @Override
    public void shareSchedule(Activity activity) {
        // Empty
    }

    @Override
    public void enableShareSchedule(OnFinishListenerWithErrorMsg listener) {
        // Enabling always fails, and the listener gets no error message to show.
        listener.onFinishWithError(false, null);
    }

    @Override
    public void disableShareSchedule(final OnFinishListenerWithErrorMsg listener) {
        final HashMap<String, String> profile = new HashMap<>(3);
        profile.put("share_my_schedule", "0");
        AttendeeApi.getInstance().updateProfileWithChangelist(profile, null, AttendeeApi.getInstance().canViewAttendeeList(), new OnFinishListener() {
            @Override
            public void onFinish(Boolean success) {
                // The callback's Boolean may be null; null counts as failure, so Sync keeps its
                // flag.
                if (success != null && success) {
                    Sync.setShareScheduleEnabled(false);
                }

                // The listener is called on every outcome, after Sync has been updated. It
                // receives success exactly as given, which may be null.
                listener.onFinishWithError(success, null);
            }
        });
    }

    @Override
    public boolean isShareScheduleEnabledFlag() {
        return false;
    }

    @Override
    public void updateShareStatus(OnFinishListenerWithErrorMsg msg) {
        msg.onFinishWithError(false, null);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void shareScheduleWithFriend(Activity activity, Friend friend) {
        // Empty
    }

    @Override
    public String getShareUrl() {
        return "";
    }

    @Override
    public String getShareMessage() {
        return "";
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public String getEmptyMessage() {
        return SEMANTICS.friendScheduleEmptyMessage();
    }

    @Override
    public void inviteFriends(FragmentActivity activity) {
        // Empty
    }

    @Override
    public void addListener(OnShareStatusChangedListener listener) {
        // The status never changes, so the listener is never called.
    }
}

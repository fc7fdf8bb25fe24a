/*
 * Queries the seats endpoint through the shared HTTP queue, first making sure a session token
 * exists and has not expired when live authentication is enabled. execute decides whether to
 * enqueue now, after a token refresh, or not at all; the queue then drives prepareRequest,
 * processResponse and onComplete. The response body is not read, so every onResults call here
 * passes null.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Intent;

import com.pritelor.config.API;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.interfaces.OnSyncFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.util.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetSeatsRequest extends HttpRequest {

    public interface OnSeatsResultsListener {
        public void onResults(Integer seats);
    }

    protected Activity activity;
    protected OnSeatsResultsListener resultsListener;

    public GetSeatsRequest(Activity activity, String productName, OnSeatsResultsListener resultsListener) {
        this.activity = activity;
        this.resultsListener = resultsListener;
    }

    @Override
    public String getUrl() {
        return API.getSeatsUrl();
    }
    
	@Override
	protected void processResponse(HttpURLConnection urlConnection) throws IOException {

	}

	@Override
	protected void onComplete(boolean cancelled) {
		// A cancelled request completes without notifying the listener at all.
		if (!cancelled) {
            resultsListener.onResults(null);
		}
	}

    @Override
    protected boolean prepareRequest(HttpURLConnection connection) throws IOException {
        super.prepareRequest(connection);

        // set the header for requesting json
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/json");

        return false;
    }

    public void execute() {
        // if authentication is enabled for this product then check the session token
        // if no login then login, if token expired then refresh, if not expired then just run the request
        if (EbApiEndpoint.live_authenticate.isEnabled()) {
            // With no token, the login screen opens only when authorization is mandatory and
            // internet is required, and the listener is not called in this branch.
            if (!Sync.hasSessionToken()) {
                // present login activity
                if (CONFIG.authorizeMandatory() && NetworkUtil.isInternetRequired()) {
                   activity.startActivity(new Intent(activity, AttendeeAuthentication_Activity.class));
                }
            } else {
                // if online then refresh the token
                if (NetworkUtil.isOnline()) {
                    // if token expired then refresh
                    long defaultTokenExpires = Sync.getDefaultTokenExpires(activity);
                    // The token counts as expired only once the current time is strictly past the
                    // stored expiry; with both equal, the request is enqueued directly.
                    if (System.currentTimeMillis() > defaultTokenExpires) {
                        // refresh the session token
                        SyncRefreshTokenRequest.start(activity, new OnSyncFinishListener() {
                            @Override
                            public void onSyncFinish(final boolean success, final int statusCode) {
                                // If the activity is finishing when the refresh returns, nothing
                                // is enqueued and the listener is never called.
                                if (activity != null && !activity.isFinishing()) {
                                    // Switches to the UI thread so enqueueing, starting the login
                                    // screen and the listener callback all run there.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (success) {
                                                // now we can enqueue the request
                                                HttpQueue.enqueue(GetSeatsRequest.this);

                                            } else if (statusCode == 401 && CONFIG.authorizeMandatory()) {
                                                // A 401 with mandatory authorization opens the login
                                                // screen instead of reporting a result.
                                                activity.startActivity(new Intent(activity, AttendeeAuthentication_Activity.class));

                                            } else {
                                                resultsListener.onResults(null);
                                            }
                                        }
                                    });
                                }
                            }
                        });

                    } else {
                        HttpQueue.enqueue(this);
                    }
                } else {
                    // Offline with a token, the request is not queued and the listener gets null
                    // immediately.
                    resultsListener.onResults(null);
                }
            }

        } else {
            // Without live authentication the request is queued with no token checks.
            HttpQueue.enqueue(this);
        }
    }
}

/*
 * Downloads a string from the web API, sending the token both as an Authorization-Token header and
 * as a token query parameter. fetchWithAuth is the entry point. It reports failure through the
 * listener when no token is stored or the device is offline. If the stored expiry time has passed,
 * it runs SyncRefreshTokenRequest first and queues itself only when that succeeds; otherwise it
 * queues itself at once. The header and URL read the token when the request runs, so a refreshed
 * token is used.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.interfaces.OnSyncFinishListener;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A StringDownloader that gets its response as a String. The header Content-Type is automatically
 * set to application/json. If the Authentication token has expired, this will
 * refresh it before enqueuing the request.
 */
@Deprecated
public class XomoApiStringDownloaderWithAuth extends XomoApiStringDownloader {

    // member variables
    protected Context context;

    public XomoApiStringDownloaderWithAuth(Context context, String url, OnStringListener listener) {
        super(url, listener);

        this.context = context;
    }

    private void enqueueSelf() {

        HttpQueue.enqueue(this);
    }

    @Override
    protected boolean prepareRequest(HttpURLConnection connection) throws IOException {

        // Set before the superclass adds Content-Type.
        connection.setRequestProperty("Authorization-Token", Sync.getToken(dbName));

        return super.prepareRequest(connection);
    }

    /**
     * For example, with token T, "/items" becomes "/items?token=T" and "/items?a=1" becomes
     * "/items?a=1&token=T".
     */
    @Override
    public String getUrl() {

        // add the token
        return url + (url.contains("?") ? "&" : "?") + "token=" + Sync.getToken(dbName);
    }

    public void fetchWithAuth() {

        // Both early exits report false with a null result and do not queue the request.
        if (TextUtils.isEmpty(Sync.getToken(dbName))) {
            Log.info(XomoApiStringDownloaderWithAuth.class.getSimpleName(), "No Token available");
            if (listener != null) {
                listener.onStringResult(false, null, true);
            }
            return;
        }

        if (!NetworkUtil.isOnline()) {
            Log.info(XomoApiStringDownloaderWithAuth.class.getSimpleName(), "No Internet connection");
            if (listener != null) {
                listener.onStringResult(false, null, true);
            }
            return;
        }

        // Expiry is in epoch milliseconds, the same unit as currentTimeMillis.
        long tokenExpires = Sync.getDefaultTokenExpires(context);

        if (System.currentTimeMillis() > tokenExpires) {

            // refresh the token
            SyncRefreshTokenRequest.start(context, new OnSyncFinishListener() {
                @Override
                public void onSyncFinish(boolean success, int code) {

                    if (success) {

                        enqueueSelf();
                        // lets enqueue self
                    } else {
                        // When a 401 comes back and authorization is mandatory, the authentication
                        // screen opens instead, and the listener is not called.
                        if(code == 401 && CONFIG.authorizeMandatory()){
                            context.startActivity(new Intent(context, AttendeeAuthentication_Activity.class));
                        }else {

                            Log.info(XomoApiStringDownloaderWithAuth.class.getSimpleName(), "Error when refreshing Token");
                            if (listener != null) {
                                listener.onStringResult(false, null, true);
                            }
                        }
                    }
                }
            });
        } else {
            // no need to refresh the token
            enqueueSelf();
        }


    }
}

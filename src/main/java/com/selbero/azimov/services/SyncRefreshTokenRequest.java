/*
 * Requests a fresh session token by posting the stored refresh token and current token to the live
 * authentication endpoint, and reports the outcome to an optional listener. A push id is added to
 * the body when a push component supplies one. start only queues the request on HttpQueue.
 * processResponse hands a successful JSON body to SyncLoginRequest, which applies it to the dbName
 * store, and then reports success with code 0. onComplete reports a failed request with its HTTP
 * status code, so callers can react to codes such as 401.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.pritelor.push.PushAppComponent;
import com.selbero.azimov.interfaces.OnSyncFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncRefreshTokenRequest extends XomoApiHttpRequestWithToken {

    // member variables
    private OnSyncFinishListener listener;

    public SyncRefreshTokenRequest(Context context, OnSyncFinishListener listener) {
        super(context);

        this.listener = listener;
    }

    public static void start(Context context, OnSyncFinishListener listener) {

        HttpQueue.enqueue(new SyncRefreshTokenRequest(context, listener));
    }

    @Override
    protected void processResponse(HttpURLConnection connection) throws IOException {

        // An empty or null error message means the server accepted the refresh; any text here
        // sends the flow to the failure branch.
        String nonError = getErrorMessage();
        if (TextUtils.isEmpty(nonError)) {
            String response = readBody(connection);
            // parse response
            try {
                // The parsed data is applied by SyncLoginRequest. Its callbacks are empty, so this
                // request's listener learns the result only through notifyListener below.
                JSONObject data = new JSONObject(response);

                // process data
                new SyncLoginRequest(new SyncLoginRequest.OnSyncLoginRequest() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onResult(boolean finishedAuth, int code) {

                    }
                }).processResponse(data, dbName, connection);

                // notify that it's done
                notifyListener(true, 0);

            } catch (JSONException e) {
                // A body that is not valid JSON is logged and reported as a failure with code 0,
                // not an HTTP status.
                Log.verbose(SyncRefreshTokenRequest.class.getCanonicalName(), "onRead", e);

                // notify the failure
                notifyListener(false, 0);
            }
        } else {
            // the refresh token request failed

            // grab the error message
            String errorMsg;
            try {
                // The error text may itself be JSON with a "message" field; if it is not, the raw
                // text is used instead. The message is only logged, and the listener still gets
                // false with code 0.
                JSONObject object = new JSONObject(nonError);
                errorMsg = object.getString("message");
                Log.verbose(SyncRefreshTokenRequest.class.getCanonicalName(), "failed="+errorMsg);
            } catch (JSONException e) {
                errorMsg = nonError;
                Log.verbose(SyncRefreshTokenRequest.class.getCanonicalName(), "failed="+errorMsg);
            }

            // notify the failure
            notifyListener(false, 0);
        }
    }

    @Override
    protected Object getBody() throws IOException {

        // Holds "refresh" and "token", plus at most one push id entry.
        Map<Object, Object> postContent = new HashMap<>(2);
        postContent.put("refresh", Sync.getRefreshToken(dbName));
        postContent.put("token", Sync.getToken(dbName));
        PushAppComponent appComponent = Product.getInstance().getAppComponent(PushAppComponent.class);
        // The push id is sent only when the push component exists and returns a non-null id; the
        // key name comes from the push service.
        if(appComponent!=null) {
            String pushId = appComponent.getService().getPushId();
            if(pushId!=null) {
                postContent.put(appComponent.getService().getPushIdKey(), pushId);
            }
        }

        return postContent;
    }

    @Override
    public String getUrl() {

        return EbApiEndpoint.live_authenticate.getUrl();
    }

    @Override
    protected void onComplete(boolean success) {

        // Only failures are forwarded here, with the status code set on the request. For example,
        // a 401 reaches XomoApiStringDownloaderWithAuth, which may then open the authentication
        // screen.
        if (!success) {
            // notify the failure
            notifyListener(false, getStatusCode());
        }
    }

    protected void notifyListener(boolean success, int statusCode) {

        if (listener != null) {
            listener.onSyncFinish(success, statusCode);
        }
    }
}

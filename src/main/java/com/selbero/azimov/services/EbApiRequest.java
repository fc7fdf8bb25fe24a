/*
 * Extends ApiRequest for the server's endpoints by adding the stored token, an optional role, an
 * external auth token and a signed suffix of id, body length and auth to each URL. execute()
 * limits attempts per request, reads the stored token first, and logs in with stored credentials
 * when no token exists. When a token endpoint ends with 401, onComplete hands off to
 * refreshAndRetry. That method shares static state across every instance: lastToken,
 * lastTokenRefreshTime, the refreshing flag and a queue of requests waiting for a refresh.
 * refreshToken runs the refresh and drains that queue, then retries this request or falls back to
 * a login or a failure.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnSyncFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class EbApiRequest extends ApiRequest {
    private EbApiEndpoint endpoint;
    private String token;
    /**
     * Counts 401-driven retries for this request; reset to 0 after a successful refresh or login.
     */
    private int authRetryCount = 0;
    private boolean includeRole = false;
    /**
     * The token sent by the request that last started a refresh, shared by all instances; a later
     * 401 carrying the same token re-executes instead of refreshing again.
     */
    private static String lastToken;
    private static long lastTokenRefreshTime;
    /**
     * Holds execute calls from requests that got 401 while a refresh was running; they run when
     * that refresh finishes, whether it succeeded or not.
     */
    private static ConcurrentLinkedQueue<Runnable> pendingRequests = new ConcurrentLinkedQueue<>();
    private static AtomicBoolean refreshing = new AtomicBoolean();
    private int attemptCount = 0;
    private boolean includeAuthToken = false;
    private long lastRequestTime = 0;

    protected EbApiRequest(Context context, EbApiEndpoint endpoint) {
        super(context, endpoint.getUrl());
        this.endpoint = endpoint;
    }

    private boolean isRequestStale() {
        // Stale means more than 60 * 1000 * 5 = 300000 ms, five minutes, since this request last
        // executed.
        return (System.currentTimeMillis() - lastRequestTime) > (60 * 1000 * 5);
    }

    private synchronized void refreshToken() {
        SyncRefreshTokenRequest.start(context, new OnSyncFinishListener() {
            @Override
            public void onSyncFinish(boolean successful, int responseCode) {
                // Cleared before the queue drains, so a queued request that gets 401 again can
                // start its own refresh instead of queueing once more.
                refreshing.set(false);

                while (pendingRequests.size() > 0) {
                    pendingRequests.poll().run();
                }

                if (successful) {
                    authRetryCount = 0;
                    postBody = null;

                    execute();
                } else if (responseCode == 401) {
                    // Clearing the token
                    Sync.clearToken(dbName);

                    // A 401 from the refresh itself clears the stored token and tries a login; if
                    // that login fails, the stored credentials are cleared as well.
                    AttendeeApi.getInstance().loginWithStoredCredentials(new OnFinishListener() {
                        @Override
                        public void onFinish(Boolean o) {
                            if (o != null && o) {
                                authRetryCount = 0;
                                execute();
                            } else {
                                AttendeeApi.getInstance().clearStoredCredentials();

                                // Calling the parent's onComplete skips this class's 401 check, so
                                // this failure cannot lead back into refreshAndRetry.
                                EbApiRequest.super.onComplete(false);
                            }
                        }
                    }, true);
                } else {
                    // Forgetting lastToken means the next 401 with any non-null token starts a new
                    // refresh.
                    lastToken = null;
                    EbApiRequest.super.onComplete(false);
                }
            }
        });
    }

    private boolean isTokenRefreshDue() {
        // True when more than two minutes have passed since any instance last started a refresh;
        // lastTokenRefreshTime starts at 0, so the first check is true.
        return System.currentTimeMillis() - lastTokenRefreshTime > TimeUnit.MINUTES.toMillis(2);
    }

    private synchronized void refreshAndRetry() {
        boolean refreshDue = isTokenRefreshDue();
        // Example: a refresh that started 30 s ago is still running, so this request queues its
        // execute; after two minutes a new refresh may start even if the flag is still set.
        if (refreshing.get() && !refreshDue) {
            pendingRequests.add(this::execute);
        } else if (authRetryCount < CONFIG.apiMaxAttempts() || refreshDue) {
            authRetryCount++;

            // refresh the token only if it changed since the last refresh or the last refresh is stale
            if (token != null && !token.equals(lastToken) || refreshDue) {
                refreshing.set(true);
                lastTokenRefreshTime = System.currentTimeMillis();
                // Recording the sent token means later 401s carrying it just re-execute and read
                // whatever token the refresh stored.
                lastToken = token;

                refreshToken();
            } else {
                execute();
            }
        }
    }

    public static EbApiRequest create(EbApiEndpoint endpoint) {
        EbApiRequest req = new EbApiRequest(Controller.getAppContext(), endpoint);
        return req;
    }

    private String addSecurityParams(String url) {
        if (endpoint.isSecure() && NetworkUtil.hasHmacConfig()) {
            String id = UUID.randomUUID().toString();

            // The random id makes each signed URL differ; "?" or "&" is chosen by whether a query
            // already exists.
            url += (url.contains("?") ? "&" : "?") + "id=" + id;

            if (method == HttpRequest.HttpMethod.POST) {
                long totalBytes = 0;
                Object body = buildPostBody();

                if (body instanceof String) {
                    // For a String body, the character count is used as the length.
                    totalBytes = ((String)body).length();
                } else {
                    Map<String, Object> map = (Map) body;

                    // For a map body, the length is 12, plus the part bytes of each String or
                    // Bitmap value, plus 4. Other value types add nothing, and a part that fails
                    // to encode counts as 0. Example: one 50-byte string part gives 12 + 50 + 4 =
                    // 66.
                    totalBytes = 12;

                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        Object val = entry.getValue();
                        if (val instanceof String) {
                            try {
                                totalBytes += stringPart(
                                    entry.getKey(), (String) val
                                ).length;
                            } catch (UnsupportedEncodingException e) {
                                Log.info(
                                    "com.selbero.azimov.services.EbApiRequest",
                                    "getStringMultipartBytes",
                                    e
                                );
                            }
                        } else if (val instanceof Bitmap) {
                            try {
                                totalBytes += bitmapPart(
                                    entry.getKey(), (Bitmap) val
                                ).length;
                            } catch (IOException e) {
                                Log.info(
                                    "com.selbero.azimov.services.EbApiRequest",
                                    "getBitmapMultipartBytes",
                                    e
                                );
                            }
                        }
                    }

                    totalBytes += 4;
                }

                // The length goes into the query before signing, so the signature covers it.
                url += "&cl=" + totalBytes;
            }

            try {
                // The HMAC covers the path and query built so far, so any parameter appended after
                // auth would not be signed; a malformed URL is only logged and the URL is returned
                // unsigned.
                url += "&auth=" + NetworkUtil.signWithHmac(
                    new URL(url).getFile()
                );
            } catch (MalformedURLException e) {
                Log.verbose("com.selbero.azimov.services.EbApiRequest", e.getMessage());
            }
        }

        return url;
    }

    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();

        if (needsAuthToken()) {
            // The token read by execute(), kept in the field so refreshAndRetry compares against the token actually sent.
            params.put("token", token);
        }

        if (includeAuthToken) {
            params.put("auth_token", Product.getInstance().getExternalToken());
        }

        return params;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        // give up once the attempt limit is reached, unless the last attempt is stale
        if (attemptCount < CONFIG.apiMaxAttempts() || isRequestStale()) {
            // Example: with a limit of 3, a fourth call completes with failure unless five minutes
            // have passed since the third.
            lastRequestTime = System.currentTimeMillis();
            attemptCount++;

            if (needsAuthToken()) {
                token = Sync.getToken(dbName);
                // With no stored token nothing is sent; the request runs again only if
                // loginWithStoredCredentials reports true.
                if (TextUtils.isEmpty(token)) {
                    AttendeeApi.getInstance().loginWithStoredCredentials(new OnFinishListener() {
                        @Override
                        public void onFinish(Boolean o) {
                            if (o != null && o) {
                                authRetryCount = 0;
                                execute();
                            } else {
                                EbApiRequest.super.onComplete(false);
                            }
                        }
                    }, true);
                    return;
                }
            }

            super.execute();
        } else {
            // Calls the parent's onComplete directly, so running out of attempts reports failure
            // without the 401 handling in this class.
            super.onComplete(false);
        }
    }

    /**
     * Whether or not this endpoint needs a token
     * @return boolean
     */
    protected boolean needsAuthToken() {
        return endpoint.needsAuthToken();
    }

    /**
     * Use role parameter in the call
     *
     * @return EbApiRequest
     */
    public EbApiRequest withRole() {
        includeRole = true;

        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean prepareRequest(HttpURLConnection connection) throws IOException {
        super.prepareRequest(connection);
        // Returns false whatever the parent's prepareRequest returned.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUrl() {
        String uri = super.getUrl();

        // if we are using a token on a POST, pass the token value in the uri
        if (method == HttpRequest.HttpMethod.POST && needsAuthToken()) {
            // Reads the token from storage again here, not from the token field.
            uri += (!uri.contains("?") ? "?" : "&") + "token=" + Sync.getToken(dbName);
        }

        if (includeRole) {
            String role = Sync.getUserGameRole();
            if (TextUtils.isEmpty(role)) {
                List<String> roles = Sync.getUserRoles();
                // With no game role, a user who has exactly one role uses that role; zero or
                // several roles add no role parameter.
                if (roles.size() == 1) {
                    role = roles.get(0);
                }
            }

            if (!TextUtils.isEmpty(role)) {
                try {
                    // UTF-8 is always supported by Java, so the catch is not reached in practice.
                    role = URLEncoder.encode(role, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Do nothing
                }

                uri += (!uri.contains("?") ? "?" : "&") + "role=" + role;
            }
        }

        // Signing runs last, so the auth value also covers the token and role parameters added
        // above.
        return addSecurityParams(uri);
    }

    public EbApiRequest withAuthToken(boolean value) {
        includeAuthToken = value;

        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onComplete(boolean isSuccessful) {
        // if we require authentication and we were not authenticated we probably need a new token, do it
        if (needsAuthToken() && !isSuccessful && getStatusCode() == 401) {
            refreshAndRetry();
        } else {
            super.onComplete(isSuccessful);
        }
    }
}

/*
 * Base class for tasks that each send one HTTP request through HttpURLConnection and hand the
 * outcome to onComplete. run() first checks whether an EXTERNAL token has expired: an expired
 * token goes to the refresh handler, otherwise the request runs through runRequest. runRequest
 * resolves the URL and switches a pinned http host to https. It then opens and configures the
 * connection, applies pinning, lets prepareRequest add headers and writes the body from getBody.
 * Subclasses shape the exchange through hooks: getBody, getMethod, prepareRequest, handleResponse,
 * shouldProcess, processResponse and onError. The status code, status text and errorMessage are
 * stored on the task so hooks and callers can read them after the call.
 */
package com.selbero.azimov.services;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.core.http.SSLPinner;
import com.pritelor.core.http.SSLPinningRegistry;
import com.pritelor.core.http.SSLTrustFactory;
import com.pritelor.core.http.UriCompat;
import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Prefs;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import okio.BufferedSource;
import okio.Okio;

public abstract class HttpRequest extends Task {
    /**
     * Connect and read timeouts are in milliseconds; only the read timeout can be changed, through
     * setReadTimeout, and never below 20 seconds.
     */
    private int connectTimeout = 20_000;
    private int readTimeout = 20_000;
    /**
     * Empty when the no-argument constructor runs without an application context.
     */
    protected String dbName = "";
    /**
     * Optional explicit URL; when non-null, runRequest uses it instead of getUrl(). The manual 302
     * handling also writes the Location here.
     */
    protected String url;
    private TokenRefreshHandler tokenRefreshHandler;
    private TokenType tokenType;
    private boolean requiresToken;
    /**
     * Counts expired-token passes through run(); the field is private and only incremented, so the
     * count is kept for the life of this object.
     */
    private int refreshAttempts;
    protected final AppInfoProvider appInfoProvider;

    /**
     * Cached prefix of the User-Agent, built from the first AppInfo passed to buildUserAgent and
     * shared by every instance after that.
     */
    private static String userAgent;

    private final SSLPinningRegistry pinningRegistry;
    /**
     * Protected so a subclass can replace how a URL string becomes a connection; openConnection
     * always goes through it.
     */
    protected URLFactory urlFactory;
    protected SSLPinner sslPinner;

    /**
     * Starts with status code 0 and takes the AppInfoProvider and pinning registry from the
     * Product component lookup.
     */
    public HttpRequest() {
        this(0, Controller.getAppContext() == null ? "" : Model.getDbName(),
            Product.getInstance().getAppComponent(AppInfoProvider.class),
            Product.getInstance().getAppComponent(SSLPinningRegistry.class));
    }

    public HttpRequest(int statusCode, String dbName, AppInfoProvider appInfoProvider, SSLPinningRegistry pinningRegistry) {
        super(statusCode);
        this.dbName = dbName;
        this.appInfoProvider = appInfoProvider;
        this.pinningRegistry = pinningRegistry;
        urlFactory = urlStr -> {
            URL url = new URL(urlStr);
            return (HttpURLConnection) url.openConnection();
        };
        // For HTTPS connections only, installs the trust factory's socket factory first. If
        // pinning is not disabled in Prefs and the host has a pin, it then replaces that factory
        // and the hostname verifier with the pinned ones. Plain HTTP connections are left
        // unchanged.
        sslPinner = (conn, uri) -> {
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection c = (HttpsURLConnection) conn;
                c.setSSLSocketFactory(SSLTrustFactory.INSTANCE
                    .createSocketFactory());

                String extracted = uri.getHost();
                if (extracted != null) {
                    if (!Prefs.getInstance().isSslPinningDisabled()) {
                        SSLPinningRegistry.Pin p = this.pinningRegistry.findPin(extracted);
                        if (p != null) {
                            c.setSSLSocketFactory(this.pinningRegistry.getSocketFactory(p));
                            c.setHostnameVerifier(this.pinningRegistry.getHostnameVerifier(p));
                        }
                    }
                }
            }
        };
    }

    /**
     * Only creates the connection object; nothing is sent until runRequest connects or opens the
     * output stream.
     */
    protected HttpURLConnection openConnection(final String url) throws IOException {
        return urlFactory.openConnection(url);
    }

    public static String defaultUserAgent() {
        return buildUserAgent(Product.getInstance()
            .getAppComponent(AppInfoProvider.class)
            .getAppInfo());
    }

    /**
     * Runs before any body is written, because request properties cannot be changed once the
     * connection is open; runRequest ignores the returned value.
     */
    protected boolean prepareRequest(final HttpURLConnection conn) throws IOException {
        addEventbaseHeaders(conn);
        conn.setRequestProperty("Accept", "*/*");
        return false;
    }

    /**
     * Ends in onComplete with the request result, or with false once the expired-token retries run
     * out. When the refresh handler is called, onComplete is not called here.
     */
    @Override
    public final void run() {
        Date startTime = new Date();
        boolean hasExpired = false;

        if (requiresToken && tokenType != null) {
            // Stays -1 for EB tokens, so only EXTERNAL tokens can count as expired; a stored
            // expiry of 1000 ms checked at exactly 1000 ms already counts as expired.
            long expiresAt = -1;
            if (tokenType == TokenType.EXTERNAL) {
                expiresAt = Sync.getExternalTokenExpires();
            }
            hasExpired = expiresAt >= 0 && System.currentTimeMillis() >= expiresAt;
        }

        if (!hasExpired) {
            onComplete(runRequest());
        } else {
            // Incremented before the check, so the first three expired passes reach the refresh
            // handler and the fourth ends with onComplete(false).
            ++refreshAttempts;
            if (tokenRefreshHandler != null && refreshAttempts <= 3) {
                tokenRefreshHandler.onTokenRefresh(this);
            } else {
                onComplete(false);
            }
        }
    }

    /**
     * Returning true makes runRequest return true at once, skipping the manual redirect,
     * error-stream reading and processResponse.
     */
    protected boolean handleResponse(int rsp, HttpURLConnection conn) throws IOException {
        return false;
    }

    protected void onError(HttpURLConnection conn) {
    }

    /**
     * Called on a success status when shouldProcess agrees. The IOException path also calls it,
     * where conn can be null, so implementations must cope with a null connection.
     */
    protected abstract void processResponse(HttpURLConnection conn) throws IOException;

    protected boolean shouldProcess(HttpURLConnection conn) throws IOException {
        return true;
    }

    /**
     * null means no body is written; an empty String makes runRequest return true without opening
     * any connection. String, Map and File bodies are written.
     */
    protected Object getBody() throws IOException {
        return null;
    }

    public abstract String getUrl();

    /**
     * Values under 20000 ms are raised to it: 5000 becomes 20000, while 60000 is kept.
     */
    public HttpRequest setReadTimeout(int receiveTimeout) {
        if (receiveTimeout < 20_000) {
            receiveTimeout = 20_000;
        }

        this.readTimeout = receiveTimeout;
        return this;
    }

    /**
     * Cleared to null once a response status arrives, then filled from the error stream or from an
     * exception message.
     */
    private String errorMessage;

    /**
     * Returns the stored error text if there is any instead of reading the input stream. Otherwise
     * it decodes the body as UTF-8, unzipping it first when Content-Encoding is exactly "gzip".
     */
    protected String readBody(HttpURLConnection conn) throws IOException {
        String errorMsg = getErrorMessage();
        if (!TextUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }

        String body = null;
        InputStream is = conn.getInputStream();
        if (is != null) {
            try (BufferedSource bodySource = Okio.buffer(Okio.source(TextUtils.equals(conn.getHeaderField("Content-Encoding"), "gzip") ? new GZIPInputStream(is) : is))) {
                body = bodySource.readUtf8();
            }
        }
        return body;
    }

    /**
     * getErrorStream is null when the server sent no error body, and errorMessage then keeps its
     * value. A read failure is only logged.
     */
    protected final void readErrorStream(HttpURLConnection conn) {
        if (conn == null) {
            return;
        }

        InputStream is = conn.getErrorStream();
        if (is != null) {
            try (BufferedSource source = Okio.buffer(Okio.source(is))) {
                this.errorMessage = source.readUtf8();
            } catch (IOException e) {
                Log.debug("HttpRequest", "stringFromStream", e);
            }
        }
    }

    /**
     * Value pair of an error category and a status code; runRequest uses type 4 with the real code
     * for a response, and types 0, 1, 5, 2 and 3 with code -1 for timeout, malformed URL, SSL, I/O
     * and other failures.
     */
    public static class HttpError {
        public int type = -1;
        public int code;

        public HttpError(final int type, final int code) {
            this.type = type;
            this.code = code;
        }

        @Override
        public int hashCode() {
            // For example type 4 and code 404 hash to 31 * 4 + 404 = 528, matching the equality on
            // both fields.
            int result = type;
            result = 31 * result + code;
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || HttpError.class != obj.getClass()) {
                return false;
            }

            HttpError that = ((HttpError) obj);
            if (type != that.type) {
                return false;
            }
            return code == that.code;
        }
    }

    /**
     * The check is a substring match, so any host whose name contains the text (subdomains
     * included) gets the X-EB headers and the User-Agent.
     */
    public void addEventbaseHeaders(HttpURLConnection conn) {
        String authority = conn.getURL().getHost();
        if (!TextUtils.isEmpty(authority) && authority.contains("vendor.example")) {
            AppInfo info = appInfoProvider.getAppInfo();
            conn.setRequestProperty("X-EB-DeviceID", info.getDeviceId());
            conn.setRequestProperty("X-EB-Platform", "Android");
            conn.setRequestProperty("X-EB-PlatformVersion", info.getPlatformVersion());
            conn.setRequestProperty("X-EB-Device", info.getDevice());
            conn.setRequestProperty("X-EB-AppID", info.getPackageId());
            conn.setRequestProperty("X-EB-ProductVersion", info.getProductVersion());
            conn.setRequestProperty("X-EB-Build", Integer.toString(info.getBuild()));
            conn.setRequestProperty("X-EB-CID", info.getAppCode());
            conn.setRequestProperty("X-EB-PID", info.getEventCode());
            conn.setRequestProperty("X-EB-Schedule", Integer.toString(info.getScheduleVersion()));
            conn.setRequestProperty("X-EB-Attendees", info.getAttendeeVersion());
            setUserAgent(conn, info);
        }
    }

    /**
     * Used only when a body is sent or to detect DELETE; without a body and without DELETE the
     * connection keeps its default method.
     */
    public String getMethod() {
        return HttpMethod.POST.name();
    }

    /**
     * Builds one part that follows an already written boundary: CRLF, the disposition line with
     * filename name + ".jpg", a blank line, JPEG bytes at quality 100, CRLF, then "--" and the
     * boundary. The caller then appends either the next part or the closing "--".
     */
    protected byte[] bitmapPart(String name, Bitmap bitmap) throws IOException {
        String postParams = "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + ".jpg\"";
        try (ByteArrayOutputStream str = new ByteArrayOutputStream()) {
            str.write("\r\n".getBytes());
            str.write(postParams.getBytes());
            str.write("\r\n".getBytes());
            str.write("\r\n".getBytes());

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, str);

            str.write("\r\n".getBytes());
            str.write("--".getBytes());
            str.write("**********".getBytes());

            return str.toByteArray();
        }
    }

    /**
     * Same layout as bitmapPart with text content; name "a" and value "b" give CRLF, the
     * disposition line for "a", CRLF CRLF, "b", CRLF, then "--" and the boundary.
     */
    protected byte[] stringPart(final String name, final String value) throws UnsupportedEncodingException {
        String postParams = "Content-Disposition: form-data; name=\"" + name + "\";";
        String format = "\r\n%s\r\n\r\n%s\r\n--%s";
        return String.format(format, postParams, value, "**********")
            .getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Keyed by getUrl(), not by an explicit or redirected url field.
     */
    @Override
    public String getKey() {
        return this.getUrl();
    }

    public final String getErrorMessage() {
        return this.errorMessage == null ? "" : this.errorMessage;
    }

    public enum HttpMethod {
        PUT,
        GET,
        POST,
        DELETE,
        HEAD,
        TRACE,
        CONNECT,
        OPTIONS,
    }

    public enum TokenType {
        EXTERNAL,
        EB
    }

    /**
     * Reads the status stored by setStatusCode. Any 2xx counts, and so does a 302 that was not
     * followed, for example because this.url was already set.
     */
    protected boolean isSuccessResponse() {
        int statusCode = getStatusCode();
        // For example 204 and 302 count as success, while 301 and 304 do not.
        return statusCode >= 200 && statusCode < 300 || statusCode == 302;
    }

    /**
     * Automatic redirects are on, but HttpURLConnection does not follow one that switches between
     * http and https, so such a 302 can still reach runRequest.
     */
    protected void configureTimeouts(HttpURLConnection conn) {
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
    }

    /**
     * Only the device part is cached; the CID, PID, Schedule and Attendees suffix is formatted
     * again on each call from the given AppInfo.
     */
    public static String buildUserAgent(AppInfo info) {
        if (userAgent == null) {
            userAgent = String.format(
                "Vendor (DeviceID=%s; Platform=Android; PlatformVersion=%s; Device=%s; AppID=%s; ProductVersion=%s; Build=%s; ",
                info.getDeviceId(),
                info.getPlatformVersion(),
                info.getDevice(),
                info.getPackageId(),
                info.getProductVersion(),
                Integer.toString(info.getBuild())
            );
        }

        return userAgent + String.format("CID=%s; PID=%s; Schedule=%s; Attendees=%s; )",
            info.getAppCode(),
            info.getEventCode(),
            info.getScheduleVersion(),
            info.getAttendeeVersion()
        );
    }


    protected void setUserAgent(HttpURLConnection conn, AppInfo info) {
        String ua = buildUserAgent(info);
        conn.setRequestProperty("User-Agent", ua);
    }

    /**
     * Returns true only when a response was handled by handleResponse, processed after a success
     * status, or when the body is an empty String. Every failure path returns false.
     */
    protected boolean runRequest() {
        String url = this.url != null ? this.url : getUrl();

        if (TextUtils.isEmpty(url)) {
            Log.info("HttpRequest", "Request is missing a URL");
            return false;
        }

        // Both arguments are regular expressions matching literal characters, so "a b\nc" becomes
        // "a%20bc"; no other characters are encoded.
        url = url
            .replaceAll(" ", "%20")
            .replaceAll("\n", "");

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        // Only a lowercase "http" scheme with a pinned host is upgraded, so a pinned host is never
        // contacted over plain HTTP.
        if (Util.isNotEmpty(host) && "http".equals(scheme)) {
            SSLPinningRegistry.Pin pin = pinningRegistry.findPin(host);
            if (pin != null) {
                uri = uri.buildUpon()
                    .scheme("https")
                    .build();
            }
        }

        // Every log line below uses this redacted form instead of the raw URI.
        String redacted = UriCompat.redact(uri);

        HttpURLConnection conn = null;

        try {
            long startTime = System.currentTimeMillis();
            Object body = getBody();
            if (body != null && body.equals("")) {
                return true;
            }

            // Each run installs a fresh accept-all manager as the process-wide default, so cookies
            // kept by the previous default handler are no longer used.
            final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookies);

            conn = openConnection(uri.toString());
            configureTimeouts(conn);

            // Must happen before connecting, since the socket factory and hostname verifier only
            // affect connections that have not yet been opened.
            sslPinner.applyPinning(conn, uri);

            prepareRequest(conn);
            // DELETE is set here because a request without a body would otherwise never take its
            // method from getMethod.
            if (HttpMethod.DELETE.name().equals(getMethod())) {
                conn.setRequestMethod(HttpMethod.DELETE.name());
            }

            if (body != null) {
                conn.setRequestMethod(getMethod());
                conn.setDoOutput(true);

                // text or binary body
                byte[] textBody = null;

                if (body instanceof String) {
                    // Encoded with the platform default charset, unlike stringPart which uses
                    // UTF-8.
                    textBody = ((String) body).getBytes();
                } else if (body instanceof Map) {
                    // The boundary in this header must match the delimiter written around each
                    // part. A single text part is sent as "--B", CRLF, the disposition line, CRLF
                    // CRLF, value, CRLF, "--B--", CRLF, with B being the boundary.
                    conn.setRequestProperty("Content-Type", "multipart/form-data; charset=UTF-8; boundary=**********");
                    DataOutputStream str = new DataOutputStream(conn.getOutputStream());

                    Map<Object, Object> dataMap = (Map<Object, Object>) body;

                    str.writeBytes("--");
                    str.writeBytes("**********");

                    for (Object k : dataMap.keySet()) {
                        String key = k.toString();
                        // Values that are neither Bitmap nor String are skipped without writing
                        // anything.
                        Object value = dataMap.get(key);

                        if (value instanceof Bitmap) {
                            byte[] multipartData = bitmapPart(key, (Bitmap) value);
                            str.write(multipartData);
                        } else if (value instanceof String) {
                            byte[] multipartData = stringPart(key, (String) value);
                            str.write(multipartData);
                        }
                    }

                    str.writeBytes("--");
                    str.writeBytes("\r\n");

                    str.flush();
                    str.close();
                } else if (body instanceof File) {
                    File file = (File) body;
                    int bytesRead;
                    // Streams the file in chunks of at most 512000 bytes rather than loading it
                    // whole; the loop stops when read returns -1.
                    final int maxBufferSize = 500 * 1024;

                    try (FileInputStream fin = new FileInputStream(file)) {
                        byte[] buffer = new byte[maxBufferSize];

                        while ((bytesRead = fin.read(buffer, 0, buffer.length)) > 0) {
                            conn.getOutputStream().write(buffer, 0, bytesRead);
                            conn.getOutputStream().flush();
                        }
                    }
                }

                if (textBody != null) {
                    conn.getOutputStream().write(textBody);
                }
            }

            // Has no effect if writing the body already opened the connection.
            conn.connect();
            int responseCode = conn.getResponseCode();
            // The status code is kept through setStatusCode and the status text through
            // setStatusMessage. isSuccessResponse and the error log read them back from there.
            setStatusCode(responseCode);
            setStatusMessage(conn.getResponseMessage());
            // Cleared so readBody does not return error text left from an earlier run of this
            // task.
            errorMessage = null;
            new HttpError(4, responseCode);

            boolean responseHandled = handleResponse(responseCode, conn);
            if (responseHandled) {
                return true;
            }

            // Follow a temporary redirect manually when no explicit URL was set
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP && this.url == null) {
                String location = conn.getHeaderField("Location");
                if (!TextUtils.isEmpty(location)) {
                    // Setting the field sends the recursive call to the Location URL and also
                    // stops any further manual redirect, so a second 302 is then treated as a
                    // success by isSuccessResponse.
                    this.url = location;
                    conn.disconnect();
                    return runRequest();
                }
            }

            // Runs for every response not taken by handleResponse; on a success status the error
            // stream is normally null and errorMessage stays null.
            readErrorStream(conn);
            boolean processed = false;

            if (isSuccessResponse()) {
                // If shouldProcess returns false, processed stays false and the request reports
                // false despite the success status.
                boolean shouldProcess = shouldProcess(conn);
                if (shouldProcess) {
                    processResponse(conn);
                    processed = true;
                }
            } else {
                // The hook runs before the warning, which includes the error body read just above,
                // if any.
                onError(conn);
                String logMsg = "Accessing "
                    + redacted
                    + ": HTTP Error "
                    + getStatusCode()
                    + " - "
                    + getStatusMessage()
                    + " - "
                    + ((this.errorMessage != null) ? this.errorMessage : "");
                Log.warn("HttpRequest", logMsg);
            }

            long elapsedTime = System.currentTimeMillis() - startTime;

            return processed;
        } catch (SocketTimeoutException e) {
            new HttpError(0, -1);
            Log.warn("HttpRequest", "msg: timed out runRequest( " + redacted + " ) threw: " + e);
            setStatusMessage("Connection timed out");
            return false;
        } catch (MalformedURLException e) {
            new HttpError(1, -1);
            Log.info("HttpRequest", "msg: malformed URL: " + redacted, e);
            setStatusMessage("Connection timed out");
            return false;
        } catch (SSLException e) {
            new HttpError(5, -1);
            Log.warn("HttpRequest", "Error runRequest( " + redacted + " ) threw: " + e);
            setStatusMessage(e.getMessage());
            return false;
        } catch (IOException e) {
            new HttpError(2, -1);
            Log.warn("HttpRequest", "msg: error runRequest( " + redacted + " ) threw: " + e);

            try {
                if (conn != null) {
                    // Asking for the status after a failure can throw again; that second failure
                    // is only logged and the previous status stays.
                    setStatusCode(conn.getResponseCode());
                }
            } catch (IOException ex1) {
                Log.info("HttpRequest", "runRequest", e);
            }

            if (conn != null && conn.getErrorStream() != null) {
                readErrorStream(conn);
            } else {
                this.errorMessage = e.getMessage();
            }

            // processResponse runs only when there is a status code or an error text to report,
            // and conn can still be null here.
            if (getStatusCode() != 0 || !TextUtils.isEmpty(getErrorMessage())) {
                try {
                    processResponse(conn);
                } catch (IOException ioe) {
                    Log.infoFor(this, "runRequest", ioe);
                }
            }

            return false;
        } catch (Throwable e) {
            new HttpError(3, -1);
            Log.warn("HttpRequest", "msg: runRequest( " + redacted + " ) threw: " + e);
            setStatusMessage(e.getMessage());

            if (conn == null && getStatusMessage() == null) {
                setStatusMessage("Connection timed out");
            }
            return false;
        } finally {
            // Runs on every path, including the early return for an empty body and the manual
            // redirect, which already disconnected.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}

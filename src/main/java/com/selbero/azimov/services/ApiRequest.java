package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.listeners.BooleanRunnableInt;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wrapper providing a more functional API
 */
public class ApiRequest extends StringDownloader {

    /**
     * The queue the request is executed on
     */
    private ApiRequestTaskQueue queue = new DefaultApiRequestQueue();

    /**
     * The context
     */
    protected Context context;

    /**
     * Flag indicating whether we expect to get JSON
     */
    private boolean acceptJson = false;

    /**
     * Whether the pid is added to the request parameters
     */
    private boolean usePid = false;

    /**
     * The version pref key
     */
    private String versionPrefKey;

    /**
     * The version of this data
     */
    private String version;

    /**
     * The key of the version attribute inside the response
     */
    private String versionKey = "version";

    /**
     * The last cached date key
     */
    private String cacheDateKey;

    /**
     * The key of the value to take from the response
     */
    private String responseKey;

    /**
     * The request parameters
     */
    private Map<String, Object> params;

    /**
     * A raw post body
     */
    private String body;

    /**
     * The JSON array body
     */
    private JSONArray jsonArrayBody;

    /**
     * The JSON object body
     */
    private JSONObject jsonBody;

    /**
     * Headers to use
     */
    private HashMap<String, String> headers = new HashMap<>();

    /**
     * A response interceptor
     */
    private BooleanRunnableInt responseInterceptor;

    /**
     * A content type to be used with the request
     */
    private String contentType;

    /**
     * The image file to be posted, if the content type used is image/png
     */
    private File imageFile;

    /**
     * The parsed post body
     */
    protected Object postBody;

    /**
     * The HTTP method
     */
    protected HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;

    /**
     * Sets to true if the first element of the array should be used
     */
    private boolean unwrapArray = false;

    /**
     * Constructor
     *
     * @param endpoint The API URL
     */
    protected ApiRequest(Context context, String endpoint) {
        super(endpoint);
        this.context = context;
    }

    /**
     * Initialize the parameters
     */
    private void ensureParams() {
        if (params == null) {
            params = new HashMap<>();
        }
    }

    /**
     * Create an API request
     *
     * @param context The caller context
     * @param url     The URL to call
     * @return An API request
     */
    public static ApiRequest create(Context context, String url) {
        return new ApiRequest(context, url);
    }

    /**
     * Bind a string listener that parses the response as a JSON object
     *
     * @param listener The use listener
     */
    private void bindJsonObjectListener(final OnJsonObjectListener listener) {
        this.listener = (success, responseString, statusCode) -> {
            JSONObject payload = null;
            if (!TextUtils.isEmpty(responseString)) {
                try {
                    // Use the first element of an array response if unwrapping is requested
                    payload = !unwrapArray || !responseString.startsWith("[") ?
                            new JSONObject(responseString) : new JSONArray(responseString).getJSONObject(0);
                    payload = (responseKey != null && !TextUtils.isEmpty(responseKey) && payload.has(responseKey))
                            ? payload.getJSONObject(responseKey) : payload;

                    if (!TextUtils.isEmpty(versionPrefKey) && payload.has(versionKey)) {
                        try {
                            Prefs.getDefault().putString(versionPrefKey, payload.getString(versionKey));
                        } catch (JSONException e) {
                            Log.verbose("ApiRequest", "Error when parsing the new version: " + e.getMessage());

                            success = false;
                        }
                    }
                } catch (JSONException e) {
                    Log.verbose("ApiRequest", "Error when parsing JSON Object: " + e.getMessage() + " Response:" + responseString);

                    success = false;
                }
            }
            if (listener != null) {
                listener.onResult(success, payload);
            }
        };
    }

    /**
     * Apply the content type of the request if possible
     */
    private void applyContentType(HttpURLConnection connection) {
        if (!TextUtils.isEmpty(contentType)) {
            connection.setRequestProperty("Content-Type", contentType);
        }
    }

    /**
     * Build the body
     */
    protected Object buildPostBody() {
        // the raw parameter list
        Map<String, Object> params = getParams();
        if ("application/json".equals(contentType)) {
            // we might have an array body set, make this the post
            // body and ignore whatever else is set
            if (jsonArrayBody != null) {
                postBody = jsonArrayBody.toString();
            } else {
                // we have an object body or a key/value set of items that will be
                // set as body
                JSONObject parsedParams = jsonBody != null ? jsonBody : new JSONObject();

                try {
                    // set all parameters
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        parsedParams.put(entry.getKey(), entry.getValue());
                    }
                } catch (JSONException e) {
                    Log.warn("ApiRequest", "onWrite", e);
                }
                postBody = parsedParams.toString();
            }
        } else if ("image/png".equals(contentType)) {
            //Let's use the image file if passed
            postBody = imageFile;
        } else if ("application/x-www-form-urlencoded".equals(contentType)) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                try {
                    String encodedValue = URLEncoder.encode(entry.getValue().toString(), "utf-8");
                    if (builder.length() > 0) {
                        builder.append("&");
                    }
                    builder.append(entry.getKey()).append("=").append(encodedValue);
                } catch (UnsupportedEncodingException e) {
                    Log.verbose("ApiRequest", e.getMessage());
                }
            }
            postBody = builder.toString();
        } else if (body != null) {
            // the post body is set so force an usage of the body always
            postBody = body;
        } else {
            postBody = params;
        }
        // the body itself may hold credentials, so only the content type is logged
        Log.error2("ApiRequest", "getPost() content type=" + contentType);
        return postBody;
    }

    /**
     * @return The parameters
     */
    protected Map<String, Object> getParams() {
        ensureParams();
        if (!TextUtils.isEmpty(version)) {
            params.put(versionKey, version);
        }
        if (usePid) {
            params.put("pid", dbName);
        }
        return params;
    }

    /**
     * Use form encoding as content type
     *
     * @return The api request, for fluent invocation
     */
    public ApiRequest useFormEncoding() {
        this.contentType = "application/x-www-form-urlencoded";
        return this;
    }

    /**
     * @see #queue
     */
    public void execute() {
        queue.enqueue(this);
    }

    /**
     * Every API call with this flag will add the pid to the request parameters
     *
     * @return The api request, for fluent invocation
     */
    public ApiRequest withPid() {
        this.usePid = true;
        return this;
    }

    /**
     * Use JSON Encoding as content type
     *
     * @return The api request, for fluent invocation
     */
    public ApiRequest useJsonContent() {
        this.contentType = "application/json";
        return this;
    }

    /**
     * Use PNG image as content type
     *
     * @return The api request, for fluent invocation
     */
    public ApiRequest useImagePng() {
        this.contentType = "image/png";
        return this;
    }

    /**
     * Set cache date key, the time of a successful request is stored under it
     *
     * @param key The preference key
     * @return The api request, for fluent invocation
     */
    public ApiRequest setCacheDateKey(String key) {
        this.cacheDateKey = key;
        return this;
    }

    /**
     * Sets a pre-defined body to be used with POST requests
     *
     * @param body The payload
     * @return The api request, for fluent invocation
     */
    public ApiRequest setBody(String body) {
        this.body = body;
        return this;
    }

    /**
     * Put current version to be checked with the server data
     *
     * @param version The version
     * @return The api request, for fluent invocation
     */
    public ApiRequest setVersion(String version) {
        this.version = version;

        return this;
    }

    /**
     * Put the version stored in the preferences to be checked with the server data;
     * a new version from the response is stored under the same key.
     *
     * @param prefKey The version preference key
     * @return The api request, for fluent invocation
     */
    public ApiRequest setVersionKey(String prefKey) {
        versionPrefKey = prefKey;
        //To avoid adding empty version as a value, always fall back on null, the version field will not be added.
        version = Prefs.getDefault().getString(prefKey, (String) null);
        return this;
    }

    @Override
    public String getUrl() {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String uri = url;
        if (method == HttpRequest.HttpMethod.GET || method == HttpRequest.HttpMethod.DELETE) {
            Map<String, Object> params = getParams();
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // values go in as they are: callers encode those that need it
                if (entry.getValue() == null) {
                    continue;
                }
                builder.append(builder.length() == 0 && !url.contains("?") ? "?" : "&")
                        .append(entry.getKey())
                        .append("=").append(entry.getValue());
            }
            uri += builder;
        }
        Log.error2("ApiRequest", "uri()=" + uri);
        return uri;
    }

    @Override
    public String getMethod() {
        return method.name();
    }

    /**
     * Sets the request method to DELETE
     *
     * @return The api request, for fluent invocation
     */
    public ApiRequest useDelete() {
        method = HttpRequest.HttpMethod.DELETE;
        return this;
    }

    /**
     * Sets the request method to GET
     *
     * @return The api request, for fluent invocation
     */
    public ApiRequest useGet() {
        method = HttpRequest.HttpMethod.GET;
        return this;
    }

    /**
     * Set a generic listener
     *
     * @param listener The listener
     * @return The api request, for fluent invocation
     */
    public ApiRequest setListener(OnStringListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected boolean prepareRequest(HttpURLConnection connection) throws IOException {
        super.prepareRequest(connection);
        // apply the content type if we have any
        applyContentType(connection);

        if (acceptJson) {
            connection.setRequestProperty("Accept", "application/json");
        }
        for (String key : headers.keySet()) {
            connection.setRequestProperty(key, headers.get(key));
        }
        return false;
    }

    /**
     * Add a request header
     *
     * @param name  The name of the header
     * @param value The value to be set
     * @return The api request, for fluent invocation
     */
    public ApiRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    @Override
    protected Object getBody() throws IOException {
        if (method != HttpRequest.HttpMethod.POST && method != HttpRequest.HttpMethod.PUT) {
            return super.getBody();
        }
        return buildPostBody();
    }

    /**
     * Set a JSON object listener that is called on the main thread
     *
     * @param listener The listener
     * @return The api request, for fluent invocation
     */
    @Deprecated
    public ApiRequest setJsonObjectListener(final OnJsonObjectListener listener) {
        acceptJson = true;

        this.bindJsonObjectListener((success, jsonObject) -> {
            if (listener != null) {
                Util.runOnMainThread(() -> listener.onResult(success, jsonObject));
            }
        });

        return this;
    }

    /**
     * Set JSON listener
     *
     * @param listener The listener
     * @return The api request, for fluent invocation
     */
    public ApiRequest setJsonObjectRequestListener(final JsonObjectRequestListener listener) {
        acceptJson = true;

        this.bindJsonObjectListener((success, jsonObject) -> listener.onResult(success, this, jsonObject));

        return this;
    }

    @Deprecated
    public ApiRequest setJsonArrayListener(OnJsonArrayListener listener) {
        acceptJson = true;
        this.listener = (success, responseString, statusCode) -> {
            JSONArray payload = null;
            if (!TextUtils.isEmpty(responseString)) {
                try {
                    payload = !TextUtils.isEmpty(responseKey) ?
                            new JSONObject(responseString).getJSONArray(responseKey) :
                            new JSONArray(responseString);
                } catch (JSONException e) {
                    Log.verbose("ApiRequest", "Error when parsing JSON Array: " + e.getMessage() + " Response:" + responseString);

                    success = false;
                }
            }
            if (listener != null) {
                listener.onResult(success, payload);
            }
        };
        return this;
    }

    /**
     * Set listener
     *
     * @param listener The listener
     * @return The api request, for fluent invocation
     */
    public ApiRequest setJsonArrayRequestListener(final JsonArrayRequestListener listener) {
        setJsonArrayListener((applyChanges, jsonArray) -> listener.onResult(applyChanges, this, jsonArray));

        return this;
    }

    /**
     * Set parameters to send with the request
     *
     * @param params The params
     * @return The api request, for fluent invocation
     */
    public ApiRequest setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    /**
     * Set a JSON body
     *
     * @param jsonObject The object
     * @return The api request, for fluent invocation
     */
    public ApiRequest setJsonBody(JSONObject jsonObject) {
        this.contentType = "application/json";

        this.jsonBody = jsonObject;

        return this;
    }

    /**
     * Set a JSON Array body
     *
     * @param jsonArray The json array
     * @return The api request, for fluent invocation
     */
    public ApiRequest setJsonArrayBody(JSONArray jsonArray) {
        this.contentType = "application/json";

        this.jsonArrayBody = jsonArray;

        return this;
    }

    /**
     * Set response interceptor
     *
     * @param interceptor The interceptor
     * @return The api request, for fluent invocation
     */
    public ApiRequest setResponseInterceptor(BooleanRunnableInt interceptor) {
        this.responseInterceptor = interceptor;

        return this;
    }

    /**
     * Handle the response by custom overrides
     *
     * @param responseCode The response code
     * @param connection   The connection
     * @return <code>True</code> if the response is handled
     * @throws IOException From the connection
     */
    @Override
    protected boolean handleResponse(int responseCode, HttpURLConnection connection) throws IOException {
        boolean consumed = this.responseInterceptor != null && this.responseInterceptor.run(responseCode);

        return consumed || super.handleResponse(responseCode, connection);
    }

    @Override
    protected void onComplete(boolean success) {
        // on success we'll save the current time under the cache date key
        if (success && !TextUtils.isEmpty(cacheDateKey)) {
            Prefs.getDefault().putString(cacheDateKey, DateUtil.DateBuilder.now().toSqlDateTime());
        }
        super.onComplete(success);
    }

    /**
     * Set the image file to be posted
     *
     * @param imageFile The image file
     * @return The api request, for fluent invocation
     */
    public ApiRequest setImageFile(File imageFile) {
        this.imageFile = imageFile;
        return this;
    }

    /**
     * Task queue interface. Used to properly unit test the api request results.
     */
    public interface ApiRequestTaskQueue {
        /**
         * Enqueue task
         *
         * @param task The http task that should be enqueued
         */
        void enqueue(Task task);
    }

    /**
     * Default queue implementation
     */
    public static class DefaultApiRequestQueue implements ApiRequestTaskQueue {
        @Override
        public void enqueue(Task task) {
            HttpQueue.enqueue(task);
        }
    }

    /**
     * A json object listener
     *
     * @deprecated
     */
    @Deprecated
    public interface OnJsonObjectListener {
        /**
         * Run with the data
         *
         * @param success The success flag
         * @param jsonObject The parsed jsonObject
         */
        void onResult(boolean success, JSONObject jsonObject);
    }

    /**
     * A json request listener
     */
    public interface JsonObjectRequestListener {
        /**
         * Run with the data
         *
         * @param success The success flag
         * @param request The api request
         * @param jsonObject The parsed jsonObject
         */
        void onResult(boolean success, ApiRequest request, JSONObject jsonObject);
    }

    /**
     * A json array request listener
     */
    public interface JsonArrayRequestListener {
        /**
         * Run with the data
         *
         * @param success The success flag
         * @param request The api request
         * @param jsonArray The parsed json array
         */
        void onResult(boolean success, ApiRequest request, JSONArray jsonArray);
    }

    /**
     * A json array listener
     */
    @Deprecated
    public interface OnJsonArrayListener {
        /**
         * Run with the data
         *
         * @param success The success flag
         * @param jsonArray The parsed json array
         */
        void onResult(boolean success, JSONArray jsonArray);
    }
}

package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.util.Log;
import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.interfaces.OnSyncFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Doc;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDocumentsRequest {

    /**
     * Downloads the document, refreshing the session token first if needed.
     *
     * @param activity the activity requesting the document
     * @param eventIdentifier the event identifier
     * @param eventDocsApi the event documents API
     * @param docEntry the document to download
     */
    public void downloadDocument(final Activity activity, final String eventIdentifier, final String eventDocsApi, final Doc docEntry, final FileCache.Listener listener, final OnProgressListener progressListener) {
        // check authentication
        if (!EbApiEndpoint.live_authenticate.isEnabled()) {
            // Without live authentication the document is fetched directly, with no token checks.
            cacheDocument(activity, eventIdentifier, eventDocsApi, docEntry, listener, progressListener);

        } else if (canAuthenticate()) {
            // present login activity if we don't have a session token
            if (TextUtils.isEmpty(Sync.getDefaultToken())) {
                // The login screen opens only when authorization is mandatory and internet is
                // required. The listener gets a failure result either way.
                if (CONFIG.authorizeMandatory() && NetworkUtil.isInternetRequired()) {
                    activity.startActivity(new Intent(activity, AttendeeAuthentication_Activity.class));
                }
                
                // A null file with a false flag tells the caller no document is available.
                listener.onFile(null, null, "", false);

            } else {
                // if online then refresh the token
                if (NetworkUtil.isOnline()) {
                    // if token expired then refresh
                    long defaultTokenExpires = Sync.getDefaultTokenExpires(activity);
                    // The expiry is compared in milliseconds against the wall clock. A token is
                    // refreshed only after it has passed.
                    if (System.currentTimeMillis() > defaultTokenExpires) {
                        // refresh the session token
                        SyncRefreshTokenRequest.start(activity, new OnSyncFinishListener() {
                            @Override
                            public void onSyncFinish(final boolean success, final int statusCode) {
                                // If the activity is gone or finishing, the result is dropped and
                                // the listener is never called.
                                if (activity != null && !activity.isFinishing()) {
                                    // The result is moved to the main thread because it may start
                                    // an activity and notifies UI listeners.
                                    Util.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (success) {
                                                // cache the doc
                                                cacheDocument(activity, eventIdentifier, eventDocsApi, docEntry, listener, progressListener);

                                            } else {
                                                // Only a 401 under mandatory authorization opens the
                                                // login screen. Any failed refresh still reports a
                                                // failure result to the listener.
                                                if (statusCode == 401 && CONFIG.authorizeMandatory()) {
                                                    activity.startActivity(new Intent(activity, AttendeeAuthentication_Activity.class));
                                                }

                                                listener.onFile(null, null, "", false);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        cacheDocument(activity, eventIdentifier, eventDocsApi, docEntry, listener, progressListener);
                    }
                } else {
                    // cache the docs
                    cacheDocument(activity, eventIdentifier, eventDocsApi, docEntry, listener, progressListener);
                }
            }

        } else {
            // When authentication is not mandatory for documents, no token is checked.
            cacheDocument(activity, eventIdentifier, eventDocsApi, docEntry, listener, progressListener);
        }
    }

    /**
     * This is overridable. The same flag decides whether FileCacher requests and looks up
     * documents with authorization.
     */
    protected Boolean canAuthenticate() {
        return CONFIG.authenticationMandatoryForDocuments();
    }

    /**
     * Checks cache to determine if the file has been cached
     *
     * @param context the view's context
     * @param eventIdentifier the eventIdentifier
     * @param eventDocsApi the event docs api
     * @param doc the doc to check
     * @return true if the file is cached
     */
    public boolean checkCache(final Context context, final String eventIdentifier, final String eventDocsApi, final Doc doc) {
        // build the url
        String downloadUrl = getDocumentUrl(eventIdentifier, eventDocsApi, doc);

        // check the filecacher to see if the file is already cached
        return new FileCacher(context, downloadUrl, canAuthenticate(), "pdf", doc.getId()).isCached();
    }

    /**
     * Gets the download url of the doc
     *
     * @param eventIdentifier the unique identifier for the event
     * @param eventDocsWebApiConstant the web api constant for finding the base url
     * @param doc the doc
     * @return the download url
     */
    protected String getDocumentUrl(final String eventIdentifier, final String eventDocsWebApiConstant, final Doc doc) {
        // The base version ignores the identifier and the API constant and uses the doc's own URL.
        // Subclasses may build a different one.
        return doc.getUrl();
    }

    /**
     * Download the doc
     *
     * @param activity the activity which initiated the download
     * @param eventIdentifier the unique identifier for the event
     * @param eventDocsWebApiConstant the web api constant for finding the base url
     * @param doc the doc
     * @param fc the handler for opening the file
     * @param progressListener the listener for the download
     */
    protected void cacheDocument(final Context activity, final String eventIdentifier, final String eventDocsWebApiConstant, final Doc doc, final FileCache.Listener fc, final OnProgressListener progressListener) {
        String downloadUrl = getDocumentUrl(eventIdentifier, eventDocsWebApiConstant, doc);
        FileCacher.downloadPdfTagged(activity, downloadUrl, canAuthenticate(), doc.getId(), fc, progressListener, getCacheSubdir());
    }

    /**
     * Requests fallback to the user to grant permisssion if needed
     *
     * @param activity the activity to confirm
     * @param downloadFile the file to check permissions on
     */
    public void promptPermission(final Activity activity, final String downloadFile) {
        showPermissionDialog(activity, downloadFile);
    }

    /**
     * Show a dialog informing the user that they need to allow permission
     *
     * @param activity the activity used for creating the dialog instance
     * @param fileName the filename for the permission
     */
    public void showPermissionDialog(Activity activity, String fileName) {
        if (NetworkUtil.isInternetRequired()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.eventdetail_doc_permission_required_title)
                    .setMessage(R.string.eventdetail_doc_permission_required)
                    .setPositiveButton(R.string.ok, null)
                    .create().show();
        }
    }

    /**
     * Format size
     *
     * @param size the size
     * @return the formated string
     */
    private String formatSize(final String size) {
        // A JSON null can arrive as the literal string "null", which is treated as an unknown
        // size.
        if (TextUtils.isEmpty(size) || size.equals("null")) {
            return "";
        }

        Long longValue = MathUtil.parseLongOrDefault(size, null);
        if (longValue == null) {
            return "";
        } else if (longValue < 1024) {
            return longValue + " B";
        } else if (longValue < 1024 * 1024) {
            return (longValue / 1024) + " KB";
        } else {
            return (longValue / 1024 / 1024) + " MB";
        }
    }

    /**
     * Gets the doc from json data
     *
     * @param docJsonData the doc json String
     * @return the doc object
     */
    public Doc parseDoc(final String docJsonData) {
        Doc doc = null;

        if (!TextUtils.isEmpty(docJsonData)) {
            try {
                JSONObject json = new JSONObject(docJsonData);

                // Lowercase keys come first, with the capitalized spelling as the fallback.
                // Missing keys yield empty strings, not null.
                String docName = json.optString("name");
                if (TextUtils.isEmpty(docName)) {
                    docName = json.optString("FileName"); // support event documents where name is not used
                }

                String docId = json.optString("id");
                if (TextUtils.isEmpty(docId)) {
                    docId = json.optString("Id");
                }

                String docSize = json.optString("size");
                if (TextUtils.isEmpty(docSize)) {
                    docSize = json.optString("Size");
                }

                doc = new Doc(docName, docId, formatSize(docSize));
                // The URL is read only from the lowercase key and is empty when absent.
                doc.setUrl(json.optString("url"));

            } catch (JSONException e) {
                // Malformed JSON is logged and yields a null Doc, just as empty input does.
                Log.logMessageAndThrowable("GetDocumentsRequest", "getDoc", e);
            }
        }

        return doc;
    }

    /**
     * An empty subdirectory stores documents in the cache root. Subclasses can separate them.
     */
    protected String getCacheSubdir() {
        return "";
    }
}

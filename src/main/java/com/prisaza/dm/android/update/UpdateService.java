/*
 * Downloads a zip archive named by the ARCHIVE_URL extra into the app's external cache directory,
 * then unpacks it with Decompress. onHandleIntent runs on the IntentService worker thread and
 * prepares a notification builder. It then calls download and unzip in that order, because unzip
 * reads the file that download wrote at the same derived path (cache dir plus the URL's last path
 * segment). An IOException from the download posts a warning notification under NOTIFICATION_ID.
 */
package com.prisaza.dm.android.update;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.prisaza.dm.android.utils.Decompress;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;

public class UpdateService extends IntentService {

    public NotificationCompat.Builder mBuilder;
    public NotificationManager mNotifyManager;
    public static final int NOTIFICATION_ID = 1;
    public static final String ARCHIVE_URL = "ARCHIVE_URL";

    public UpdateService() {
        super("UpdateMapService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A null intent or an empty or missing URL ends the call without touching notifications or
        // files.
        if(intent == null) return;
        String updateURL = intent.getStringExtra(ARCHIVE_URL);
        if(TextUtils.isEmpty(updateURL)) return;

        try {
            //download

            mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle("Map Download ");
            mBuilder.setOnlyAlertOnce(true);

            Uri uri = Uri.parse(updateURL);
            // The last path segment becomes the notification text and, in download and unzip, the
            // cached file name: a URL ending in /maps/city.zip gives city.zip.
            String fileName = uri.getLastPathSegment();

            mBuilder.setContentText(fileName);
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);

            // unzip must run after download, since it opens the archive that download just wrote
            // under the same file name.
            download(updateURL);
            unzip(updateURL);

        } catch (IOException e) {
            e.printStackTrace();

            // Only download throws IOException here, and it runs after mBuilder and mNotifyManager
            // are set, so both are non-null in this branch.
            mBuilder.setContentText("Download Error");
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_warning);
            // Calling setProgress(0, 0, false) removes any progress bar so the notification shows
            // only the error text and icon.
            mBuilder.setProgress(0, 0, false);
            mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());

        }
    }

    /**
     * Each child is deleted first; a non-empty child directory survives that attempt, and the
     * recursive call then empties and deletes it.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                child.delete();
                deleteRecursive(child);
            }
        fileOrDirectory.delete();
    }

    private void download(String url) throws IOException {
        // The path rule here must match the one in unzip, or the archive would not be found.
        String filePath = getExternalCacheDir() + File.separator + Uri.parse(url).getLastPathSegment();
        File outputFile= new File(filePath);

        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        Request request = builder.build();

        //добавляем кастомный интерцептор
        client.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The network interceptor rebuilds the response from its own builder without
                // changing any field, so the caller gets the same status, headers and body.
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .build();
            }
        });

        //выполняем запрос
        Call call = client.newCall(request);
        Response response = call.execute();

        // On a non-2xx status the body is closed before throwing, so the connection is released
        // and onHandleIntent reports the error.
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected code " + response);
        }

        // The nested finally blocks close the file sink first and then the response body, even
        // when writeAll fails partway.
        try {
            BufferedSink outputSink = Okio.buffer(Okio.sink(outputFile));
            try {
                outputSink.writeAll(response.body().source());
            } finally {
                outputSink.close();
            }
        } finally {
            response.body().close();
        }

    }

    private void unzip(String archiveURL) {
        //unzip

        String filePath = getExternalCacheDir() + File.separator + Uri.parse(archiveURL).getLastPathSegment();
        // The archive path is built exactly as download built its output path.
        Decompress d = new Decompress(getBaseContext(), filePath, "");
        d.unzip();


    }

    private void install ()
    {
    }

}

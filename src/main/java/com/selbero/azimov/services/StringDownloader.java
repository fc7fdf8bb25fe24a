/*
 * Downloads a URL's body as a string, asking for gzip encoding, and keeps it as the result. If a
 * listener is set, it receives the body on success or the error message on failure.
 */
package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

public class StringDownloader extends HttpRequest {

    protected String url;
    private String result;
    protected OnStringListener listener;

    public StringDownloader(String url) {
        this.url = url;
    }

    public StringDownloader(String url, OnStringListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onComplete(boolean successful) {
        // Without a listener the outcome can only be read through getResult.
        if (listener != null) {
            String response = successful ? getResult() : getErrorMessage();

            listener.onStringResult(successful, response, true);

            Log.error2("StringDownloader", "onFinish()=" + response);
        }
    }

    @Override
    public void processResponse(HttpURLConnection conn) throws IOException {
        // result stays null until a response body has been read.
        result = readBody(conn);
    }

    @Override
    protected boolean prepareRequest(HttpURLConnection conn) throws IOException {
        conn.setRequestProperty("Accept-Encoding", "gzip");
        return super.prepareRequest(conn);
    }

    @Override
    public String getUrl() {
        return url;
    }

    public String getResult() {
        return result;
    }

}

/*
 * OkHttp interceptor that passes each request on unchanged and, once the answer arrives, logs the
 * method, URL and status code of any non-2xx answer.
 */
package com.dorralio.livesafesdk.rest.interceptors;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Logs each SDK request whose answer is not a success.
 */
public final class ResponseInterceptor implements Interceptor {
    private static final String TAG = ResponseInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.isSuccessful()) {
            Log.w(TAG, response.request().method() + " " + response.request().url() + " -> " + response.code());
        }
        // The response is returned as is, with its body unread, so callers still receive error
        // answers.
        return response;
    }
}

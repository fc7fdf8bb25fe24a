package com.dorralio.livesafesdk.utils;

import android.os.Build;

import java.util.Collections;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public final class HttpUtils {

    /**
     * Before Lollipop TLS 1.2 is not offered by default, so the client is limited to it there.
     * From Lollipop on the platform's defaults already include it and the builder is left alone.
     */
    public static void enableTls12OnPreLollipop(OkHttpClient.Builder builder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.connectionSpecs(Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build()));
        }
    }
}

/*
 * Assembles the SDK's Retrofit instance. build configures an OkHttp client with a shared disk
 * cache, 60-second timeouts, the response and authorization interceptors and TLS 1.2 support. It
 * picks a Gson converter unless one was passed in, then points Retrofit at the URL from the SDK's
 * auth settings with an RxJava call adapter. Subclasses may override retryOnConnectionFailure to
 * change the client's retry setting.
 */
package com.dorralio.livesafesdk.rest;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.location.EventLocationSerializer;
import com.dorralio.livesafesdk.location.LocationWebService;
import com.dorralio.livesafesdk.rest.converters.TipTypeDeserializer;
import com.dorralio.livesafesdk.rest.converters.TipTypeSerializer;
import com.dorralio.livesafesdk.rest.interceptors.AuthorizationInterceptor;
import com.dorralio.livesafesdk.rest.interceptors.ResponseInterceptor;
import com.dorralio.livesafesdk.tip.TipType;
import com.dorralio.livesafesdk.utils.HttpUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ZensaRixRestAdapter {
    /**
     * Null until build creates the Gson default; once set, every later build on this instance
     * reuses it.
     */
    Converter.Factory converterFactory;

    /** The one HTTP cache of the SDK's cache folder: OkHttp allows one Cache per folder (two of them break each other's entries). */
    private static Cache cache;

    protected HttpLoggingInterceptor.Level getLogLevel() {
        return HttpLoggingInterceptor.Level.BODY;
    }

    public ZensaRixRestAdapter() {

    }

    public ZensaRixRestAdapter(Converter.Factory converterFactory) {
        this.converterFactory = converterFactory;
    }

    /**
     * OkHttp runs application interceptors in the order they are added, so ResponseInterceptor
     * sees each request before AuthorizationInterceptor does and sees the response after it.
     */
    private void addInterceptor(OkHttpClient.Builder builder) {
        builder.addInterceptor(new ResponseInterceptor());
        builder.addInterceptor(new AuthorizationInterceptor());
    }

    public Retrofit build(final Context context) {
        File httpCacheDirectory = context.getCacheDir();
        // OkHttp takes this as a byte limit, so the cache holds at most 1024 bytes of responses.
        int cacheSize = 1024;
        // The lock is on the class because the cache is static and several adapters may build at
        // once. A new Cache is made only the first time or when the context's cache folder differs
        // from the one already in use.
        synchronized (ZensaRixRestAdapter.class) {
            if (cache == null || !cache.directory().equals(httpCacheDirectory)) {
                cache = new Cache(httpCacheDirectory, cacheSize);
            }
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(cache);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(retryOnConnectionFailure());
        addInterceptor(builder);
        HttpUtils.enableTls12OnPreLollipop(builder);

        OkHttpClient client = builder.build();

        if (converterFactory == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // One adapter handles writing TipType and the other handles reading it, so both
            // directions go through the custom converters.
            gsonBuilder.registerTypeAdapter(TipType.class, new TipTypeSerializer());
            gsonBuilder.registerTypeAdapter(TipType.class, new TipTypeDeserializer());
            gsonBuilder.registerTypeAdapter(LocationWebService.EventLocation.class, new EventLocationSerializer());
            converterFactory = GsonConverterFactory.create(gsonBuilder.create());
        }

        String url = ZensaRixSDK.getInstance().getSdkAuth().getUrl(context);


        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();

        return adapter;
    }

    boolean retryOnConnectionFailure() {
        return true;
    }


}

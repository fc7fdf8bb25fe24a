package com.pritelor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Glide request
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so outside this package new requests come from GlideRequests.a(Class).
     */
    GlideRequest(Glide glide, RequestManager requestManager,
                        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Every override delegates to RequestBuilder and casts the result back, so chained calls keep
     * GlideRequest<TranscodeType>. Each cast holds only while super returns a GlideRequest.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.a(sizeMultiplier);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequest<TranscodeType>) super.a(diskCacheStrategy);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a(@NonNull Priority priority) {
        return (GlideRequest<TranscodeType>) super.a(priority);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.a(drawable);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a(boolean isModelKey) {
        return (GlideRequest<TranscodeType>) super.a(isModelKey);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a(int width, int height) {
        return (GlideRequest<TranscodeType>) super.a(width, height);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a(@NonNull Key signature) {
        return (GlideRequest<TranscodeType>) super.a(signature);
    }

    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> a(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequest<TranscodeType>) super.a(option, value);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a(@NonNull Class<?> clazz) {
        return (GlideRequest<TranscodeType>) super.a(clazz);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.a(strategy);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.a(transformation);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a(@NonNull BaseRequestOptions<?> o) {
        return (GlideRequest<TranscodeType>) super.a(o);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> b(boolean isTransitionEnabled) {
        return (GlideRequest<TranscodeType>) super.b(isTransitionEnabled);
    }

    /**
     * This listener overload returns super's result, while the a overloads below return this.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> b(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.b(requestListener);
    }

    /**
     * These four drop super's return value and return this, so they rely on super changing this
     * builder in place.
     */
    @Override
    public GlideRequest<TranscodeType> a(RequestListener<TranscodeType> requestListener) {
        super.a(requestListener);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> a(@Nullable Object model) {
        super.a(model);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> a(@Nullable String string) {
        super.a(string);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> a(@Nullable File file) {
        super.a(file);
        return this;
    }

    /**
     * Each clone is a separate builder; changes to it do not reach the original.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }


    @CheckResult
    @Override
    public GlideRequest<TranscodeType> O() {
        return (GlideRequest<TranscodeType>) super.O();
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> P() {
        return (GlideRequest<TranscodeType>) super.P();
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> Q() {
        return (GlideRequest<TranscodeType>) super.Q();
    }
}

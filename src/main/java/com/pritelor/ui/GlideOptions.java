package com.pritelor.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide options
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * Each override calls the RequestOptions method and casts the result to GlideOptions, so
     * chained calls keep this type. The casts hold only while super returns this object or one of
     * the same class.
     */
    @Override
    public GlideOptions N() {
        // Unlike the other overrides, this one ignores super's return value and returns this
        // instance.
        super.N();
        return this;
    }

    @Override
    public GlideOptions O() {
        return (GlideOptions) super.O();
    }

    @Override
    public GlideOptions P() {
        return (GlideOptions) super.P();
    }

    @Override
    public GlideOptions Q() {
        return (GlideOptions) super.Q();
    }

    @Override
    public GlideOptions c() {
        return (GlideOptions) super.c();
    }

    @Override
    public GlideOptions d() {
        return (GlideOptions) super.d();
    }

    @Override
    public GlideOptions b(boolean memoryCache) {
        return (GlideOptions) super.b(memoryCache);
    }

    /**
     * The cast relies on super.clone() creating an object of this runtime class.
     */
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions b() {
        return (GlideOptions) super.b();
    }

    @Override
    public GlideOptions a(float sizeMultiplier) {
        return (GlideOptions) super.a(sizeMultiplier);
    }

    @Override
    public GlideOptions a(DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.a(diskCacheStrategy);
    }

    @Override
    public GlideOptions a(Priority priority) {
        return (GlideOptions) super.a(priority);
    }

    @Override
    public GlideOptions a(Drawable errorDrawable) {
        return (GlideOptions) super.a(errorDrawable);
    }

    @Override
    public GlideOptions a(boolean detectCircleCrop) {
        return (GlideOptions) super.a(detectCircleCrop);
    }

    @Override
    public GlideOptions a(int overrideWidth, int overrideHeight) {
        return (GlideOptions) super.a(overrideWidth, overrideHeight);
    }

    @Override
    public GlideOptions a(Key signature) {
        return (GlideOptions) super.a(signature);
    }

    /**
     * Both the option and its value must be non-null.
     */
    @CheckResult
    @Override
    public <Y> GlideOptions a(Option<Y> option, @NonNull Y value) {
        return (GlideOptions) super.a(option, value);
    }

    @Override
    public GlideOptions a(Class<?> resourceClass) {
        return (GlideOptions) super.a(resourceClass);
    }

    @Override
    public GlideOptions a(DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.a(downsampleStrategy);
    }

    @CheckResult
    @Override
    public GlideOptions a(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.a(transformation);
    }

    @CheckResult
    @Override
    public GlideOptions a(@NonNull BaseRequestOptions<?> o) {
        return (GlideOptions) super.a(o);
    }

    @CheckResult
    @Override
    public GlideOptions a() {
        return (GlideOptions) super.a();
    }
}

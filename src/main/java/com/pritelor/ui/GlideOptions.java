/*
 * Glide request options whose chain methods return GlideOptions instead of the base type, so
 * options can be set in one fluent expression and stay typed. Each override calls the
 * RequestOptions method and casts its result. The cast holds because that result is this object or
 * a clone of it, and a clone keeps the runtime class. GlideRequests converts any default options
 * it receives into this type.
 */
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

    @Override
    public GlideOptions lock() {
        // Returns this directly rather than super's result; once locked, Glide rejects further
        // changes to these options.
        super.lock();
        return this;
    }

    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @Override
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @Override
    public GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @Override
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @Override
    public GlideOptions skipMemoryCache(boolean memoryCache) {
        return (GlideOptions) super.skipMemoryCache(memoryCache);
    }

    @Override
    public GlideOptions clone() {
        // Yields an independent copy, so a shared, locked set of options can be changed without
        // affecting its other users.
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        // The multiplier is passed on unchanged; Glide rejects values outside 0 to 1.
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public GlideOptions error(Drawable errorDrawable) {
        return (GlideOptions) super.error(errorDrawable);
    }

    @Override
    public GlideOptions useAnimationPool(boolean detectCircleCrop) {
        return (GlideOptions) super.useAnimationPool(detectCircleCrop);
    }

    @Override
    public GlideOptions override(int overrideWidth, int overrideHeight) {
        return (GlideOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public GlideOptions signature(Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    @CheckResult
    @Override
    public <Y> GlideOptions set(Option<Y> option, @NonNull Y value) {
        // Generic over the option's value type, so the compiler ties each value to its Option key.
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public GlideOptions decode(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.downsample(downsampleStrategy);
    }

    @CheckResult
    @Override
    public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @CheckResult
    @Override
    public GlideOptions apply(@NonNull BaseRequestOptions<?> o) {
        // Copies each option set in o onto these options, so o's values win where both set one.
        return (GlideOptions) super.apply(o);
    }

    @CheckResult
    @Override
    public GlideOptions autoClone() {
        // After autoClone, each later change works on a copy instead of failing as a locked object
        // would.
        return (GlideOptions) super.autoClone();
    }
}

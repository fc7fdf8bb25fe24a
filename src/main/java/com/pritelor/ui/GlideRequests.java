/*
 * Request manager whose as method builds GlideRequest objects, so asBitmap, asDrawable and the
 * load methods can return typed builders; its default options are kept as GlideOptions.
 */
package com.pritelor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Wrapper for {@link com.bumptech.glide.RequestManager}
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,  @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // RequestManager ties its requests to the given lifecycle, so loads pause and clear along
        // with the owning screen.
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @CheckResult
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * Typed requests are built here as GlideRequest rather than by super. The casts in asBitmap, asDrawable and
     * the String and File overloads hold only if super creates its requests through this method.
     */
    @CheckResult
    @NonNull
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Uses the glide and context fields inherited from RequestManager; each call makes a fresh
        // builder owned by this manager.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @CheckResult
    @Override
    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @CheckResult
    public GlideRequest<Drawable> loadObject(@Nullable Object model) {
        // Not an override: it calls RequestManager's load(Object) under its own name and returns
        // the typed builder.
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Options of another class are copied onto a new GlideOptions through apply, so the stored
        // defaults are GlideOptions in both branches.
        if (options instanceof GlideOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideOptions().apply(options));
        }
    }
}

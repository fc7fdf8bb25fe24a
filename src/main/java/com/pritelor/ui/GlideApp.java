/*
 * Returns Glide's request manager for a view as GlideRequests; the cast needs Glide to create
 * GlideRequests managers.
 */
package com.pritelor.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * A Glide app
 */
public final class GlideApp {
    public static GlideRequests with(@NonNull View view) {
        return(GlideRequests) Glide.with(view);
    }
}

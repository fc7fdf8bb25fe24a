/*
 * Immutable value for one shortcut row holding its serial, title, picture name and parsed link.
 * ApplicationShortcutDAO builds these from the application_shortcut table.
 */
package com.pritelor.core.model;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Represents an application shortcut
 */
public class ApplicationShortcut {

    private final long serial;
    private final String title;
    private final Uri linkUri;
    private final String pictureUrl;

    public ApplicationShortcut(long serial, String title, String subtitle, String pictureUrl, String linkUri) {
        this.serial = serial;
        this.title = title;
        this.pictureUrl = pictureUrl;
        // A null or empty link becomes an empty string, so Uri.parse never gets null and
        // getLinkUri always returns a Uri.
        this.linkUri = Uri.parse(TextUtils.isEmpty(linkUri) ? "" : linkUri);
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public long getSerial() {
        return serial;
    }

    public String getTitle() {
        return title;
    }
}

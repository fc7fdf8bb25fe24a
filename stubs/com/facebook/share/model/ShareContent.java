// Stand-in for the Facebook Android SDK (sign-in and share service, not served for androidx): content to share.
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

public abstract class ShareContent {
    private final Uri contentUrl;
    private final List<String> peopleIds;

    protected ShareContent(Uri contentUrl, List<String> peopleIds) {
        this.contentUrl = contentUrl;
        this.peopleIds = peopleIds;
    }
}

// Stand-in for the Facebook Android SDK (sign-in and share service, not served for androidx): share dialog.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
        super(activity);
    }

    public void show(ShareContent content, Mode mode) {
        show(content);
    }
}

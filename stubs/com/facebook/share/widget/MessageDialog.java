// Stand-in for the Facebook Android SDK (sign-in and share service, not served for androidx): Messenger dialog; Messenger is never there.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class MessageDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public MessageDialog(Activity activity) {
        super(activity);
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }
}

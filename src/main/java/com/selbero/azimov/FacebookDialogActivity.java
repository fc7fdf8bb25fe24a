/*
 * Runs one Facebook login, link share or invite chosen by the launching intent's action, then
 * closes. onCreate dispatches on the action. The share and invite paths register the shared result
 * callback with the FacebookApi singleton's callback manager, when one exists. Every result comes
 * back through onActivityResult, which passes it to FacebookApi so that manager can dispatch to
 * the callback; the activity then finishes either way.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritelor.core.util.Log;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.selbero.azimov.services.FacebookApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Facebook Dialog Activity is a blank Activity that runs a Facebook login, share or invite
 * depending on the intent action, and closes itself when done.
 */
public class FacebookDialogActivity extends Activity {

    /**
     * Callback for share and invite results; closes the activity in every case
     */
    private FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {

        // Logs the returned post id under the "fb" tag before closing.
        @Override
        public void onSuccess(Sharer.Result result) {
            Log.logTaggedMessage("fb", result.getPostId());
            FacebookDialogActivity.this.finish();
        }

        @Override
        public void onCancel() {
            FacebookDialogActivity.this.finish();
        }

        @Override
        public void onError(FacebookException e) {
            // Errors are only logged by their string form; nothing is reported back to the caller.
            Log.logTaggedMessage("fb", e.toString());
            FacebookDialogActivity.this.finish();
        }

    };

    /* Fire Login */
    private void login() {
        // scope : public profile data and email
        List<String> permission = new ArrayList<String>();
        // Requests read permissions only. The login result is not handled here; it reaches
        // FacebookApi through onActivityResult.
        permission.add("public_profile");
        permission.add("email");

        // trigger login manager
        LoginManager.getInstance().logInWithReadPermissions(this, permission);
    }

    /* Share a Link */
    private void shareLink(Intent intent) {
        // data
        final String title = intent.getStringExtra("name");
        // Extras are read by the keys "name", "description", "link" and "picture"; any of them may
        // be absent and come back null.
        final String description = intent.getStringExtra("description");
        final String link = intent.getStringExtra("link");
        final String picture = intent.getStringExtra("picture");

        // build the link
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description);
        // TextUtils.isEmpty treats null and "" alike, so a missing image or link is left off the
        // content instead of being parsed.
        if (!TextUtils.isEmpty(picture)) {
            builder.setImageUrl(Uri.parse(picture));
        }
        if (!TextUtils.isEmpty(link)) {
            builder.setContentUrl(Uri.parse(link));
        }
        ShareLinkContent linkContent = builder.build();

        // necessary share dialog
        ShareDialog shareDialog = new ShareDialog(this);
        // Without a callback manager the dialog is still shown, but the callback is not
        // registered; closing then depends only on onActivityResult.
        if (FacebookApi.getInstance().getCallbackManager() != null) {
            shareDialog.registerCallback(FacebookApi.getInstance().getCallbackManager(), callback);
        }

        // launch share dialog
        shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on lets the callback manager route it to the login or share handlers;
        // the activity then finishes.
        FacebookApi.getInstance().onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // extras
        Intent intent = this.getIntent();
        // A non-null saved state means the activity was recreated, for example after rotation;
        // skipping dispatch keeps a second dialog from opening over the first.
        if (savedInstanceState == null && intent != null) {
            // navigate using the intent action
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "invite":
                        sendInvite(intent);
                        break;
                    case "login":
                        login();
                        break;
                    case "share":
                        shareLink(intent);
                        break;
                    // Any unrecognised action closes the activity immediately without showing a
                    // dialog.
                    default:
                        this.finish(); // close this activity
                }
            }
        }

    }

    /* Send Invitation */
    private void sendInvite(Intent intent) {
        // data
        final String to = intent.getStringExtra("to");
        // Invites read the extra keys "to", "url" and "message", which differ from the keys used
        // for sharing.
        final String link = intent.getStringExtra("url");
        final String message = intent.getStringExtra("message");

        // build the link
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentDescription(message);
        if (!TextUtils.isEmpty(link)) {
            builder.setContentUrl(Uri.parse(link));
        }
        if (!TextUtils.isEmpty(to)) {
            // Only one recipient id is supported; it is wrapped as a single-element list.
            builder.setPeopleIds(Collections.singletonList(to));
        }
        ShareLinkContent linkContent = builder.build();

        // do we have the client
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            // messageDialog
            FacebookDialogBase<ShareContent, Sharer.Result> messageDialog = new MessageDialog(this);
            if (FacebookApi.getInstance().getCallbackManager() != null) {
                // Registers the same callback as the share path, so both invite dialogs close the
                // activity the same way.
                messageDialog.registerCallback(FacebookApi.getInstance().getCallbackManager(), callback);
            }
            messageDialog.show(linkContent);
        } else {
            // necessary share dialog
            ShareDialog shareDialog = new ShareDialog(this);
            if (FacebookApi.getInstance().getCallbackManager() != null) {
                shareDialog.registerCallback(FacebookApi.getInstance().getCallbackManager(), callback);
            }

            // launch share dialog
            shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
        }
    }

}

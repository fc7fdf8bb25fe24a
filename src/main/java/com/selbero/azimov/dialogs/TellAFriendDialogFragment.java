/*
 * Lets the user share the app through any activity that accepts a plain-text ACTION_SEND. onCreate
 * queries and sorts those activities, onViewCreated shows them in a list, and onItemClick sends
 * the share to the chosen app and closes the dialog. Twitter, Facebook and the messaging app get
 * their own handling, while any other app receives a send intent with a subject and text. Share
 * texts come from INFO with their placeholders expanded, and fall back to a default message when
 * empty.
 */
package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.pritelor.config.INFO;
import com.pritelor.core.util.Log;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.ApplicationAdapter;
import com.selbero.azimov.exceptions.FacebookLoginRequiredException;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.services.FacebookApi;
import com.selbero.azimov.util.ShareUtil;

import java.util.Collections;
import java.util.List;

/**
 * Tell a friend dialog. Lists all intents available
 *
 */
public class TellAFriendDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Filled in onCreate and handed to the list adapter in onViewCreated, so onCreate must run
     * first.
     */
    private List<ResolveInfo> resolveInfos;

    /**
     * Null or empty text is replaced by the tell_a_friend_default format filled with the app label
     * and the package name; any other text passes through unchanged.
     */
    private String withDefaultText(String text) {
        if (TextUtils.isEmpty(text)) {
            String appName = getString(getActivity().getApplicationInfo().labelRes);
            text = String.format(getString(R.string.tell_a_friend_default), appName, getActivity().getPackageName());
        }
        return text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        final PackageManager pm = getActivity().getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which
        // implicit starts require. Sorting by display name puts the list in alphabetical order.
        resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(pm));

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the plain dialog from DialogFragment and only sets its title; the content comes
        // from onCreateView.
        final Dialog res = super.onCreateDialog(savedInstanceState);
        res.setTitle(R.string.title_tell_a_friend);
        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_tell_a_friend, container);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on the adapter returning ResolveInfo items.
        final ResolveInfo info = (ResolveInfo) parent.getItemAtPosition(position);

        final String packageName = info.activityInfo.packageName;
        final ComponentName comp = new ComponentName(packageName, info.activityInfo.name);

        // A send intent aimed at the chosen component. Only Twitter and the generic branch use
        // it; the SMS branch builds its own.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // NEW_TASK and RESET_TASK_IF_NEEDED launch the target in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(comp);

        if ("com.twitter.android".equalsIgnoreCase(packageName)) {

            /**
             * Include text
             */
            final String twitterMessage = ShareUtil.expandPlaceholders(INFO.twitterShareText());
            intent.putExtra(Intent.EXTRA_TEXT, withDefaultText(twitterMessage));

            startActivity(intent);
        } else if ("com.facebook.katana".equalsIgnoreCase(packageName)) {
            // Facebook ignores the chosen component and shares through FacebookApi. If sharing
            // needs a login, it logs in and then retries once, but only when the login reports
            // true.
            try {
                FacebookApi.getInstance().shareApp();
            } catch (FacebookLoginRequiredException e) {
                FacebookApi.getInstance().login(getActivity(), new OnFinishListener() {
                    @Override
                    public void onFinish(Boolean result) {
                        if (result != null && result) {
                            try {
                                FacebookApi.getInstance().shareApp();
                            } catch (FacebookLoginRequiredException e) {
                                // Here this is the anonymous listener, so the log entry is tagged
                                // with it rather than with the fragment.
                                Log.logObjectWithThrowable(this, "Facebook login required", e);
                            }
                        }
                    }
                });
            }
        } else if (packageName.contains("com.android.mms")) {
            // Matches any package name that contains the mms package. It sends a fresh intent to
            // the default SMS app when one is set, and otherwise sends it as an implicit intent.
            String message = ShareUtil.expandPlaceholders(INFO.shareText());

            String defAppPackage = Telephony.Sms.getDefaultSmsPackage(getActivity());
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, withDefaultText(message));

            if (defAppPackage != null) {
                sharingIntent.setPackage(defAppPackage);
            }

            startActivity(sharingIntent);
        } else {
            /**
             * Include text
             */
            final String subject = ShareUtil.expandPlaceholders(INFO.shareSubject());
            intent.putExtra(Intent.EXTRA_TEXT, withDefaultText(ShareUtil.expandPlaceholders(INFO.shareText())));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);

            startActivity(intent);
        }
        // Reached after every branch, including Facebook before its login finishes, so the dialog
        // closes as soon as a choice is made.
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = (ListView) view.findViewById(R.id.lv_intent_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new ApplicationAdapter(resolveInfos, getActivity().getPackageManager()));
    }
}

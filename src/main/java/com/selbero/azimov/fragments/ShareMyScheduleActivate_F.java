/*
 * Shows the screen that invites the user to connect and share their schedule, then drives that
 * activation and reacts to its outcome. The connect button calls startActivation, which shows a
 * blocking progress dialog. It then either hands off to AttendeeApi's activation flow when there
 * is no sync account, or goes straight to checkShareStatus. An Otto login event also leads to
 * checkShareStatus, whose callback dismisses the dialog and, on success, runs showActivatedPrompt.
 * That method broadcasts the new status and offers a one-time dialog for posting the schedule. The
 * progressDialog field is shared by showProgress and hideProgress.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Dialogs.ProgressDialogFragment;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;

public class ShareMyScheduleActivate_F extends Azimov_F {

    /**
     * Created lazily by showProgress and reused on later taps; it stays null until the first show,
     * which is why hideProgress checks it.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Only the presence of this key matters: showActivatedPrompt writes 1 under it after showing
     * the dialog and skips the dialog whenever the key exists.
     */
    private String popupShownPrefKey = "pref_post_popup_shown";

    private static final String TAG = "ShareMyScheduleActivate_F";


    /**
     * Asks the share source to refresh the share status, then reports the result; called from
     * startActivation when an account already exists and from onAttendeeLogin.
     */
    private void checkShareStatus() {
    	Product.getInstance().getShareScheduleSource().updateShareStatus((success, error) -> {
			// Always hide the progress dialog once the status update returns
            hideProgress();

			// Both checks come after hideProgress, so the dialog is dismissed even when the
			// fragment has detached (null activity) or the source returns no answer (null
			// success).
			if(getActivity() == null || success == null) {
				return;
			}

            if(success) {
				showActivatedPrompt();
			} else if (!TextUtils.isEmpty(error)) {
								AlertUtil
									.newToastBuilder()
									.setText(error)
									.show();
            }
		});
	}

    /**
     * When NetworkUtil.isInternetRequired() returns false, this returns before any dialog is
     * shown.
     */
    private void startActivation() {
        if (!NetworkUtil.isInternetRequired()) {
            return;
        }

        showProgress();

        // Without a sync account the AttendeeApi activation flow takes over; declining or
        // cancelling it only dismisses the progress dialog.
        if (!AttendeeApi.getInstance().hasSyncAccount()) {
            AttendeeApi.getInstance().onActivationNeeded(getActivity(), new AttendeeApi.OnAttendeeActivatedListener() {
                // Does nothing, so the progress dialog stays up until a later hideProgress, such
                // as the one in checkShareStatus's callback.
                @Override
                public void onActivated(boolean created) {
                }

                @Override
                public void onDeclined() {
                    hideProgress();
                }

               @Override
               public void onCancel() {
                   hideProgress();
                }
            });
        } else {
          // If we already had a login account, just make sure the status is updated
          checkShareStatus();
        }
    }

    private void hideProgress() {
    	// Posted through Util.runOnMainThread so that callers such as the status callback can use
    	// it. dismissAllowingStateLoss does not throw if the fragment state has already been
    	// saved.
    	Util.runOnMainThread(() -> {
    	    if(progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }
		});
    }

    /**
     * The activity is read before posting to the main thread so the dialog builders use it. The
     * status-changed event is posted even when the prompt is disabled or has already been shown.
     */
    private void showActivatedPrompt() {
        Log.verbose(TAG, "onShareMyScheduleEnabled");
        final FragmentActivity activity = getActivity();

        Util.runOnMainThread(() -> {

			BusProvider.getBus().post(new IShareScheduleSource.OnShareMyScheduleStatusChanged(true));

			Prefs prefs = Prefs.getDefault();

			// Only show the prompt when it is enabled in the config.

			if (!CONFIG.shareScheduleShowPrompt()) {
				return;
			}

			// The prompt appears at most once, because the key is written right after show().
			if (!prefs.contains(popupShownPrefKey)) {
				final View dialogContent = View.inflate(Controller.getAppContext(), ShareMyScheduleResourceUtil.getProductResourceId("layout", "share_my_sched_activated_prompt"), null);
				final TextView title = (TextView) dialogContent.findViewById(R.id.tv_title);
				final String titleTxt = SEMANTICS.shareScheduleActivatedTitle();
				// An empty configured title keeps the text from the inflated layout.
				if(!TextUtils.isEmpty(titleTxt)) {
					title.setText(titleTxt);
				}

				// For both the title and the subtitle, a null colour from the theme lookup leaves
				// the layout's own colour in place.
				Theme.GetColor getColor = Theme.GetColor.of(activity);
				getColor.setDefaultRes(R.color.share_my_sched_activated_prompt_title);
				Integer color = getColor.asInteger();
				if (color != null) {
					title.setTextColor(color);
				}

				getColor = Theme.GetColor.of(activity);
				getColor.setDefaultRes(R.color.share_my_sched_activated_prompt_subtitle);
				color = getColor.asInteger();
				if (color != null) {
					TextView subtitle = (TextView) dialogContent.findViewById(R.id.tv_subtitle);
					subtitle.setTextColor(color);
				}

				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

				dialog.setView(dialogContent);

				// This is the 'Skip' button
				dialog.setPositiveButton(Controller.getAppContext().getString(R.string.skip), (dialog1, which) -> dialog1.dismiss());
				// This button shares the schedule. The dialog is dismissed right away, and the
				// result arrives later through the callback as a success or failure toast; a null
				// result shows nothing.
				dialog.setNegativeButton(SEMANTICS.shareScheduleActivatedPost(), (dialogInterface, i) -> {
					OnFinishListener callback = (success) -> {
						if (success == null) {
							return;
						}
						if (success) {
							AlertUtil
								.newToastBuilder()
								.setText(R.string.share_my_sched_post_success)
								.show();
						} else {
							AlertUtil
								.newToastBuilder()
								.setText(R.string.share_my_sched_post_fail)
								.show();
						}
					};
					Product.getInstance().getShareScheduleSource().shareScheduleWithCallback(activity, callback);
					dialogInterface.dismiss();
				});

				dialog.create();
				dialog.show();

				// Update Pref to not show the prompt again
				prefs.putInt(popupShownPrefKey, 1);
            }
		});
    }

    /**
     * Not cancelable, so the user cannot dismiss it while the backend call runs. requireActivity
     * throws if the fragment is not attached.
     */
    private void showProgress() {
        // We want to show the progress dialog until the backend call ends
        if(progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
            progressDialog.setCancelable(false);
        }

        FragmentManager ft = requireActivity().getSupportFragmentManager();
        progressDialog.show(ft, "loading_dialog");
    }

    /**
     * Each login event re-runs the status check. This matters after the activation flow, because
     * onActivated itself does nothing.
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin loginEvent) {
        checkShareStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is looked up by name. A result of 0 yields a blank View with no button wired
        // up.
        int layoutId = ShareMyScheduleResourceUtil.getProductResourceId("layout", "fragment_share_my_sched_activate");

        if (layoutId == 0) {
            return new View(container.getContext());
        }

        View layout = inflater.inflate(layoutId, container, false);

        // The same share URL is passed to the title, subtitle and button text builders.
        String shareUrl = Product.getInstance().getShareScheduleSource().getShareUrl();

        TextView title = layout.findViewById(R.id.title);
        String titleText = SEMANTICS.shareScheduleConnectText(shareUrl);
        title.setText(titleText);

        TextView subtitle = layout.findViewById(R.id.subtitle);
        String subtitleText = SEMANTICS.shareScheduleSeeWhosHereText(shareUrl);
        subtitle.setText(subtitleText);

        // The button id is resolved by name. When it is absent there is no control that starts
        // activation.
        int btnSourceId = Reflect.getIdentifier("id", "connect");
        if(btnSourceId != 0) {
            Button t = (Button)layout.findViewById(btnSourceId);
            String buttonTitle = SEMANTICS.shareScheduleConnectButtonTitle(shareUrl);
            t.setText(buttonTitle);
            t.setOnClickListener((View view) -> {
                startActivation();
            });
        }

        return layout;
    }

    /**
     * Otto only delivers events to registered objects, and onAttendeeLogin depends on that
     * registration.
     */
    @Override
    public boolean shouldRegisterOnResume() {
        return true;
    }
}

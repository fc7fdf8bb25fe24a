/*
 * Asks the user to rate the app. Confirming logs a Rate this App analytics event tagged with the
 * app code, opens the store page through Util.openMarketPage, then records market_opened as true
 * in the default preferences; cancelling only closes the dialog.
 */
package com.selbero.azimov.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.Util;

public class RatingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured once, so the click listener uses the same activity for the event, the market
        // page and its label.
        final Activity activity = getActivity();
        return new AlertDialog.Builder(activity)
                .setMessage(SEMANTICS.rateThisAppQuestion())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // issue an app related event
                        Product.getInstance().getAnalyticsManager().trackEvent(new GenericAnalyticEvent(
                                Model.getAppCode(activity),
                                "Rate this App",
                                ""));

                        // The label passed along is the rate_this_app string with an ellipsis
                        // appended.
                        Util.openMarketPage(
                                activity,
                                activity.getString(R.string.rate_this_app) + "..."
                        );
                        // store market opened
                        Prefs.getDefault().putBoolean("market_opened", true);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

/*
 * Shows and hides the activity's indeterminate progress spinner through static calls, which are
 * routed to the most recently constructed instance. nextProgressToken raises a shared counter and
 * shows the spinner. hideProgressForToken hides it only when the given token is still the latest
 * one, or when the counter has reached Integer.MAX_VALUE.
 */
package com.selbero.azimov.controllers;

import android.app.Activity;

import com.selbero.azimov.interfaces.ActionBarProgressController;
import com.selbero.azimov.util.Log;

public class ActionBarProgressControllerImpl implements ActionBarProgressController {
 
    /**
     * Last token handed out, shared by every instance and never reset, so the first token is 1.
     */
    private static int tokenCounter;

    private Activity activity;
    /**
     * Set by each constructor call, so the newest controller receives all static calls; while it
     * is null, nothing is shown or hidden.
     */
    private static ActionBarProgressControllerImpl instance;
    private int progressToken;

    public ActionBarProgressControllerImpl(Activity activity) {
        this.activity = activity;
        instance = this;
    }

    /**
     * The token is ignored here; the spinner is hidden whichever token asked.
     */
    private static void dismissProgress(int token) {
        instance.hideProgress();
    }

    private void showProgress(int token) {
        progressToken = token;        
        activity.setProgressBarIndeterminateVisibility(true);
    }

    public static void hideProgressForToken(int token) {
        if (instance != null) {
            // Check if a newer token was issued after this one
            if (tokenCounter > token) {
                if (tokenCounter == Integer.MAX_VALUE) {
                    dismissProgress(token);
                } else {
                    // Token is outdated, nothing to dismiss
                    Log.verbose("ActionBarProgressController", "Cheating of the token system will not be tolerated");
                }
            } else {
                // dismiss right away
                dismissProgress(token);
            }
        }
    }

    /**
     * The counter rises even with no instance. Example: the third call returns 3, so a later
     * hideProgressForToken(2) leaves the spinner visible while hideProgressForToken(3) hides it.
     */
    public static int nextProgressToken() {
        int nextToken = ++tokenCounter;
        if (instance != null) {
            instance.showProgress(nextToken);
        }
        return nextToken;
    }
    
    
    private void hideProgress() {
        activity.setProgressBarIndeterminateVisibility(false);        
    }

}

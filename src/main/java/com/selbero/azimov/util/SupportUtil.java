/*
 * Returns the support LoaderManager for an activity, which must be a FragmentActivity or the cast
 * throws.
 */
package com.selbero.azimov.util;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

public class SupportUtil {
	public static LoaderManager getLoaderManager(Activity activity) {
		FragmentActivity fragmentActivity = (FragmentActivity) activity;
		return fragmentActivity.getSupportLoaderManager();
	}
}

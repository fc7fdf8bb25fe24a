package com.prisaza.dm.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {
	public static final String TAG = "sdk::PermissionUtils";
	public static final String PREFS_FILE_NAME = "preference_permission";
	public static final String PREFS_FIRST_TIME_KEY = "is_app_launched_first_time";

	public static final int REQUEST_CODE_WRITE_EXTERAL_STORAGE = 628;

	public static final int REQUEST_CODE_ACCESS_LOCATION = 489;
	public static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 490;

	public static final String[] WRITE_EXTERNAL_STORAGE = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	public interface PermissionAskListener {

		/*
         * Callback to ask permission
         * */
		void onPermissionRequest();

		/*
         * Callback on permission denied
         * */
		void onPermissionPreviouslyDenied();

		/*
         * Callback on permission "Never show again" checked and denied
         * */
		void onPermissionDisabled();

		/*
         * Callback on permission granted
         * */
		void onPermissionGranted();

	}

	/*
	 * Check if version is marshmallow and above.
	 * Used inside code to dynamically impose rules of thumb
	 * only on devices >= Android M
	 * */
	public static boolean isRuntimePermissionRequired() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean isWriteExternalStoragePermissionGranted(Context context) {
		return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
				context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static void checkWriteExternalStoragePermission(Activity activity) {
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERAL_STORAGE);
	}

	public static boolean isAccessLocationPermissionGranted(Context context) {
		return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public static boolean isAccessLocationCoarsePermissionGranted(Context context) {
		return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	public static void checkAccessLocationPermission(Activity activity) {
		String[] locationPermission = {Manifest.permission.ACCESS_FINE_LOCATION};
		ActivityCompat.requestPermissions(activity, locationPermission, REQUEST_CODE_ACCESS_LOCATION);
	}

	public static void checkAccessLocationCoarsePermission(Activity activity) {
		String[] locationPermission = {Manifest.permission.ACCESS_COARSE_LOCATION};
		ActivityCompat.requestPermissions(activity, locationPermission, REQUEST_CODE_ACCESS_COARSE_LOCATION);
	}

	public static void checkPermission(Activity activity, String permission, PermissionAskListener listener) {

		/*If permission is not granted
         * */
		if (isRuntimePermissionRequired() && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
			/*If permission denied previously*/
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				listener.onPermissionPreviouslyDenied();
			} else {
				/* Triggers if
                 * 1) Very first time ask for permission
                 * 2) Permission denied and "Never show again" is checked
                 * This is the only way you can tell if you are asking for the first time
                 * or the user preferred not to be asked again
                 * */
				if (isFirstTimeAsking(activity, permission)) {
					setApplicationLaunchedFirstTime(activity);
					setFirstTimeAsking(activity, permission);
					listener.onPermissionRequest();
				} else {
					listener.onPermissionDisabled();
				}
			}
		} else {
			/*
            * Permission already granted.
            * Call permission granted
            * */
			listener.onPermissionGranted();
		}
	}

	private static boolean isFirstTimeAsking(Activity activity, String permission) {
		SharedPreferences preferences = activity.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(PREFS_FIRST_TIME_KEY + "_" + permission, true);
	}

	private static void setFirstTimeAsking(Activity activity, String permission) {
		SharedPreferences preferences = activity.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(PREFS_FIRST_TIME_KEY + "_" + permission, false).apply();
	}

	public static boolean getApplicationLaunchedFirstTime(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(PREFS_FIRST_TIME_KEY, true);
	}

	public static void setApplicationLaunchedFirstTime(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFS_FIRST_TIME_KEY, false);
		editor.apply();
	}
}

/*
 * Runs the runtime permission flow. ask checks what is held and then runs the granted action,
 * shows the rationale, or sends a request. The request overloads pass the array to ActivityCompat,
 * and areGranted reads the results that come back. hasPermissionInManifest checks the permissions
 * the package declares.
 */
package com.dorralio.livesafesdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

import rx.functions.Action0;

/**
 * Runtime permission requests. The answer to a request comes back through the activity's
 * onRequestPermissionsResult with the same request code.
 */
public final class Permissions {
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    public static void ask(Activity activity, String permission, int requestCode, Action0 onShowRationale, Action0 onGranted) {
        // The single-permission forms wrap the permission in a one-element array and call the
        // array forms.
        ask(activity, new String[]{permission}, requestCode, onShowRationale, onGranted);
    }

    /**
     * Runs onGranted when every permission is held; else runs onShowRationale when the user
     * declined one before; else requests them.
     */
    public static void ask(Activity activity, String[] permissions, int requestCode, Action0 onShowRationale, Action0 onGranted) {
        boolean granted = true;
        boolean showRationale = false;
        // Only missing permissions are checked for a rationale, and showRationale is ORed, so one
        // permission that needs a rationale is enough to show it instead of requesting.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        // All permissions held wins first, then the rationale, then a request. An empty array
        // counts as granted because the loop never clears granted.
        if (granted) {
            onGranted.call();
        } else if (showRationale) {
            onShowRationale.call();
        } else {
            // On a first request, or after the user chose not to be asked again, no rationale is
            // due, so this branch requests.
            request(activity, permissions, requestCode);
        }
    }

    public static void request(Activity activity, String permission, int requestCode) {
        request(activity, new String[]{permission}, requestCode);
    }

    public static void request(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True when there is at least one result and all of them are grants.
     */
    public static boolean areGranted(int[] grantResults) {
        // Null or empty results are treated as a denial, so an interrupted request never counts as
        // granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissionInManifest(Context context, String permission) {
        try {
            // GET_PERMISSIONS fills requestedPermissions, which can be null when none are
            // declared. That case and a missing package both give false.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

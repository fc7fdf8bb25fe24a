package com.selbero.azimov.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.dialogs.AlertDialogFragment;
import com.selbero.azimov.dialogs.PermissionDialogFragment;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.view.DangerousPermissionRequestView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A helper class to work with dangerous Android permissions
 */
public class DangerousPermissionHelper {

    /**
     * Permission result types
     */
    public enum PermissionResult {
        /**
         * PARTIAL_GRANTED means the granted set equals exactly the set the caller named. DENIED
         * covers every other mix, including none granted.
         */
        ALL_GRANTED, PARTIAL_GRANTED, DENIED
    }

    /**
     * Order matters: grant result arrays are matched to this array by index in checkResults and
     * collectDeniedPermissions.
     */
    private final String[] permissions;

    public DangerousPermissionHelper(String... permissions) {
        this.permissions = permissions;
    }

    /**
     * With a single argument Java picks this constructor over the varargs one. Both end up with a
     * one-element array.
     */
    public DangerousPermissionHelper(String permission) {
        this.permissions = new String[]{permission};
    }

    /**
     * Requests the permission for the calling activity
     */
    public Observable<Boolean> requestWithRationale(Activity activity, String rationaleMessage) {
        RxPermissions rxPermissions = new RxPermissions(activity);

        // When a rationale is due, the dialog must be accepted first. A cancel emits false, the
        // filter drops it, and the chain completes without emitting and without requesting.
        return rxPermissions.shouldShowRequestPermissionRationale(activity, permissions)
                .flatMap(rationaleShown -> {
                    if (rationaleShown) {
                        return createRationaleObservable(activity, rationaleMessage);
                    } else {
                        return Observable.just(true);
                    }
                })
                .filter(proceed -> proceed)
                .flatMap(proceed -> rxPermissions.request(permissions))
                .map(all -> {
                    if (!all) {
                        showAllRationale(activity);
                    }
                    return all;
                });
    }


    /**
     * Check if all permissions are granted
     *
     * @return all granted
     */
    public boolean arePermissionsGranted() {
        // Starts true, so a helper with no permissions counts as all granted.
        boolean result = true;
        for (String perm : permissions) {
            result &= ContextCompat.checkSelfPermission(Controller.getAppContext(), perm) == PackageManager.PERMISSION_GRANTED;
        }

        return result;
    }

    /**
     * The argument is the set expected in a partial grant, while this.permissions is what gets
     * checked. Example: the helper has CAMERA and RECORD_AUDIO and only CAMERA is granted.
     * checkPermissions(CAMERA) gives PARTIAL_GRANTED, and checkPermissions(RECORD_AUDIO) gives
     * DENIED.
     */
    public PermissionResult checkPermissions(String... permissions) {
        Set<String> successfullyGrantedPermissions = new HashSet<>();
        Set<String> permissionsSet = new HashSet<>(Arrays.asList(permissions));

        boolean allPermissionsGranted = true;
        for (String perm : this.permissions) {
            boolean isGranted = ContextCompat.checkSelfPermission(Controller.getAppContext(), perm) == PackageManager.PERMISSION_GRANTED;
            if (isGranted) {
                successfullyGrantedPermissions.add(perm);
            }
            allPermissionsGranted &= isGranted;
        }

        if (allPermissionsGranted) {
            return PermissionResult.ALL_GRANTED;
        } else if (successfullyGrantedPermissions.equals(permissionsSet)) {
            return PermissionResult.PARTIAL_GRANTED;
        }

        return PermissionResult.DENIED;
    }

    /**
     * Request the permissions and show a rationale in case it is required
     *
     * @param message     The rationale message
     * @param activity    the activity
     * @param requestCode the request code
     */
    public void requestPermissionsFromActivity(String message, FragmentActivity activity, int requestCode) {

        // The rationale is shown only if every permission asks for one. If any does not, the
        // system request runs directly.
        boolean showRationale = true;
        for (String perm : this.permissions) {
            showRationale &= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }

        if (showRationale) {
            showRationale(message, activity, requestCode);
        } else {
            requestActivityPermissions(activity, requestCode);
        }
    }


    /**
     * Request permissions with message, show an explanation in case where rationale will be provided
     *
     * @param message     the message resource
     * @param fragment    the fragment
     * @param requestCode the request code
     */
    public void requestPermissionsWithMessage(int message, Fragment fragment, int requestCode) {
        // message is a string resource id, resolved against the app context.
        Context context = Controller.getAppContext();
        String messageStr = context.getString(message);

        requestPermissionsFromFragment(messageStr, fragment, requestCode);
    }

    /**
     * Request the permissions and show a rationale in case it is required
     *
     * @param message     The rationale message
     * @param fragment    The fragment
     * @param requestCode The request code
     */
    public void requestPermissionsFromFragment(String message, Fragment fragment, int requestCode) {

        // requireActivity throws if the fragment is not attached, so call this only while it is.
        boolean showRationale = true;
        for (String perm : this.permissions) {
            showRationale &= ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), perm);
        }

        if (showRationale) {
            showRationaleFragment(message, fragment, requestCode);
        } else {
            requestFragmentPermissions(fragment, requestCode);
        }

    }

    /**
     * Show the rationale message/dialog
     *
     * @param message     the message
     * @param activity    the activity
     * @param requestCode the request code
     */
    private void showRationale(String message, FragmentActivity activity, int requestCode) {

        AlertDialogFragment.ArgsBuilder builder = new AlertDialogFragment.ArgsBuilder();
        builder.setMessage(message);
        builder.setPositiveLabel(android.R.string.ok);
        builder.setNegativeLabel(R.string.dangerous_permission_dismiss);
        Bundle args = builder.build();

        PermissionDialogFragment df = new PermissionDialogFragment();
        // The dialog gets the permission list under args_permissions. The null target only carries
        // the request code.
        args.putStringArray("args_permissions", this.permissions);
        df.setArguments(args);
        df.setTargetFragment(null, requestCode);
        df.show(activity.getSupportFragmentManager(), null);

    }

    /**
     * Show a rationale in the form of a fragment sheet
     *
     * @param message     Message
     * @param fragment    then fragment
     * @param requestCode the request code
     */
    private void showRationaleFragment(String message, Fragment fragment, int requestCode) {
        RelativeLayout view = ViewUtil.findBottomAlertHolder(fragment.getView());
        DangerousPermissionRequestView dpview = DangerousPermissionRequestView
                .createTagged(view, message, fragment.getActivity(), requestCode);
        dpview.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The system request runs only after the user taps the sheet's action.
                requestFragmentPermissions(fragment, requestCode);
            }
        });
        // If the sheet was not shown, the dialog is used instead, so a rationale is always
        // presented.
        boolean created = dpview.slideIn();
        if (!created) {
            showRationale(message, fragment.requireActivity(), requestCode);
        }
    }

    /**
     * Request fragment permissions
     *
     * @param fragment    the fragment
     * @param requestCode the request code
     */
    private void requestFragmentPermissions(Fragment fragment, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * Request the permissons in an Activity
     *
     * @param activity    the activity
     * @param requestCode request code
     */
    private void requestActivityPermissions(FragmentActivity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Check if all the permissions were granted
     *
     * @param grantResults the grant rsult
     * @return all granted
     */
    public boolean allGranted(int[] grantResults) {
        // An empty array, as delivered for an interrupted request, counts as not granted.
        boolean granted = grantResults.length > 0;
        for (int g : grantResults) {
            granted &= g == PackageManager.PERMISSION_GRANTED;
        }

        return granted;
    }

    /**
     * Check results with per-permission granularity.
     * Returns ALL_GRANTED if all requested permissions are granted,
     * PARTIAL_GRANTED if the granted permissions are exactly the given ones,
     * DENIED otherwise
     *
     * @param grantResults         the grant results array
     * @param requestedPermissions the permissions being checked
     * @return permission result status
     */
    public PermissionResult checkResults(int[] grantResults, String... requestedPermissions) {

        // grantResults[i] is read as the result for this.permissions[i], not for
        // requestedPermissions. Example: the helper has {FINE_LOCATION, CAMERA}, the results are
        // {GRANTED, DENIED}, and the caller asks for FINE_LOCATION. The result is PARTIAL_GRANTED.
        boolean allPermissionsGranted = grantResults.length > 0;
        Set<String> successfullyGrantedPermissions = new HashSet<>();
        Set<String> permissionsSet = new HashSet<>(Arrays.asList(requestedPermissions));
        for (int i = 0; i < grantResults.length; i++) {
            boolean isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (isGranted) {
                successfullyGrantedPermissions.add(permissions[i]);
            }
            allPermissionsGranted &= isGranted;
        }

        if (allPermissionsGranted) {
            return PermissionResult.ALL_GRANTED;
        } else if (successfullyGrantedPermissions.equals(permissionsSet)) {
            return PermissionResult.PARTIAL_GRANTED;
        } else {
            return PermissionResult.DENIED;
        }
    }

    /**
     * Handles all permissions were granted or not fromm an Activity
     *
     * @param grantResults the grant results
     * @param activity     the activity
     */
    public void handleResult(int[] grantResults, Activity activity) {
        // Only permissions with PERMISSION_DENIED are named. If none was denied, nothing is shown.
        showSettingsDialog(activity, getPermissionLabels(Controller.getAppContext(), collectDeniedPermissions(grantResults)));
    }

    /**
     * Shows the rationale that all permissions need to be granted
     *
     * @param activity the activity
     */
    @Deprecated
    public void showAllRationale(Activity activity) {
        showSettingsDialog(activity, getPermissionLabels(Controller.getAppContext(), Arrays.asList(permissions)));
    }

    /**
     * Returns only the denied permissions from a grant results array.
     * Each entry in grantResults corresponds to the permission at the same index in the permissions array.
     *
     * @param grantResults the array
     * @return a list of denied permissions
     */
    private List<String> collectDeniedPermissions(int[] grantResults) {
        List<String> denied = new ArrayList<>();
        // Index i pairs grantResults with this.permissions, so both must come from the same
        // request.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                denied.add(permissions[i]);
            }
        }
        return denied;
    }

    /**
     * Returns human-readable labels for a list of android permissions
     *
     * @param context    the context
     * @param deniedList the list of denied permissions
     * @return a set of human-readable permission labels
     */
    private Set<String> getPermissionLabels(Context context, List<String> deniedList) {
        // A set, so permissions of one group yield one label. Fine and coarse location together
        // give the location label once.
        Set<String> resultList = new HashSet<>();

        for (String permission : deniedList) {
            // we have a limited set of permissions we know, the default will be the system pemission
            switch (permission) {
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                    resultList.add(context.getString(R.string.permissions_location));
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    resultList.add(context.getString(R.string.permissions_storage));
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    resultList.add(context.getString(R.string.permissions_audio));
                    break;
                case Manifest.permission.CAMERA:
                    resultList.add(context.getString(R.string.permissions_camera));
                    break;
                case Manifest.permission.WRITE_CALENDAR:
                case Manifest.permission.READ_CALENDAR:
                    resultList.add(context.getString(R.string.permissions_calendar));
                    break;
                default:
                    resultList.add(context.getString(R.string.permissions_system));
                    break;
            }
        }

        return resultList;
    }


    /**
     * Shows the settings dialog
     */
    private void showSettingsDialog(Activity activity, Set<String> deniedList) {

        // Nothing to report, so no snackbar or toast.
        if (deniedList.isEmpty()) {
            return;
        }

        String permissionsLabel = TextUtils.join(", ", deniedList);
        Context context = Controller.getAppContext();
        // The quantity is the number of distinct labels, so the plural form matches the joined
        // list.
        String message = context.getResources().getQuantityString(R.plurals.permissions_allow, deniedList.size(),
                permissionsLabel);

        // Without an activity, a plain toast is shown instead, with no settings action.
        if (activity != null) {
            IActionableAlertBuilder snackbar = AlertUtil.newSnackbarBuilder(activity);
            // If no snackbar builder is returned, nothing is shown.
            if (snackbar != null) {
                snackbar.setAction(R.string.permissions_settings, v -> {

                    // Opens this app's details page in the system settings.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + activity.getPackageName()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivityForResult(intent, 168);

                });
                snackbar.setActionableText(message);
                snackbar.show();
            }
        } else {
            AlertUtil.newToastBuilder().setText(message).show();
        }

    }

    /**
     * Creates a Rxjava Observable for opt in dialog
     * emits (true) = continue and (false) = cancel
     */
    private Observable<Boolean> createRationaleObservable(Context context, String rationaleMessage) {
        // A button tap also dismisses the dialog, so the dismiss listener fires too. Its later
        // onNext is ignored after onComplete, so the first choice wins. The dialog is built on the
        // main thread.
        return Observable.<Boolean>create(emitter -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(rationaleMessage);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                emitter.onNext(true);
                emitter.onComplete();
            });
            builder.setNegativeButton(R.string.dangerous_permission_dismiss, (dialog, which) -> {
                emitter.onNext(false);
                emitter.onComplete();
            });
            // a dismissed dialog counts as cancel
            builder.setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {
                emitter.onNext(false);
                emitter.onComplete();
            });
            builder.create().show();
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

}

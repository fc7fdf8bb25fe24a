/*
 * Variant of the alert dialog whose positive button requests the runtime permissions listed under
 * args_permissions, using the target request code, on the target fragment if one is set and
 * otherwise on the activity. It hides the warning icon. The negative button still posts its
 * AlertClicked event, but the positive one posts none.
 */
package com.selbero.azimov.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class PermissionDialogFragment extends AlertDialogFragment {

    private String[] permissions = new String[]{};

    @Override
    protected DialogInterface.OnClickListener positiveListener() {
        return (dialog, which) -> {

            if (permissions.length > 0) {
                final Fragment targetFragment = getTargetFragment();
                if (targetFragment != null) {
                    targetFragment.requestPermissions(permissions, getTargetRequestCode());
                } else {
                    requireActivity().requestPermissions(permissions, getTargetRequestCode());
                }
            }
        };
    }

    @Override
    protected boolean shouldShowIcon() {
        return false;
    }

    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        this.permissions = bundle.getStringArray("args_permissions");
    }
}

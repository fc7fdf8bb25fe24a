package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Profile;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovButton;

/**
 * An image upload dialog
 *
 */
public class ChangeProfileImageDialogFragment
    extends DialogFragment
{

    // Cached data
    private Button cameraButton;

    // Set the title of the dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Title applies only when this fragment is shown as a dialog; the dialog comes from the
        // base class first.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setTitle(SEMANTICS.attendeeUploadImageAlertTitle());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Load the layout
        return inflater.inflate(R.layout.fragment_profile_imageupload, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Fields
        final String sourceList = CONFIG.changePhotoSources();
        // This flag only controls the camera and gallery buttons; remove and extra import sources
        // ignore it.
        final boolean isProfileAllowed = CONFIG.attendeeAllowProfileUpload();

        // Check for a current profile photo
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // Profile must be non-null; a picture counts as set if either the URL or the local path is
        // non-empty.
        Profile profile = attendeeApi.getProfile();

        // Check whether a profile photo is set
        final boolean hasPicture = !TextUtils.isEmpty(profile.getPhotoUrl()) || !TextUtils.isEmpty(profile.getPhotoPath());

        // Register the click handlers
        LinearLayout buttons = (LinearLayout) view.findViewById(R.id.buttons);
        Button remove = (Button) view.findViewById(R.id.remove);
        remove.setTextColor(Theme.getColor(getContext(), R.color.my_profile_imageupload_textColor));
        // The target tells actions apart only by result code: 734 for removal, 644 for camera,
        // 24525 for gallery, 9453 for an import source; the target must match these values.
        remove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Deliver the removal result
                deliverResult(734, null);
            }
        });

        cameraButton = (Button) view.findViewById(R.id.camera);
        cameraButton.setTextColor(Theme.getColor(getContext(), R.color.my_profile_imageupload_textColor));
        // This forces the camera button visible, but the visibility set at the end of
        // onViewCreated overrides it, so that call must stay last.
        setupCameraButton();

        Button gallery = (Button) view.findViewById(R.id.gallery);
        gallery.setTextColor(Theme.getColor(getContext(), R.color.my_profile_imageupload_textColor));
        gallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Deliver the gallery result
                deliverResult(24525, null);
            }
        });

        // Allows for importing photos from other sources.
        if (!TextUtils.isEmpty(sourceList))
        {
            // Cycles through available import sources and adds them to the view.
            String[] sources = sourceList.split(",");
            // Entries are trimmed, so "a, b" yields sources "a" and "b"; an entry with no
            // non-empty label string gets no button.
            for (String sourceEntry : sources)
            {
                // Creates a button for the source and removes surrounding whitespace
                final String source = sourceEntry.trim();
                AzimovButton sourceButton = new AzimovButton(getActivity(), null, R.attr.buttonBarButtonStyle);
                sourceButton.setTextColor(Theme.getColor(getContext(), R.color.my_profile_imageupload_textColor));

                // The label is looked up by name, e.g. source "x" reads "change_photo_import_x".
                String nativeEntry = Reflect.getString("change_photo_import_" + source);

                if (Util.isNotEmpty(nativeEntry))
                {
                    // Add the text
                    sourceButton.setText(nativeEntry);

                    // Click handler
                    sourceButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent();
                            // The source name travels in the intent's type field for the target to
                            // read.
                            intent.setType(source);
                            deliverResult(9453, intent);
                        }
                    });

                    // Set gravity and layout params then add the button to the View
                    sourceButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    // Inserted at index 2, so each later source lands above the earlier ones; the
                    // layout must already hold at least two children or addView throws.
                    buttons.addView(sourceButton, 2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        // Only show the remove option if the attendee has an existing custom
        // photo
        remove.setVisibility((hasPicture ? View.VISIBLE : View.GONE));

        // Hide/show buttons based on if profile images allowed
        cameraButton.setVisibility(isProfileAllowed ? View.VISIBLE : View.GONE);
        // Import source buttons stay visible even when profile upload is disabled.
        gallery.setVisibility(isProfileAllowed ? View.VISIBLE : View.GONE);

    }

    private void setupCameraButton()
    {
        cameraButton.setVisibility(View.VISIBLE);
        cameraButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Deliver the camera result
                deliverResult(644, null);
            }
        });
    }

    /**
     * Deliver the result to the target fragment result method
     *
     * @param actionResult the result flag
     * @param data         the intent data
     */
    private void deliverResult(int actionResult, Intent data)
    {
        // Notify the target fragment
        Fragment target = getTargetFragment();

        // With no target the result is dropped, but the dialog is still dismissed.
        if (target != null)
        {
            // The request code goes back so the target can tell this dialog's results from other
            // results.
            target.onActivityResult(getTargetRequestCode(), actionResult, data);
        }

        // Close the fragment
        dismiss();
    }
}

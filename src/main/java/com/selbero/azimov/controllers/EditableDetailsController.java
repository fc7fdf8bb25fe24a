package com.selbero.azimov.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.R;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.factories.EditableDetailsSectionFactory;
import com.selbero.azimov.fragments.DetailsView_Fragment;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.pojo.sections.EditableSection;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A controller that adds save and cancel actions to the menu
 */
public class EditableDetailsController extends DetailsControllerImpl {

    /**
     * Default constructor
     *
     * @param view the details view
     * @param screenComponent the detail screen component
     */
    public EditableDetailsController(DetailsView view, DetailScreenComponent screenComponent) {
        super(view, screenComponent);
    }

    /**
     * Collect the values of all {@link EditableSection}s, mirror them to the sync store
     * and submit them, or close the screen when there is nothing to submit
     */
    private void commitEdits() {
        // Later sections overwrite earlier ones on a repeated key. The header values are added
        // after all sections, so they win on a shared key.
        Map<String, String> values = new HashMap<>();

        // check section by section
        for (DetailsSection section : sections) {
            if (!(section instanceof EditableSection)) {
                continue;
            }

            EditableSection editableSection = (EditableSection) section;
            Map<String, String> sectionValues = (Map<String, String>) editableSection.getValues();
            values.putAll(sectionValues);

            // also mirror to user data cache
            Set<String> serials = sectionValues.keySet();
            for (String serial : serials) {
                String value = sectionValues.get(serial);
                Sync.setUserData(serial, value);
            }
        }

        // include the header
        if (headerSection instanceof EditableSection) {
            EditableSection editableSection = (EditableSection) headerSection;
            values.putAll(editableSection.getValues());
        }

        // no modified field values, exit
        if (values.isEmpty()) {
            // Nothing to submit, so the screen is left just as on cancel, without any request.
            closeScreen();
            return;
        }

        // we have at least 1 editable field, submit update
        submitAttendee(values);
    }

    /**
     * Add the cancel menu item
     *
     * @param menu the menu to add the item on
     */
    protected void addCancelMenuItem(Menu menu) {
        MenuItem cancel = menu.add(R.string.cancel);
        cancel.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        cancel.setOnMenuItemClickListener(menuItem -> {
            // Cancel asks for confirmation first. The negative button has no listener, so
            // answering no only closes the dialog and keeps the edits.
            new AlertDialog.Builder(getHostActivity()).setTitle(R.string.cancel)
                    .setMessage(R.string.cancel_edit_confirm).setPositiveButton(android.R.string.yes, new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    discardEdits();
                                }
                            }).setNegativeButton(android.R.string.no, null).create().show();
            return true;
        });
    }

    /**
     * Add the save menu item for the given menu
     *
     * @param menu the menu to add the item on
     */
    protected void addSaveMenuItem(Menu menu) {
        MenuItem save = menu.add(R.string.save);
        save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // Hides the keyboard, flags DetailsView_Fragment for a section refresh, then commits. The
        // flag stays set even if the submit later fails, and returning true consumes the click.
        save.setOnMenuItemClickListener(menuItem -> {
            // hide the keyboard
            Util.hideKeyboardFromWindow(view.getActivity(), view.getWindowToken());

            // flag the details view for a section refresh
            DetailsView_Fragment.pendingSectionRefresh = true;

            // commit
            commitEdits();

            // success
            return true;
        });
    }

    @Override
    protected DetailsSectionFactory createSectionFactory() {
        return new EditableDetailsSectionFactory(dataObject, view, screenComponent);
    }

    /**
     * Discard the edits and leave the screen
     */
    protected void discardEdits() {
        // user canceled, simply exit
        closeScreen();
    }

    /**
     * Leave the screen: pop the back stack, or finish the activity when it is empty
     */
    protected void closeScreen() {
        // exit now
        FragmentManager manager = getHostActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() == 0) {
            getHostActivity().finish();
        } else {
            manager.popBackStack();
        }
    }

    /**
     * Submit the given values to the attendee profile, used only for editable detail views
     *
     * @param values the values to submit
     */
    protected void submitAttendee(Map<String, String> values) {
        // The dialog cannot be cancelled, so it goes away only through the dismiss in onFinish.
        final DialogFragment dialogFragment = DialogController.showBlankProgressDialog();
        dialogFragment.setCancelable(false);

        // update
        AttendeeApi.getInstance().updateProfile(values, null, new OnFinishListener() {
            @Override
            public void onFinish(final Boolean success) {
                // run on main
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // onFinish is not assumed to run on the main thread, so the dismissal is
                        // posted there.
                        dialogFragment.dismiss();
                    }
                });

                // response
                if (success) {
                    // On success the screen is left. On failure it stays open with the edits
                    // intact and a toast is shown.
                    closeScreen();
                } else {
                    // error
                    AlertUtil.newToastBuilder().setText(R.string.attendee_saving_failed).show();
                }
            }
        });
    }

    @Override
    public void setupMenu(Menu menu) {
        // Clearing first leaves only cancel and save, in that order, whatever the menu held
        // before.
        menu.clear();
        addCancelMenuItem(menu);
        addSaveMenuItem(menu);
    }
}

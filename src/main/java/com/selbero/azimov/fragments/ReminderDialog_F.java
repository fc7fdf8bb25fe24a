/*
 * Shows a dialog with two sections: reminder choices for one meeting or event, then a choice to
 * add it to or remove it from the device calendar. restoreState loads the AgendaObj from the
 * fragment arguments and builds one MergeAdapter from a section header, the reminder row adapter,
 * the calendar rows and a spacer. Each choice opens an AlertDialog that asks whether to apply it
 * to this object only or to all objects. The change goes through AgendaUtil, the rows are redrawn
 * from the shared fields, and the result is posted on the bus. Calendar actions need both calendar
 * permissions, which are requested from the fragment first.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.OnAgendaObjCalendarChanged;
import com.selbero.azimov.pojo.OnAgendaObjReminderChanged;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ReminderDialog_F extends AzimovListDialog_F {
    /**
     * The reminder value of this object, in minutes as returned by getReminderMinutes(). The
     * adapter compares each entry of reminderValues against it to choose which row gets the
     * regular checkmark.
     */
    public int selectedReminder;
    protected View noCalendarRow;
    protected View addCalendarRow;
    protected View calendarLinkRow;
    protected View dividerView;
    /**
     * True when this object is in the calendar. It is read at build time and then reassigned in
     * each calendar callback before updateCalendarViews runs, because that method draws the rows
     * from this field.
     */
    protected boolean addedToCalendar;
    /**
     * Index-aligned with reminderValues: the label at position p describes the value at p, and
     * both showReminderDialog and setReminder index by the same row position.
     */
    protected String[] reminderLabels;
    protected int[] reminderValues;
    public AgendaObj agendaObj;
    /**
     * The reminder value that was last applied to all objects. It is compared to each row value to
     * choose the row that shows the apply-all checkmark.
     */
    protected int applyAllReminder;

    /**
     * One helper for each calendar permission, so a missing write permission and a missing read
     * permission can be found and requested separately.
     */
    private DangerousPermissionHelper writeCalendarPermission =
            new DangerousPermissionHelper(Manifest.permission.WRITE_CALENDAR);
    private DangerousPermissionHelper readCalendarPermission =
            new DangerousPermissionHelper(Manifest.permission.READ_CALENDAR);

    /**
     * Create the reminder adapter
     *
     * @return the adapter
     */
    private ArrayAdapter<String> createReminderAdapter() {
        // Each row is inflated from row_title_checkmark with its label placed in R.id.title;
        // getView then sets the checkmark and a click handler for each row.
        return new ArrayAdapter<String>(getActivity(), R.layout.row_title_checkmark,
                R.id.title, reminderLabels) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                ImageView checkMark = (ImageView) v.findViewById(R.id.checkmark);
                // Alpha is reset before any branch because a recycled row may still carry the
                // muted alpha of 40 from its previous position.
                checkMark.setAlpha(255);
                // reminder applied to all
                if (reminderValues[position] == applyAllReminder) {
                    checkMark.setVisibility(View.VISIBLE);
                    checkMark.setImageResource(R.drawable.checkmark_applyall);
                    if (selectedReminder != applyAllReminder) {
                        // muted
                        checkMark.setAlpha(40);
                    }
                } else if (reminderValues[position] == selectedReminder) {
                    checkMark.setVisibility(View.VISIBLE);
                    checkMark.setImageResource(R.drawable.checkmark_regular);
                } else {
                    checkMark.setVisibility(View.INVISIBLE);
                }

                // The listener captures this row's position, so the confirmation dialog and
                // setReminder work on the same index into reminderLabels and reminderValues.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReminderDialog(position);
                    }
                });
                return v;
            }
        };
    }

    /**
     * Sends a calendar change over the bus
     *
     * @param actionPerformed true if the action was performed
     */
    private void postCalendarChanged(boolean actionPerformed) {
        BusProvider.post(new OnAgendaObjCalendarChanged(agendaObj, actionPerformed));
    }

    @Override
    protected void initViews() {
        // Only sets the screen name and turns on screen tracking; the rows themselves are built in
        // restoreState.
        analyticsScreenName = "Reminder Picker";
        trackScreen = true;
    }

    /**
     * isEnabled true adds to the calendar and false removes. The positive button (labelled with
     * getAllLabel()) applies to all objects, and the neutral button (getOnlyThisLabel()) applies
     * to this one only.
     */
    protected void showCalendarDialog(final boolean isEnabled) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (isEnabled) {
            builder.setTitle(agendaObj.getAddThisLabel());
            builder.setMessage(agendaObj.getAddAllLabel());
        } else {
            builder.setTitle(R.string.no_entry_in_calendar);
            builder.setMessage(agendaObj.getRemoveAllLabel());
        }

        builder.setCancelable(true);
        builder.create();

        DialogInterface.OnClickListener onClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Permissions are checked again on every click, since they can be revoked
                        // while the dialog is open.
                        boolean needWritePermission = !writeCalendarPermission.arePermissionsGranted();
                        boolean needReadPermission = !readCalendarPermission.arePermissionsGranted();

                        // If a permission is missing, a request is started and the chosen action
                        // is dropped, so the user has to pick the option again once the permission
                        // is granted.
                        if (needReadPermission || needWritePermission) {
                            requestCalendarPermission(needWritePermission, needReadPermission);
                            return;
                        }

                        // Every button other than the positive one, which here means the neutral
                        // button, applies the change to this object only.
                        if(i != DialogInterface.BUTTON_POSITIVE) {
                            updateCalendar(isEnabled, false);
                        } else {
                            updateCalendar(isEnabled, true);
                        }
                    }
                };

        // One listener serves both buttons; it tells them apart through the button id it receives.
        builder.setPositiveButton(agendaObj.getAllLabel(), onClickListener);
        builder.setNeutralButton(agendaObj.getOnlyThisLabel(), onClickListener);

        builder.show();
    }

    protected void updateCalendarViews() {
        ImageView noEntryCheckmark = (ImageView) noCalendarRow.findViewById(R.id.checkmark);
        ImageView addCheckmark = (ImageView) addCalendarRow.findViewById(R.id.checkmark);

        // A null result means no apply-all calendar choice has been made, and then only this
        // object's own state is drawn, with the regular mark.
        Boolean allEnabledAgendaObjs = AgendaUtil.getAllInCalendar();

        if (allEnabledAgendaObjs != null) {
            // When this object differs from the apply-all choice, showSelectedCheckmark puts a
            // muted apply-all mark on its first argument and a regular mark on its second. For
            // example, if all objects are in the calendar but this one is not, the add row is
            // muted and the no-entry row gets the regular mark.
            if (allEnabledAgendaObjs && !addedToCalendar) {
                showSelectedCheckmark(addCheckmark, noEntryCheckmark);
            } else if (!allEnabledAgendaObjs && addedToCalendar) {
                showSelectedCheckmark(noEntryCheckmark, addCheckmark);
            } else if (allEnabledAgendaObjs) {
                showCheckmark(addCheckmark, noEntryCheckmark, true);
            } else {
                showCheckmark(noEntryCheckmark, addCheckmark, true);
            }
        } else {
            if (addedToCalendar) {
                showCheckmark(addCheckmark, noEntryCheckmark, false);
            } else {
                showCheckmark(noEntryCheckmark, addCheckmark, false);
            }
        }

        // The link row and its divider are shown only while this object is in the calendar. The
        // link row's title holds the calendar name, and tapping the row opens the entry through
        // AgendaUtil.
        if (addedToCalendar) {
            String calendarName = AgendaUtil.getCalendarName(getActivity(), agendaObj);
            ((TextView) calendarLinkRow.findViewById(R.id.title))
                    .setText(getString(R.string.added_to_calendar, calendarName));
            calendarLinkRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AgendaUtil.openInCalendar(getActivity(), agendaObj);
                }
            });
            calendarLinkRow.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            calendarLinkRow.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    protected void showReminderDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title is the label of the chosen row, and the message asks whether to apply it to
        // all objects.
        builder.setTitle(reminderLabels[position]);
        builder.setMessage(agendaObj.getApplyToAllLabel());
        builder.setCancelable(true);
        builder.create();

        // The positive button applies the reminder to all objects, and the neutral button applies
        // it to this object only.
        builder.setPositiveButton(agendaObj.getAllLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setReminder(position, true);
            }
        });

        builder.setNeutralButton(agendaObj.getOnlyThisLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setReminder(position, false);
            }
        });


        builder.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The list view and the root view may be null here, so each is checked before it is
        // changed.
        ListView lv = getListView();
        if (lv != null) {
            lv.setPadding(10, 10, 10, 10);
        }

        View v = getView();
        if (v != null) {
            // The clear button is hidden and the apply button becomes a Done button that only
            // dismisses the dialog, because each choice is already saved when its confirmation
            // dialog is answered.
            v.findViewById(R.id.clear_btn).setVisibility(View.GONE);
            v.findViewById(R.id.separator).setBackgroundColor(8);

            Button doneBtn = (Button) v.findViewById(R.id.apply_btn);
            doneBtn.setText(R.string.done);
            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReminderDialog_F.this.getDialog().dismiss();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reminder, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 9 is the one used for write permission and 10 the one used for read
        // permission in requestCalendarPermission; other codes are ignored here.
        switch (requestCode) {
            case 9:
                writeCalendarPermission.allGranted(grantResults);
                break;
            case 10:
                readCalendarPermission.allGranted(grantResults);
                break;
        }
    }

    protected void addReminderSection(MergeAdapter adapter) {
        adapter.addView(ViewUtil.MakeSectionHeaderItem
                .of(getActivity(), agendaObj.getReminderLabel())
                .build());

        // The current value comes from getReminderMinutes() and the apply-to-all value from
        // AgendaUtil. Both must hold values found in reminder_values for a checkmark to appear.
        selectedReminder = agendaObj.getReminderMinutes();
        applyAllReminder = AgendaUtil.getDefaultReminder();
        // The reminder_strings and reminder_values arrays must have the same length and order,
        // because the adapter shows the labels and reads the values by the same position.
        reminderLabels = getActivity().getResources().getStringArray(R.array.reminder_strings);
        reminderValues = getActivity().getResources().getIntArray(R.array.reminder_values);
        adapter.addAdapter(createReminderAdapter());
    }

    @Override
    protected void restoreState(Bundle state) {
        getDialog().setTitle(R.string.reminders);

        MergeAdapter adapter = new MergeAdapter();

        // A "reminder_serial" argument loads a Meeting; otherwise a Meeting is not used and an
        // Event is loaded from "event_serial", which Bundle.getLong returns as 0 when that key is
        // absent.
        if (getArguments().containsKey("reminder_serial")) {
            long baseSerial = getArguments().getLong("reminder_serial");
            agendaObj = (new Meeting(baseSerial)).getAgendaObj();
        } else {
            long eventSerial = getArguments().getLong("event_serial");
            agendaObj = (new Event(eventSerial)).getAgendaObj();
        }

        // The order of these calls sets the order of the sections in the list: reminders, then
        // calendar, then the trailing spacer.
        addReminderSection(adapter);
        addCalendarSection(adapter);

        adapter.addView(ViewUtil.createSpacer(getActivity(), 100));
        setAdapter(adapter);
    }

    /**
     * Sends a reminder change over the bus
     *
     * @param actionPerformed true if an action was performed
     */
    protected void postReminderChanged(boolean actionPerformed) {
        BusProvider.post(new OnAgendaObjReminderChanged(agendaObj, actionPerformed));
    }

    /**
     * Request the calendar permission
     *
     * @param needWriteCalendarPermission specifies if calendar write permission is needed
     * @param needReadCalendarPermission  specifies if calendar read permission is needed
     */
    private void requestCalendarPermission(boolean needWriteCalendarPermission,
                                           boolean needReadCalendarPermission) {
        // Nothing is requested when both permissions are already held or when the fragment has no
        // activity.
        boolean shouldNotRequestCalendarPermission =
                (!needWriteCalendarPermission && !needReadCalendarPermission) || getActivity() == null;

        if (shouldNotRequestCalendarPermission) {
            return;
        }

        // At most one permission is requested per call. Write is requested first, and read is
        // requested only when write is already granted, so granting both can take two separate
        // requests.
        if (needWriteCalendarPermission) {
            String calendarPermissionJustification = SEMANTICS.writeCalendarRequestMessage();
            writeCalendarPermission.requestPermissionsFromFragment(calendarPermissionJustification,
                    this, 9);
        } else if (needReadCalendarPermission) {
            String calendarPermissionJustification = SEMANTICS.readCalendarRequestMessage();
            readCalendarPermission.requestPermissionsFromFragment(calendarPermissionJustification,
                    this, 10);
        }
    }

    protected void setReminder(int position, boolean applySelectionToAllObjs) {
        trackEvent("Set Reminder", null);
        // prepareForReminder is called before the new value is read from reminderValues and
        // applied.
        agendaObj.prepareForReminder();
        selectedReminder = reminderValues[position];

        // Applying to all runs asynchronously and posts the change only in its callback, while
        // applyAllReminder is updated at once. In both branches the list's adapter is then
        // notified of a data change, so the checkmarks move to the new rows.
        if (applySelectionToAllObjs) {
            AgendaUtil.setReminderForAll(getActivity(), selectedReminder, new AgendaUtil.OnRemindersSetListener() {
                @Override
                public void onRemindersSet() {
                    postReminderChanged(true);
                }
            });
            applyAllReminder = selectedReminder;
        } else {
            agendaObj.setReminder(selectedReminder);
            postReminderChanged(false);
        }

        ((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
    }

    @SuppressLint("MissingPermission")
    protected void addCalendarSection(MergeAdapter adapter) {
        adapter.addView(ViewUtil.MakeSectionHeaderItem
                .ofResource(getActivity(), R.string.add_to_calendar)
                .build());

        // The rows are created once here, and updateCalendarViews later changes the same
        // instances.
        this.addedToCalendar = agendaObj.isInCalendar();

        this.noCalendarRow = View.inflate(getActivity(), R.layout.row_title_checkmark, null);
        ((TextView) noCalendarRow.findViewById(R.id.title)).setText(R.string.no_entry_in_calendar);
        noCalendarRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarDialog(false);
            }
        });

        this.addCalendarRow = View.inflate(getActivity(), R.layout.row_title_checkmark, null);
        ((TextView) addCalendarRow.findViewById(R.id.title)).setText(R.string.add_this_session_to_calendar);
        addCalendarRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarDialog(true);
            }
        });

        this.calendarLinkRow = View.inflate(getActivity(), R.layout.row_calendar_link, null);
        dividerView = ViewUtil.createDefaultDivider(getActivity());

        // When a permission is missing, a request is started and updateCalendarViews is not called
        // here, so the rows are added without their checkmarks or the link row being set.
        boolean needWriteCalendarPermission = !writeCalendarPermission.arePermissionsGranted();
        boolean needReadCalendarPermission = !readCalendarPermission.arePermissionsGranted();

        if (needReadCalendarPermission || needWriteCalendarPermission) {
            requestCalendarPermission(needWriteCalendarPermission, needReadCalendarPermission);
        } else {
            updateCalendarViews();
        }

        // dividerView and calendarLinkRow come last so that updateCalendarViews can show or hide
        // them together under the two choice rows.
        adapter.addView(noCalendarRow);
        adapter.addView(ViewUtil.createDefaultDivider(getActivity()));
        adapter.addView(addCalendarRow);
        adapter.addView(dividerView);
        adapter.addView(calendarLinkRow);
    }

    protected void updateCalendar(final boolean addedToCalendar, boolean allAgendaObjects) {
        trackEvent("Add to calendar", null);

        agendaObj.prepareForCalendar();

        // A list that holds only this object, passed to the single-object add and remove calls.
        List<AgendaObj> agendaObjsToEnable = new ArrayList<>();
        agendaObjsToEnable.add(agendaObj);

        // addedToCalendar here is the parameter, which hides the field of the same name, so each
        // callback writes the field through ReminderDialog_F.this.
        if (addedToCalendar) {
            if (allAgendaObjects) {
                AgendaUtil.addAllToCalendar(getActivity(), new AgendaUtil.OnAgendaObjsAddedToCalendarListener() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onAgendaObjsAdded() {
                        // Apply-all callbacks also store the global flag through
                        // AgendaUtil.setAllInCalendar so that updateCalendarViews can compare
                        // against it. They post true, while single-object callbacks post false.
                        ReminderDialog_F.this.addedToCalendar = true;
                        AgendaUtil.setAllInCalendar(true);
                        updateCalendarViews();
                        postCalendarChanged(true);
                    }
                });
            } else {
                AgendaUtil.addToCalendar(getActivity(),
                        new AgendaUtil.OnAgendaObjsAddedToCalendarListener() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onAgendaObjsAdded() {
                                ReminderDialog_F.this.addedToCalendar = true;
                                updateCalendarViews();
                                postCalendarChanged(false);
                            }
                        }, agendaObjsToEnable);
            }
        } else {
            // REMOVING FROM CALENDAR

            if (allAgendaObjects) {
                AgendaUtil.removeAllFromCalendar(getActivity(),
                        new AgendaUtil.OnEventsRemovedFromCalendarListener() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onEventsRemoved() {
                                ReminderDialog_F.this.addedToCalendar = false;
                                AgendaUtil.setAllInCalendar(false);
                                updateCalendarViews();
                                postCalendarChanged(true);
                            }
                        });
            } else {
                AgendaUtil.removeFromCalendar(getActivity(), new AgendaUtil.OnEventsRemovedFromCalendarListener() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onEventsRemoved() {
                        ReminderDialog_F.this.addedToCalendar = false;
                        updateCalendarViews();
                        postCalendarChanged(false);
                    }
                }, agendaObjsToEnable);
            }
        }
    }

    /**
     * Shows one row's mark and hides the other row's. allObjects chooses the apply-all image over
     * the regular one.
     */
    protected void showCheckmark(ImageView checkmarkToShow, ImageView checkmarkToHide, boolean allObjects) {
        checkmarkToShow.setVisibility(View.VISIBLE);
        if (allObjects) {
            checkmarkToShow.setImageResource(R.drawable.checkmark_applyall);
        } else {
            checkmarkToShow.setImageResource(R.drawable.checkmark_regular);
        }

        // Alpha is restored to full because an earlier showSelectedCheckmark may have left this
        // view at 40.
        checkmarkToShow.setAlpha(255);
        checkmarkToHide.setVisibility(View.INVISIBLE);
    }

    /**
     * Both marks end up visible: the first argument gets the apply-all image at alpha 40, and the
     * second gets the regular image. This alpha is not reset here, so showCheckmark resets it.
     */
    protected void showSelectedCheckmark(ImageView checkmarkToHide, ImageView checkmarkToShow) {
        checkmarkToShow.setVisibility(View.VISIBLE);
        checkmarkToShow.setImageResource(R.drawable.checkmark_regular);

        checkmarkToHide.setVisibility(View.VISIBLE);
        checkmarkToHide.setImageResource(R.drawable.checkmark_applyall);
        checkmarkToHide.setAlpha(40);
    }
}

/*
 * Shows a tappable reminder row in a details screen for an event and for its editable sibling
 * events. createSectionView inflates the row, wires a tap that first checks calendar-write
 * permission, and starts loadSiblings. loadSiblings reads the event's list cursor on a background
 * executor and posts the new sibling list, then a refresh of button, title and visibility, to the
 * main looper. A tap opens the reminder dialog directly when there is at most one sibling, and a
 * picker otherwise. Bus events about reminder or calendar changes update the matching sibling's
 * flags; they arrive only between onResume and onPause, where the section registers and
 * unregisters.
 */
package com.selbero.azimov.pojo.sections;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.CursorLoader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.fragments.ReminderDialog_F;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.OnAgendaObjCalendarChanged;
import com.selbero.azimov.pojo.OnAgendaObjReminderChanged;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Add calendar entries
 */
public class ReminderSection extends DetailsSectionImpl
    implements LifeCycleObserver {

    /**
     * Starts empty, so getStatus reports HIDDEN until the first load finishes; a load replaces the
     * whole list on the main thread, while updateSibling only changes flags of existing entries.
     */
    private List<Sibling> siblings = new Vector<>();
    /**
     * Held weakly so the section does not keep the host fragment reachable; the permission request
     * is skipped when the fragment is gone.
     */
    private WeakReference<Fragment> fragmentRef;
    /**
     * Covers only WRITE_CALENDAR and is checked again on every tap.
     */
    private DangerousPermissionHelper permissionHelper = new DangerousPermissionHelper(
        Manifest.permission.WRITE_CALENDAR
    );

    /**
     * Constructor
     *
     * @param cursor the base cursor
     */
    public ReminderSection(
        Cursor cursor,
        DetailsView view,
        DataObject dataObject
    ) {
        super(cursor, view, dataObject);
        this.fragmentRef = view.getFragmentRef();
    }

    @Override
    protected View createSectionView(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(
            container.getContext()
        );
        View line = inflater.inflate(
            R.layout.section_reminder,
            container,
            false
        );

        // When the theme flag is false only the reminder icon is removed with GONE; the row stays
        // tappable.
        if (!Theme.getFlag(
            "THEME_DETAIL_SECTION_CALENDAR_REMINDER_IMAGE_ENABLED",
            true))
        {
            ViewUtil.setViewVisibility(
                line.findViewById(R.id.btn_reminder),
                View.GONE
            );
        }

        line.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the permission the tap only asks for it, with request code 9 through
                    // the host fragment; the reminder flow is not started from here.
                    if (permissionHelper.arePermissionsGranted()) {
                        onReminderTapped();
                    } else {
                        Fragment f = fragmentRef.get();
                        if (f != null) {
                            permissionHelper.requestPermissionsWithMessage(
                                R.string.error_permission_add_reminder,
                                f,
                                9
                            );
                        }
                    }
                }
            }
        );

        // Siblings are reloaded each time the section view is created.
        loadSiblings();

        return line;
    }

    @Override
    public void onResume() {
        BusProvider.register(this);
    }

    @Override
    public void onPause() {
        BusProvider.unregister(this);
    }

    protected Boolean isReminderAvailable() {
        return CONFIG.enableReminders();
    }

    private void loadSiblings() {
        CursorLoader loader = ((Event) dataObject).getListLoader(
            context
        );
        // Both posts below go through this one main-looper handler, so the list assignment runs
        // before the refresh that reads it.
        final Handler uiHandler = new Handler(context.getMainLooper());
        ThreadManager.serialManager().execute(() -> {
            Cursor cursor = loader.loadInBackground();
            if (cursor != null) {
                try {
                    // Sized to the row count, but only editable events are kept, so the list can
                    // be shorter.
                    List<Sibling> loaded = new ArrayList<>(
                        cursor.getCount()
                    );
                    while (cursor.moveToNext()) {
                        // Column indexes are resolved by short name from Event's projection on
                        // each row.
                        int serial = cursor.getInt(Event.getProjection().indexOfShortName(BaseColumns._ID));
                        String name = Event.formatDateStrings(
                            cursor.getString(Event.getProjection().indexOfShortName("event.time_start")),
                            cursor.getString(Event.getProjection().indexOfShortName("event.time_stop")),
                            cursor.getString(Event.getProjection().indexOfShortName("event.time_display"))
                        );
                        // A fresh Event is built from the row id so its agenda state decides
                        // editability and the two icon flags.
                        Event _event = new Event(serial);
                        Event.EventAgenda event_agenda = new Event.EventAgenda(
                            _event
                        );
                        if (event_agenda.isEditable()) {
                            loaded.add(
                                new Sibling(
                                    serial,
                                    name,
                                    event_agenda.hasReminder(),
                                    event_agenda.isInCalendar()
                                )
                            );
                        }
                    }
                    // Assigned on the main thread so getStatus, the picker and the bus handlers,
                    // which all run there, see either the old or the new list. When the cursor is
                    // null the previous list stays.
                    uiHandler.post(() -> siblings = loaded);
                } catch (Throwable e) {
                    // On failure the cursor is closed before rethrowing; the close after the block
                    // is then not reached.
                    DatabaseUtil.closeQuietly(cursor);
                    throw e;
                }
            }
            DatabaseUtil.closeQuietly(cursor);

            // Runs whether or not a cursor was returned, so visibility and title are always
            // refreshed after a load attempt.
            uiHandler.post(() -> {
                refreshReminderView();
                updateVisibility();
            });
        });
    }

    private void showSiblingPicker() {
        // Uses the same edit-or-add choice as the row title.
        String title = getReminderTitle(hasReminderOrAlert());
        FragmentActivity activity = getActivity();
        if (activity != null) {
            SiblingAdapter adapter = new SiblingAdapter(
                context,
                siblings
            );
            DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped position and is used as an index into the siblings list.
                    int serial = siblings.get(which).eventId;
                    EventAdapter.showReminderDialog(activity, serial);
                }
            };
            new AlertDialog.Builder(activity)
                .setTitle(title)
                .setAdapter(adapter, buttonListener)
                .setNegativeButton(R.string.done, null)
                .create()
                .show();
        }
    }

    @Override
    public Status getStatus() {
        // NOT_ATTACHED when reminders are disabled by configuration; otherwise VISIBLE once at
        // least one editable sibling was loaded and HIDDEN before that.
        if (!isReminderAvailable()) {
            return Status.NOT_ATTACHED;
        } else if (!siblings.isEmpty()) {
            return Status.VISIBLE;
        } else {
            return Status.HIDDEN;
        }
    }

    /**
     * Refresh the view
     */
    private void refreshReminderView() {
        // Returns early while no section view is set.
        if (view == null) {
            return;
        }
        ImageButton button = view.findViewById(R.id.btn_reminder);
        // The icon reflects only this object's agenda state; the title also counts siblings.
        AgendaUtil.bindReminderButton(
            dataObject.getAgendaObj(),
            button
        );
        TextView title = view.findViewById(R.id.title);
        title.setText(
            getReminderTitle(hasReminderOrAlert())
        );
    }

    /**
     * Tapped
     */
    private void onReminderTapped() {
        Event event = (Event) dataObject;
        // With 0 or 1 sibling the dialog opens straight for this event's own serial, even if that
        // sibling is a different event.
        if (siblings.size() > 1) {
            showSiblingPicker();
        } else {
            showReminderDialog(event.getSerial());
        }
    }

    private void updateSibling(AgendaObj agendaObject, boolean reminder) {

        // Refresh when the change concerns this object or turns a flag on; the loop below
        // refreshes again if a sibling matches.
        if (dataObject.equals(agendaObject) || reminder) {
            refreshReminderView();
        }

        // Update the flags of the matching sibling
        if (siblings != null) {
            for (Sibling sibling : siblings) {
                // Matches by id and copies both flags from the changed object; only the first
                // match is updated.
                if (agendaObject.getId() == sibling.eventId) {
                    sibling.hasReminder = agendaObject.hasReminder();
                    sibling.hasAlert = agendaObject.isInCalendar();
                    refreshReminderView();
                    break;
                }
            }
        }
    }

    // BUS
    @Subscribe
    public void onReminderChange(
        OnAgendaObjReminderChanged action
    ) {
        updateSibling(
            action.agendaObj,
            action.reminderSet
        );
    }

    @Subscribe
    public void onCalendarChange(
        OnAgendaObjCalendarChanged onCalendarChanged
    ) {
        updateSibling(
            onCalendarChanged.agendaObj,
            onCalendarChanged.synced
        );
    }

    /**
     * Show the reminder dialog for the given event
     */
    private void showReminderDialog(long serial) {
        // The dialog is shown only with a live activity that is not finishing; the serial travels
        // in the arguments under "event_serial".
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ReminderDialog_F newFragment = new ReminderDialog_F();
            Bundle args = new Bundle();
            args.putLong("event_serial", serial);
            newFragment.setArguments(args);
            if (!activity.isFinishing()) {
                newFragment.show(
                    activity.getSupportFragmentManager(),
                    "dialog"
                );
            }
        }
    }

    /**
     * true selects the edit text and false the add text; the result is upper-cased.
     */
    private String getReminderTitle(boolean hascalendar) {
        String title = hascalendar
            ? SEMANTICS.eventReminderEdit()
            : SEMANTICS.eventReminderAdd();

        return title.toUpperCase();
    }

    private boolean hasReminderOrAlert() {
        AgendaObj agendaObj = dataObject.getAgendaObj();
        // A null agenda object does not end the check; siblings are still consulted.
        if (agendaObj != null
            && (agendaObj.hasReminder() || agendaObj.isInCalendar()))
        {
            return true;
        }
        for (Sibling sibling : siblings) {
            if (sibling.hasAlert || sibling.hasReminder) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each row's title text comes from Sibling.toString, which returns the label.
     */
    private static class SiblingAdapter extends ArrayAdapter<Sibling> {

        public SiblingAdapter(Context context, List<Sibling> siblings) {
            super(
                context,
                R.layout.reminder_sibling,
                R.id.title,
                siblings
            );
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            // Handle the icons
            Sibling event = getItem(position);
            // Icons: alert and reminder shows the reminder icon, alert only shows the alert icon,
            // no alert shows none even when hasReminder is set. INVISIBLE keeps the icon space so
            // rows stay aligned.
            if (event.hasAlert) {
                if (event.hasReminder) {
                    v.findViewById(R.id.ic_reminder).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.ic_alert).setVisibility(View.INVISIBLE);
                } else {
                    v.findViewById(R.id.ic_reminder).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.ic_alert).setVisibility(View.VISIBLE);
                }
            } else {
                v.findViewById(R.id.ic_reminder).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.ic_alert).setVisibility(View.INVISIBLE);
            }
            return v;
        }
    }

    /**
     * One editable event from the list cursor; the two flags are mutable so bus updates can change
     * them in place.
     */
    private static class Sibling {

        int eventId;
        boolean hasReminder;
        boolean hasAlert;
        String label;

        @Override
        public String toString() {
            return label;
        }

        private Sibling(
            int eventId,
            String label,
            boolean hasReminder,
            boolean hasAlert
        ) {
            this.eventId = eventId;
            this.label = label;
            this.hasReminder = hasReminder;
            this.hasAlert = hasAlert;
        }
    }
}

/*
 * Lets the user write a note and an optional star rating for the shown object. When the view is
 * created, the stored note is loaded into the editor, and it is saved back on restart. loadNote
 * seeds lastNote with the stored values, so saveNotes can skip writing when nothing has changed;
 * after a save it may also start a note sync. An optional export button offers two choices: share
 * only this note, built by saveNote from the current fields, or save and export all notes.
 * getStatus detaches the section when the object is the current attendee's own record.
 */
package com.selbero.azimov.pojo.sections;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.NoteSyncApi;
import com.selbero.azimov.util.Util;

public class NotesSection extends DetailsSectionImpl implements LifeCycleObserver {

    /**
     * Holds the last loaded or saved note, which saveNotes compares with the editor to skip
     * unchanged saves. It starts as a new empty Note until loadNote finds a stored one.
     */
    private NoteFavorites.Note lastNote = new NoteFavorites.Note();

    public NotesSection(Cursor onlyData, DetailsView context, DataObject dataObject) {
        super(onlyData, context, dataObject);
    }

    /**
     * Builds a fresh note from the current fields and passes it to shareNotes. It neither stores
     * the note nor updates lastNote.
     */
    protected void saveNote() {

        NoteFavorites.Note note = new NoteFavorites.Note();
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.notesRatingBar);
        // When star rating is switched off the bar is hidden, and the shared rating is -1 instead
        // of the bar's value.
        if (ratingBar.getVisibility() == View.VISIBLE) {
            note.rating = ratingBar.getRating();
        } else {
            note.rating = -1.0F;
        }
        EditText editText = (EditText) view.findViewById(R.id.notesEditText);
        note.note = editText.getText().toString();
        note.serial = dataObject.getSerial();
        note.type = dataObject.getType();

        NoteFavorites.shareNotes(getActivity(), note);

    }

    protected void saveNotes() {

        // With no section view there are no fields to read, so nothing is saved.
        if (view == null) {
            return;
        }

        EditText editText = (EditText) view.findViewById(R.id.notesEditText);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.notesRatingBar);
        // Unlike saveNote, this reads the rating even when the bar is hidden, and it trims the
        // text.
        float rating = ratingBar.getRating();
        String note = editText.getText().toString().trim();

        // Example: stored note "abc" with rating 3.0 and editor text "abc " with rating 3.0. After
        // trimming both match, so the method returns with no save and no sync.
        if (lastNote.note.equals(note) && lastNote.rating == rating) {
            return;
        }

        NoteFavorites.saveNote(dataObject.getType(), dataObject.getSerial(), note, rating);

        // Try to sync the note if possible
        NoteSyncApi noteSyncApi = Product.getInstance().getNoteSyncApi();
        // The local save above always happens; a sync follows only when note sync is enabled and
        // the attendee has a sync account.
        if (noteSyncApi.isNoteSyncEnabled() && AttendeeApi.getInstance().hasSyncAccount()) {
            noteSyncApi.syncNotes();
        }

        // lastNote is updated only after saving, so a later onRestart with the same content
        // returns early.
        lastNote.note = note;
        lastNote.rating = rating;
    }

    /**
     * Only records an analytics event; the sharing or exporting itself happens in the dialog
     * handlers that call this.
     */
    protected void exportNotes() {
        Product.getInstance().getAnalyticsManager().trackEvent(new GenericAnalyticEvent(getDefaultTitle(), "Export Notes", ""));
    }

    @Override
    protected View createSectionView(ViewGroup container) {

        View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.details_notes, container, false);

        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.notesRatingBar);
        EditText editText = (EditText) view.findViewById(R.id.notesEditText);
        Button exportBtn = (Button) view.findViewById(R.id.notesExportBtn);

        if (!CONFIG.disableNotesStarRating()) {
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }

        // loadNote runs after the rating bar's visibility is set, and it applies a stored rating
        // even when the bar is hidden.
        loadNote(editText, ratingBar);

        if (CONFIG.enableExportNoteDetail()) {
            exportBtn.setText(SEMANTICS.exportNotes());

            exportBtn.setOnClickListener(btnView -> {
                final FragmentActivity activity = getActivity();

                if (activity == null) {
                    return;
                }

                Util.hideKeyboardFromWindow(activity, btnView.getWindowToken());

                new AlertDialog.Builder(activity)
                        .setTitle(R.string.export_notes)
                        .setCancelable(true)
                        .setPositiveButton(R.string.export_this_note, (simpleDialog, which) -> {
                            exportNotes();
                            // This choice shares only the current editor contents and does not
                            // store them.
                            saveNote();
                        })
                        .setNeutralButton(R.string.export_all_notes, (simpleDialog, which) -> {
                            exportNotes();
                            // The current note is stored first (when changed), so the export of
                            // all notes that follows includes it.
                            saveNotes();
                            NoteFavorites.exportNotes(activity);
                        })
                        .show();
            });
        } else {
            exportBtn.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onRestart() {
        // save the note
        saveNotes();
    }

    @Override
    public DetailsSection.Status getStatus() {

        DetailsSection.Status ret = DetailsSection.Status.VISIBLE;

        // Any object that is not an attendee, any attendee other than the current one, or a
        // missing current attendee keeps the section visible.
        if (dataObject instanceof Attendee) {
            DataObject current = AttendeeApi.getInstance().getAttendee();
            if (current != null && current.getSerial() == dataObject.getSerial()) {
                // we are showing attendee profile here, no need
                // to show notes
                ret = DetailsSection.Status.NOT_ATTACHED;
            }
        }
        return ret;
    }


    /**
     * Load the note
     *
     * @param noteView   text view
     * @param ratingBar  rating bar
     */
    protected void loadNote(EditText noteView, RatingBar ratingBar) {
        // When no note is stored, the fields and lastNote keep their defaults.
        NoteFavorites.Note note = NoteFavorites.getNote(dataObject.getType(), dataObject.getSerial());
        if (note != null) {
            noteView.setText(note.note);
            ratingBar.setRating(note.rating);
            // lastNote takes the stored object itself, so saveNotes compares the editor against
            // the loaded values.
            lastNote = note;
        }
    }

    @Override
    public void onCreate() {
        LifeCycleDispatcher.dispatchOnCreate(this);
    }

    @Override
    public void onStart() {
        LifeCycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onResume() {
        LifeCycleDispatcher.dispatchResume(this);
    }

    @Override
    public void onRestore(Bundle savedInstanceState) {
        LifeCycleDispatcher.dispatchCreate(this, savedInstanceState);
    }

    @Override
    public void onSave(Bundle outState) {
        LifeCycleDispatcher.dispatchSaveState(this, outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LifeCycleDispatcher.dispatchSaveState(this, outState);
    }

    @Override
    public void onStop() {
        LifeCycleDispatcher.dispatchStop(this);
    }

    @Override
    public boolean handleBack() {
        return LifeCycleDispatcher.dispatchHasPending(this);
    }

    @Override
    public void onDestroy() {
        LifeCycleDispatcher.dispatchDestroy(this);
    }
}

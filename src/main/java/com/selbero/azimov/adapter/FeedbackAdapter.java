package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.controllers.FeedbackValidationController;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.view.FeedbackViewGroup;

import org.json.JSONObject;

/**
 * Adapter for feedback rows
 * <p>
 * Note:
 * <p>
 * Each row is a {@link FeedbackViewGroup} registered with a {@link FeedbackValidationController}
 */
public class FeedbackAdapter extends DataExtensionAdapter {

    /**
     * The validation controller
     */
    private FeedbackValidationController validationController;

    /**
     * Constructor
     *
     * @param activity             the activity
     * @param cursor               the cursor
     * @param analyticsSource      the analytics source
     * @param style                the style
     * @param showNotes            set to true to show notes
     * @param notesColumn          the notes column
     * @param timeColumn           the time column
     * @param config               the config
     * @param dataObject           the data object
     * @param validationController the validation controller
     */
    public FeedbackAdapter(FragmentActivity activity,
                           Cursor cursor,
                           String analyticsSource,
                           DetailsDisplay.IStyle style,
                           boolean showNotes,
                           String notesColumn,
                           String timeColumn,
                           JSONObject config,
                           DataObject dataObject,
                           FeedbackValidationController validationController) {
        super(activity, cursor, analyticsSource, style, showNotes, notesColumn, timeColumn, config, dataObject);
        // Must not be null: newView registers every row it creates with this controller.
        this.validationController = validationController;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Rows are built in code, not inflated. Styles and the date layout are applied, then the
        // row is registered with the shared controller. The controller therefore gets every row
        // this adapter creates.
        FeedbackViewGroup feedbackViewGroup = new FeedbackViewGroup(activity, validationController, extras);

        // apply styles
        applyThemeColors(feedbackViewGroup, context);

        // apply date layout
        applyMargins((ViewGroup) getContentLayout(feedbackViewGroup));

        // register for validation notices
        validationController.register(feedbackViewGroup);

        return feedbackViewGroup;
    }
}

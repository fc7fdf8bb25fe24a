package com.selbero.azimov.view;

import android.content.Context;

import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Scale Rating Feedback View
 */
public class AzimovScaleRatingFeedbackView extends AbsAzimovFeedbackView implements ScaleRatingBar.OnRatingChangedListener {

    // Tag
    public static final String TAG = "AzimovScaleRatingFeedbackView";

    // Scale Rating Bar
    private ScaleRatingBar scaleRatingBar;

    /**
     * Constructor
     */
    public AzimovScaleRatingFeedbackView(Context context) {
        super(context);
    }

    /**
     * Bind the view
     */
    @Override
    public void bind(FeedbackQuestionObj question, FeedbackAnswer answer, JSONArray answers) {
        super.bind(question, answer, answers);

        // Scale Rating bar
        scaleRatingBar = new ScaleRatingBar(getContext(), 5);
        addView(scaleRatingBar);

        // Get the preset number
        if(answers!=null&&answers.length()>0) {
            try {
                // getInt truncates a stored double (3.7 becomes 3) and parses numeric strings.
                // Other values throw JSONException and leave the bar unrated.
                int rating = answers.getInt(0);
                // This is set before the listener is attached, so restoring a preset does not
                // trigger a save.
                scaleRatingBar.setRating(rating);
            } catch (NumberFormatException nfe) {
                Log.verbose(TAG, "Can't parse int.", nfe);
            } catch (JSONException e) {
                Log.verbose(TAG, e.getMessage());
            }
        }

        // Listen on the scale rating bar
        scaleRatingBar.setOnRatingChangeListener(this);
    }

    /**
     * Tells whether the feedback has been submitted or not.
     *
     * @return true if answer has feedback.
     */
    @Override
    public boolean isSubmitted() {
        // Submitted only once a rating above zero exists.
        return scaleRatingBar.getRating() > 0;
    }

    /**
     * On Rating Changed
     * @param rating the new rating
     */
    @Override
    public void onRatingChanged(int rating) {
        // Unlike the RatingBar variant there is no fromUser check and no zero guard. Every
        // callback saves the rating as given.
        setFeedbackEnabled(false);

        // Save answer
        JSONArray answers = new JSONArray();
        answers.put(rating);
        answer.setAnswers(answers);
        answer.save();
        notifyListeners(true, answer.getAnswers());
    }
}

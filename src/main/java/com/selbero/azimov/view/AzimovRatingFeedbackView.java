package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RatingBar;

import com.selbero.azimov.R;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Feedback view for normal Android Rating Bar.
 */
public class AzimovRatingFeedbackView extends AbsAzimovFeedbackView implements RatingBar.OnRatingBarChangeListener {

    // Tag
    public static final String TAG = "AzimovScaleRatingFeedbackView";

    // Rating Bar
    private RatingBar ratingBar;

    /**
     * Constructor
     */
    public AzimovRatingFeedbackView(Context context) {
        super(context);
    }

    /**
     * Bind the view
     */
    @Override
    public void bind(FeedbackQuestionObj question, FeedbackAnswer answer, JSONArray answers) {
        super.bind(question, answer, answers);

        // Inflate the generic rating bar
        LayoutInflater.from(getContext()).inflate(R.layout.generic_ratingbar, this);

        // Get the rating bar
        ratingBar = (RatingBar)findViewById(R.id.genericRatingBar);
        // Ratings are whole numbers up to 5. The saved answer is the float rating, e.g. 3.0.
        ratingBar.setMax(5);
        ratingBar.setStepSize(1);

        // Get the preset number
        if(answers!=null&&answers.length()>0) {
            try {
                // getDouble also accepts numeric strings such as "4". Anything else throws
                // JSONException and leaves the bar at its default.
                double rating = answers.getDouble(0);
                // The preset is applied before the listener is attached, so restoring it never
                // saves the answer again.
                ratingBar.setRating((float) rating);
            } catch (NumberFormatException nfe) {
                Log.verbose(TAG, "Can't parse float.", nfe);
            } catch (JSONException e) {
                Log.verbose(TAG, e.getMessage());
            }
        }

        // Listen
        ratingBar.setOnRatingBarChangeListener(this);
    }

    /**
     * Tells whether the feedback has been submitted or not.
     *
     * @return true if answer has feedback.
     */
    @Override
    public boolean isSubmitted() {
        // A zero rating is raised to 1 in onRatingChanged, so this stays true once any rating has
        // been given.
        return ratingBar.getRating() > 0;
    }

    /**
     * Rating Change Listener
     * @param ratingBar The top level RatingBar.
     * @param rating The current rating. This will be in the range [0..numStars].
     * @param fromUser True if the rating change was initiated by a user's touch gesture or arrow key/horizontal trackbad movement.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        setFeedbackEnabled(false);

        // No zero's
        if(rating == 0) {
            // Zero would make isSubmitted false, so it is raised to 1. setRating from code calls
            // back with fromUser false, which skips the save; the outer user call then saves 1.
            rating = 1;
            ratingBar.setRating(rating);
        }

        // Save answer
        if(fromUser) {
            // Only user changes are saved, so updates made from code never overwrite the stored
            // answer.
            try {
                JSONArray answers = new JSONArray();
                answers.put(rating);
                answer.setAnswers(answers);
                answer.save();
                notifyListeners(true, answer.getAnswers());
            } catch (JSONException e) {
                Log.verboseFor(this, "JSON ERROR", e);
            }
        }
    }
}

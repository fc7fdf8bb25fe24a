/*
 * Feedback question that adds a row and a 1 to 5 rating control for each row of a cursor supplied
 * through setCursor before bind. CONFIG chooses the custom ScaleRatingBar or the stock RatingBar.
 * Stored answers, an array of single-key objects mapping a row _id to its rating, are flattened
 * into a map that pre-fills the controls. Each user change updates the map, rebuilds the whole
 * array, saves it and notifies listeners. bind closes the cursor when done.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ViewUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question type which shows a control for 1-5 stars for every index
 * row of the cursor
 *
 */
public class AzimovIndexRatingRatingFeedbackView extends AbsAzimovFeedbackView {

  /**
   * Overwritten for every cursor row, so after bind it refers to the last row's control, and
   * isSubmitted reads only that one.
   */
  private RatingBar ratingBar;
  private Cursor cursor;
  private ScaleRatingBar scaleRatingBar;

  public AzimovIndexRatingRatingFeedbackView(Context context) {
    super(context);
  }

  @Override
  public boolean isSubmitted() {
    if (scaleRatingBar != null) {
      return scaleRatingBar.getRating() > 0;
    } else if (ratingBar != null) {
      return ratingBar.getRating() > 0;
    }
    return false;
  }

  /**
   * Must be set before bind, which reads and then closes this cursor.
   */
  public void setCursor(Cursor cursor) {
    this.cursor = cursor;
  }

  @Override
  public void bind(final FeedbackQuestionObj question, final FeedbackAnswer answer, final JSONArray a) {

    // A null, closed or empty cursor adds nothing and skips super.bind; an open but empty cursor
    // is closed here.
    if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      return;
    }

    super.bind(question, answer, a);

    // A null earlier answer is handled as an empty array.
    JSONArray jsonArray = (a != null ? a : new JSONArray());
    final LayoutInflater li = LayoutInflater.from(getContext());
    final boolean useScaleRating = CONFIG.feedbackUseScaleRating(); // Use scale rating control

    // Build a map with the already existing answer 
    // key: eventType._id, value: rating value
    final HashMap<String, String> answers = new HashMap<>();
    // Example: [{"12":"4"},{"15":"3"}] becomes the map 12 to "4" and 15 to "3"; an element that is
    // not an object throws, is logged and is skipped.
    for (int i = 0; i < jsonArray.length(); i++) {
      try {
        JSONObject obj = jsonArray.getJSONObject(i);

        Iterator<String> iterator = obj.keys();

        while (iterator.hasNext()) {
          String key = iterator.next();
          answers.put(key, obj.getString(key));
        }

      } catch (JSONException e) {
        Log.debug("AzimovIndexRatingRatingFeedbackView", e.getMessage());
      }
    }

    // Reads from the cursor's current position onward, one row and one rating control per row.
    while (cursor.moveToNext()) {
      final int rateMax = 5;
      // Key
      final String answerKey = Long.toString(cursor.getLong(Index.projection.indexOfShortName(BaseColumns._ID)));
      String name = cursor.getString(Index.projection.indexOfShortName("event_type.name"));
      String subtitle = cursor.getString(Index.projection.indexOfShortName("event_type.subtitle"));
      String imageUrl = cursor.getString(Index.projection.indexOfShortName("event_type.picture_url"));
      ViewUtil.MakeRowItem item = ViewUtil.MakeRowItem.of(getContext(), name);
      item.setSubtitle(subtitle);
      item.setImageUrl(imageUrl);
      item.setIconResource(R.drawable.placeholder_generic_index);
      View view = item.build();
      view.findViewById(R.id.divider).setVisibility(View.GONE);

      addView(view);

      if (useScaleRating) {
        scaleRatingBar = new ScaleRatingBar(getContext(), rateMax);
        String ratingScaleStr = answers.get(answerKey);
        if (!TextUtils.isEmpty(ratingScaleStr)) {
          // We have an existing number, set this on the rating bar
          scaleRatingBar.setRating(Integer.parseInt(ratingScaleStr));
        }
        scaleRatingBar.setOnRatingChangeListener(new ScaleRatingBar.OnRatingChangedListener() {
          @Override
          public void onRatingChanged(int rating) {
            setFeedbackEnabled(false);
            // The scale control stores whole numbers such as "4".
            answers.put(answerKey, Integer.toString(rating));
            // Rebuilt from the full map, so each save writes the ratings of every row, not just
            // the changed one.
            AzimovIndexRatingRatingFeedbackView.this.answer.setAnswers(buildAnswerJson(answers));
            AzimovIndexRatingRatingFeedbackView.this.answer.save();
            notifyListeners(true, AzimovIndexRatingRatingFeedbackView.this.answer.getAnswers());
          }
        });
        addView(scaleRatingBar);
      } else {
        // Generic rating bar

        View rating = li.inflate(R.layout.generic_ratingbar, this, false);
        ratingBar = (RatingBar) rating.findViewById(R.id.genericRatingBar);
        ratingBar.setMax(rateMax);
        // Maximum 5 with step 1 limits the stock bar to whole stars.
        ratingBar.setStepSize(1.0f);

        // Set new rating if exists
        String ratingStr = answers.get(answerKey);

        if (!TextUtils.isEmpty(ratingStr)) {
          try {
            float number = Float.parseFloat(ratingStr);
            ratingBar.setRating(number);
          } catch (NumberFormatException e) {
            Log.warn("AzimovIndexRatingRatingFeedbackView", "Invalid number", e);
          }

        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
          @Override
          public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // Only accept user rating changes
            if (fromUser) {
              setFeedbackEnabled(false);
              // The stock bar stores float text such as "4.0".
              answers.put(answerKey, Float.toString(rating));
              AzimovIndexRatingRatingFeedbackView.this.answer.setAnswers(buildAnswerJson(answers));
              AzimovIndexRatingRatingFeedbackView.this.answer.save();
              notifyListeners(true, AzimovIndexRatingRatingFeedbackView.this.answer.getAnswers());
            }
          }
        });

        addView(rating);
      }

    }

    // Closed after the loop, so a later bind with the same cursor returns early at the closed
    // check.
    cursor.close();

  }

  /**
   * Converts the HashMap to a JSONArray of single-entry objects
   * { <key> : <value> }
   *
   * @param answers HashMap with answers
   * @return Complete JSONArray with answers
   */
  private JSONArray buildAnswerJson(HashMap<String, String> answers) {
    // HashMap order is unspecified, so the order of objects in the array can vary between saves.
    JSONArray array = new JSONArray();
    Set<String> keys = answers.keySet();

    for (String key : keys) {
      JSONObject obj = new JSONObject();
      try {
        obj.put(key, answers.get(key));
        array.put(obj);
      } catch (JSONException e) {
        Log.debug("AzimovIndexRatingRatingFeedbackView", e.getMessage());
      }
    }
    return array;
  }

}

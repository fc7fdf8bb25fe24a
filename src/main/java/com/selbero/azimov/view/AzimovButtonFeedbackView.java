/*
 * Shows a feedback question as a single tappable row that records a fixed answer. Tapping stores
 * [1], saves it, notifies listeners and, when a "submitted_message" option exists, turns the row
 * into a disabled submitted state. The same submitted state is shown at bind time when earlier
 * answers are passed in.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple question type that presents itself as an interactive button,
 * which sends a fixed answer when pressed
 *
 */
public class AzimovButtonFeedbackView extends AbsAzimovFeedbackView {

  public AzimovButtonFeedbackView(Context context) {
    super(context);
  }

  /**
   * Left empty because the row built in bind already shows the question title.
   */
  @Override
  protected void addTitleRow() {
    // title not shown
  }

  @Override
  public boolean isSubmitted() {
    JSONArray jsonArray = this.answer.getAnswers();
    // Submitted only when the first stored answer is 1; optInt yields 0 for a missing or
    // non-numeric entry.
    return (jsonArray != null && jsonArray.length() > 0 && jsonArray.optInt(0) == 1);
  }

  @Override
  public void bind(final FeedbackQuestionObj question, final FeedbackAnswer answer, final JSONArray a) {

    super.bind(question, answer, a);

    final JSONObject options = this.question.getOptionsJson();

    ViewUtil.MakeRowItem item = ViewUtil.MakeRowItem.of(getContext(), this.question.getTitle());

    Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(getContext());
    builder.setDefaultRes(R.drawable.ic_info);
    // Icon name comes from the "android_icon" option, with ic_info as both the default key and the
    // fallback drawable.
    builder.addKey(options.optString("android_icon", "ic_info"));
    item.setIcon(builder.build());

    item.setLayout(R.layout.row_1line_centered);
    item.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View clickedView) {

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(1);
        // Saves before notifying, so listeners receive the stored answers, which are [1].
        AzimovButtonFeedbackView.this.answer.setAnswers(jsonArray);
        AzimovButtonFeedbackView.this.answer.save();
        notifyListeners(true, AzimovButtonFeedbackView.this.answer.getAnswers());
        showSubmittedState(clickedView, options);
      }
    });

    View view = item.build();
    // The shared row layout has favorite and divider views that this question does not use.
    view.findViewById(R.id.favorite).setVisibility(View.GONE);
    view.findViewById(R.id.divider).setVisibility(View.GONE);

    // Any non-empty earlier answer shows the submitted state, whatever its value.
    if (a != null && a.length() > 0) {
      showSubmittedState(view, options);
    }

    // Add the button view
    this.addView(view);

  }

  private void showSubmittedState(View view, JSONObject options) {

    String submittedMessage = options.optString("submitted_message");
    // Without a submitted_message option the row keeps its title, icon and click handler, so it
    // can be pressed again.
    if (!TextUtils.isEmpty(submittedMessage)) {
      TextView titleView = view.findViewById(R.id.title);
      titleView.setText(submittedMessage);

      ImageView thumbnailView = view.findViewById(R.id.thumbnail);
      Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(getContext());
      builder.setDefaultRes(R.drawable.ic_tick);
      builder.addKey(options.optString("submitted_android_icon", "ic_tick"));
      thumbnailView.setImageDrawable(builder.build());

      // Disabled and stripped of its listener so a second tap cannot re-save or re-notify.
      view.setEnabled(false);
      view.setClickable(false);
      view.setOnClickListener(null);
    }

  }

}

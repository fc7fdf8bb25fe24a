/*
 * Multi-choice question. bind reads "min", "max" and "choices" from the question options and adds
 * one checkbox per choice, checked when its key is among the earlier answers. Each check change is
 * tested against the maximum, then the selected key set is written as the answer array, saved and
 * sent to listeners.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.JSONUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A multirow question that users can select one or multiple answers from
 *
 */
public class AzimovMultiFeedbackView extends AbsAzimovFeedbackView implements CompoundButton.OnCheckedChangeListener {

  private int minChoices;
  private int maxChoices;
  /**
   * Becomes null when the options have no "choices" array; bind then adds no checkboxes.
   */
  private JSONArray choices = new JSONArray();
  private Set<String> selectedKeys = new HashSet<>();

  public AzimovMultiFeedbackView(Context context) {
    super(context);
  }

  @Override
  public void bind(FeedbackQuestionObj question, FeedbackAnswer answer, JSONArray jsonArray) {
    super.bind(question, answer, jsonArray);

    JSONObject options = question.getOptionsJson();
    // Validations
    maxChoices = options.optInt("max", -1);
    minChoices = options.optInt("min", -1);
    // Gather the choices
    choices = options.optJSONArray("choices");

    // Building selectedKeys - if any provided answers
    selectedKeys = new HashSet<>();

    if (choices != null) {
      final int choiceCount = choices.length();
      for (int i = 0; i < choiceCount; i++) {
        JSONObject choiceObj = choices.optJSONObject(i);

        String key;
        String displayName;
        // A choice is either an object with "key" and "name", or a plain string used as both.
        if (choiceObj != null) {
          key = choiceObj.optString("key");
          displayName = choiceObj.optString("name");
        } else {
          key = choices.optString(i);
          displayName = key;
        }

        CheckBox azimovCheckBox = new AzimovCheckBox(getContext());

        // The key travels on the checkbox tag and is read back in onCheckedChanged.
        azimovCheckBox.setTag(key);
        azimovCheckBox.setText(displayName);

        // Pre-select
        if (JSONUtil.containsString(key, jsonArray)) {
          azimovCheckBox.setChecked(true);
          selectedKeys.add(key);
        }

        azimovCheckBox.setOnCheckedChangeListener(this);

        addView(azimovCheckBox);
      }
    }

  }

  @Override
  public boolean isSubmitted() {
    // Example with min 1 and max 3: 0 selected is false, 2 is true, 4 is false; max -1 removes the
    // upper bound.
    return selectedKeys.size() >= minChoices && (-1 == maxChoices || selectedKeys.size() <= maxChoices);
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean newState) {
    setFeedbackEnabled(false);

    // Removed first so the size below counts only the other boxes, plus one if this box is now
    // checked.
    selectedKeys.remove(compoundButton.getTag().toString());

    // Validation required so check next state for the compound button
    if (maxChoices > 0 && (selectedKeys.size()+(newState ? 1: 0)) > maxChoices) {
      // Too many selected, undo the check
      compoundButton.setChecked(false);

    } else { // Valid, lets do the update

      // New state checked, lets add to list
      if (newState) {
        selectedKeys.add(compoundButton.getTag().toString());
      }

      // Built from a HashSet, so key order is unspecified; no selections saves an empty array.
      final JSONArray answers = new JSONArray();

      if (!selectedKeys.isEmpty()) {
        for (String key : selectedKeys) {
          answers.put(key);
        }
      }

      answer.setAnswers(answers);
      answer.save();
      notifyListeners(true, answer.getAnswers());
    }

  }
}

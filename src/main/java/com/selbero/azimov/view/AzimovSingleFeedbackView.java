package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The single feedback view using radio buttons
 */
public class AzimovSingleFeedbackView extends AbsAzimovFeedbackView implements RadioGroup.OnCheckedChangeListener {

    // Radio group
    private RadioGroup radioGroup;

    // The choices
    private JSONArray choices;

    /**
     * Constructor
     */
    public AzimovSingleFeedbackView(Context context) {
        super(context);
    }

    /**
     * This method is used to bind the elements on the feedback query with the view where the user will answer the feedback.
     *
     * @param question Question object containing the elements type of feedback and options.
     */
    @Override
    public void bind(FeedbackQuestionObj question, FeedbackAnswer answer, JSONArray answers) {
        super.bind(question, answer, answers);

        radioGroup = new RadioGroup(getContext());
        addView(radioGroup);

        // Build the view hierarchy
        choices = question.getOptionsJson().optJSONArray("choices");
        if (choices != null) {

            // Build multiple choice
            int len = choices.length();

            // We only use the first
            String selectedKey = JSONUtil.firstString(answers);

            // The current button
            RadioButton current = null;

            for (int i = 0; i < len; i++) {
                JSONObject choice = choices.optJSONObject(i);
                String key = null;
                String value = null;
                if(choice != null) {
                    // optString never returns null, so a missing key or name becomes an empty
                    // string.
                    key = choice.optString("key");
                    value = choice.optString("name");
                } else {
                    key = choices.optString(i);
                    value = key;
                }

                // No id is set here. RadioGroup assigns one to each child as it is added, and
                // getCheckedRadioButtonId and onCheckedChanged rely on that id.
                RadioButton rb = new AzimovRadioButton(getContext());
                rb.setTag(key);
                rb.setText(value);

                // Is this the current button
                if(TextUtils.equals(key, selectedKey)) {
                    current = rb;
                }

                // Add the radio button
                radioGroup.addView(rb);
            }

            // Select the button
            if(current!=null) {
                // Checked before the listener is attached, so restoring the saved choice does not
                // save again.
                current.setChecked(true);
            }
        }

        // Listen to changes
        radioGroup.setOnCheckedChangeListener(this);
    }


    /**
     * Tells whether the feedback has been submitted or not.
     *
     * @return true if answer has feedback.
     */
    @Override
    public boolean isSubmitted() {
        // -1 means nothing is checked.
        return radioGroup.getCheckedRadioButtonId() >= 0;
    }

    /**
     * On checked changed
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        setFeedbackEnabled(false);

        RadioButton selectedButton = group.findViewById(checkedId);
        // The tag holds the choice key set in bind, so the key is stored rather than the label.
        String key = (String)selectedButton.getTag();
        JSONArray answers = new JSONArray();
        answers.put(key);

        answer.setAnswers(answers);
        answer.save();

        // Notify listeners that submission has been changed
        notifyListeners(true, answer.getAnswers());
    }
}

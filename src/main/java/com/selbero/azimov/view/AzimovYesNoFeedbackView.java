/*
 * Shows a yes/no question as two radio buttons, restores a saved answer and saves each new choice.
 * bind inflates the layout and checks the button that matches the first saved string ("0" is no,
 * "1" is yes). It then attaches onCheckedChanged to both buttons, which stores "1" or "0" as the
 * answer, saves it and notifies listeners. The saved choice is restored before the listeners are
 * attached, so restoring it does not trigger a save.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.JSONUtil;
import com.selbero.azimov.util.Util;

import org.json.JSONArray;

/**
 * Bool based yes no feeback view
 *
 */
public class AzimovYesNoFeedbackView extends AbsAzimovFeedbackView implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * The yes / no radio group
     */
    private RadioGroup radioGroup;

    /**
     * The no button
     */
    private RadioButton noButton;

    /**
     * The yes button
     */
    private RadioButton yesButton;

    /**
     * Default constructor
     *
     * @param context the context
     */
    public AzimovYesNoFeedbackView(Context context) {
        super(context);
    }

    @Override
    public boolean isSubmitted() {
        final int chosen = radioGroup.getCheckedRadioButtonId();
        // RadioGroup reports -1 when no button is checked.
        return chosen != -1;
    }

    @Override
    public void bind(FeedbackQuestionObj item, FeedbackAnswer answer, JSONArray answers) {
        super.bind(item, answer, answers);

        // inflate the item
        LayoutInflater.from(getContext()).inflate(R.layout.feedback_yesno, this);

        // initialise the view
        radioGroup = (RadioGroup) findViewById(R.id.yes_no);
        final String savedAnswer = JSONUtil.firstString(answers);
        if (Util.isNotEmpty(savedAnswer)) {
            // Any other saved value leaves both buttons unchecked.
            if (savedAnswer.equals("0")) {
                radioGroup.check(R.id.feedback_no);
            } else if (savedAnswer.equals("1")) {
                radioGroup.check(R.id.feedback_yes);
            }
        }

        // radio buttons
        noButton = (RadioButton) radioGroup.findViewById(R.id.feedback_no);
        noButton.setText(SEMANTICS.feedbackCellNoButton());
        // Listeners are attached only after the saved answer is restored, so restoring does not
        // re-save it.
        noButton.setOnCheckedChangeListener(this);
        yesButton = (RadioButton) radioGroup.findViewById(R.id.feedback_yes);
        yesButton.setText(SEMANTICS.feedbackCellYesButton());
        yesButton.setOnCheckedChangeListener(this);
    }

    /**
     * When the selection switches, this fires twice: with false for the old button and with true
     * for the new one. Only the true call saves.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // a new button selected, save the state
        if (isChecked) {
            // no updates
            setFeedbackEnabled(false);

            // save the answer
            final String value = buttonView.equals(yesButton) ? "1" : "0";
            // Choosing yes stores ["1"], the same form that bind reads back through the first
            // string.
            final JSONArray jsonArray = new JSONArray();
            jsonArray.put(value);
            answer.setAnswers(jsonArray);
            answer.save();

            // notify the listeners
            notifyListeners(true, answer.getAnswers());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The buttons are assigned in bind, so this expects bind to have run.
        super.setEnabled(enabled);
        noButton.setEnabled(enabled);
        yesButton.setEnabled(enabled);
    }
}

package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Spinner feedback view
 *
 */
public class AzimovSpinnerFeedbackView extends AbsAzimovFeedbackView {

    /**
     * The spinner view
     */
    private Spinner spinner;

    /**
     * The choices JSON array
     */
    private JSONArray choices;

    /**
     * The hint text
     */
    private String hint;

    /**
     * The constructor
     *
     * @param context The contexrt
     */
    public AzimovSpinnerFeedbackView(Context context) {
        super(context);
    }

    @Override
    public void bind(FeedbackQuestionObj item, FeedbackAnswer answer, JSONArray answers) {
        super.bind(item, answer, answers);

        // create the spinner
        spinner = new Spinner(getContext());
        addView(spinner);

        // apply the theme
        spinner.setBackgroundResource(android.R.drawable.btn_dropdown);

        // build the items
        choices = item.getOptionsJson().optJSONArray("choices");

        // build the select hint text
        hint = item.getHint();
        if (TextUtils.isEmpty(hint)) {
            hint = getContext().getString(R.string.feedback_dropdown_hint);
        }

        // create a choice with the hint
        final int arrSize = choices.length();
        final List<SpinnerChoice> result = new ArrayList<>(choices.length() + 1);
        // Position 0 is the hint placeholder, so choice i sits at adapter position i + 1.
        // isSubmitted() and the listener both rely on this offset.
        result.add(new SpinnerChoice("0", hint, true));

        // add each key / value
        int position = 0;
        // Only the first saved value is matched. If no key matches, position stays 0 and the hint
        // is shown.
        final String savedValue = JSONUtil.firstString(answers);
        for (int i = 0; i < arrSize; i++) {
            final JSONObject choice = choices.optJSONObject(i);
            final String key = choice.optString("key");
            final String name = choice.optString("name");
            // optString never returns null, and a null savedValue simply fails the match. If
            // several keys are equal, the last one wins.
            if (key.equals(savedValue)) {
                position = i + 1;
            }
            result.add(new SpinnerChoice(key, name));
        }

        // build the adapter
        final SpinnerChoiceAdapter adapter = new SpinnerChoiceAdapter(getContext(), result);
        spinner.setAdapter(adapter);

        // select the saved position
        spinner.setSelection(position);

        // register for the selection
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ignore silent updates
                setFeedbackEnabled(false);

                // process the selection only when a valid option is chosen.
                final SpinnerChoice choice = (SpinnerChoice) parent.getAdapter().getItem(position);
                // The hint row is the only placeholder. Picking it saves nothing, so any
                // previously stored answer stays.
                if (choice.placeholder) {
                    return;
                }

                // get the key
                final String key = choice.key;

                // save the answer
                final JSONArray jsonArray = new JSONArray();
                // The answer is stored as a one-element array holding the key, the same shape
                // bind() reads back with firstString.
                jsonArray.put(key);
                AzimovSpinnerFeedbackView.this.answer.setAnswers(jsonArray);
                AzimovSpinnerFeedbackView.this.answer.save();

                // notify the listeners
                notifyListeners(true, AzimovSpinnerFeedbackView.this.answer.getAnswers());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean isSubmitted() {
        // Position 0 is the hint, so only a position above it is a real choice.
        return spinner.getSelectedItemPosition() > 0;
    }

    /**
     * The spinner choice
     *
     */
    private class SpinnerChoice {

        /**
         * @return the name
         */
        @Override
        public String toString() {
            // ArrayAdapter renders items with toString(), so the label is what the user sees.
            return label;
        }

        /**
         * The key
         */
        String key;

        /**
         * The label
         */
        String label;

        /**
         * True when this is a placeholder item
         */
        boolean placeholder;

        /**
         * Convenience constructor
         *
         * @param key   the key
         * @param label the label
         */
        private SpinnerChoice(String key, String label) {
            this.key = key;
            this.label = label;
            this.placeholder = false;
        }

        /**
         * Convenience constructor
         *
         * @param key         the key
         * @param label       the label
         * @param placeholder if true, it's a placeholder
         */
        private SpinnerChoice(String key, String label, boolean placeholder) {
            this.key = key;
            this.label = label;
            this.placeholder = placeholder;
        }
    }

    /**
     * Spinner Choice Adapter: allows to customize the view for listed
     * spinner choices
     *
     */
    private class SpinnerChoiceAdapter extends ArrayAdapter<SpinnerChoice> {

        /**
         * Convenience constructor
         *
         * @param context the ccontext
         * @param items   the spinner items
         */
        public SpinnerChoiceAdapter(Context context, List<SpinnerChoice> items) {
            super(context, android.R.layout.simple_spinner_item, items);
            // The dropdown rows use a different layout from the closed spinner, and both must
            // contain text1 for applyTextColor.
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        /**
         * Applies the text color to the view
         *
         * @param position the item position
         * @param view     the view
         */
        private void applyTextColor(int position, View view) {
            final SpinnerChoice item = getItem(position);
            final TextView text = (TextView) view.findViewById(android.R.id.text1);
            // The placeholder is grey and real choices are black, in both the closed spinner and
            // the dropdown.
            text.setTextColor(item.placeholder ? Color.GRAY : Color.BLACK);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The colour is reapplied on every call because a recycled convertView may come from a
            // row of the other kind.
            final View view = super.getDropDownView(position, convertView, parent);
            applyTextColor(position, view);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            applyTextColor(position, view);
            return view;
        }
    }
}

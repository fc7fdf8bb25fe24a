package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.IFeedbackView;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.JSONUtil;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A feedback view that lets you select by a slider
 */
public class AzimovSliderFeedbackView extends AbsAzimovFeedbackView implements IFeedbackView, AzimovLinearLayout.OnSizeChangedListener {

    // Features of the Text/Seek bar
    private double maxValue = 0;
    private double minValue = 0;
    private boolean useLabels = false;
    private boolean useKeys = false;
    /**
     * By default each slider index is worth step in value units, and selected values snap to
     * multiples of resolution. Label mode resets both to 1.
     */
    private double resolution = 0.25;
    private double step = 0.05;
    private SparseArray<String> labels = new SparseArray<>();
    private SparseArray<String> keys = new SparseArray<>();
    private TextView counterView;
    private Event event;

    // The seek bar
    private SeekBar seekBar;

    public AzimovSliderFeedbackView(Context context) {
        super(context);
    }

    /**
     * Sets the associated event
     * @param event the event
     */
    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * Converts an index to the nearest value
     *
     * @param index the index
     * @return the corresponding value
     */
    private double indexToValue(int index) {
        // Snaps an index to a multiple of resolution counted from minValue, kept below the top of
        // the range. With minValue 0, step 0.05 and resolution 0.25, index 7 gives pos 0.35. The
        // loop climbs to 0.5, and since 0.25 is nearer, 0.25 is returned.
        double value = minValue;
        double pos = value + index * step;
        while(value < pos) {
            value += resolution;
        }
        if(value > (minValue + seekBar.getMax() * step)) {
            value -= resolution;
        } else {
            double back = Math.max(minValue, value - resolution);
            if (pos - back < value - pos) {
                value = back;
            }
        }
        return value;
    }

    @Override
    public boolean isSubmitted() {
        // Progress is never below zero, so this is always true once bound.
        return seekBar.getProgress() > -1;
    }

    @Override
    public void bind(FeedbackQuestionObj question, FeedbackAnswer answer, JSONArray answers) {
        super.bind(question, answer, answers);

        LayoutInflater.from(getContext()).inflate(R.layout.feedback_slider, this);

        counterView = (TextView) findViewById(R.id.tv_feedback_slider_counter);
        seekBar = (SeekBar) findViewById(R.id.sb_feedback_slider);

        JSONObject json = question.getOptionsJson();

        // Min value
        int minValue = json.optInt("min");
        // optInt gives 0 for a missing key. Only positive values replace the default of 0.
        if (minValue > 0) {
            this.minValue = minValue;
        }

        // Max value
        int maxValue = json.optInt("max");
        if (maxValue > 0) {
            this.maxValue = maxValue;
        }

        // Check if we are using time range
        int timeRange = Integer.valueOf(json.optInt("time_range"));
        // setEvent must be called before bind. This runs before choices and resolution are read,
        // so it uses the default resolution and step. A 90-minute event gives 90 / 15 = 6
        // quarter-hour blocks of resolution / step indices each, with at least one block.
        if (timeRange == 1 && event != null) {
            int minutes = (int) DateUtil.toMinutes(event.getDuration());

            // Calculate the new maximum value
            this.maxValue = (int) Math.max(1d * resolution / step, (minutes / (int)(60 * resolution)) * (int)(resolution / step));

            // Start from zero
            this.minValue = 0;
        }

        // Get the choices
        JSONArray choices = json.optJSONArray("choices");

        // Let's grab the labels and keys
        for (int i = 0; choices != null && i < choices.length(); i++) {
            JSONObject object = choices.optJSONObject(i);
            String value = object.optString("name");
            String key = object.optString("key");
            // Labels and keys are stored under slider positions offset by minValue; for example,
            // min 1 puts the first choice at 1.
            int position = (int) (i + this.minValue);
            labels.put(position, value);
            if (!TextUtils.isEmpty(key)) {
                keys.put(position, key);
            }
        }

        // Check if we are using labels
        if (choices !=null && labels.size() > 0 && labels.size() == choices.length()) {
            // optString never returns null, so every object choice fills the labels map and any
            // non-empty choices array reaches here. One index then equals one choice.
            this.useLabels = true;
            this.step = 1;
            this.resolution = 1;
        }

        // Check if we are using keys
        if (choices !=null && keys.size() > 0 && keys.size() == choices.length()) {
            this.useKeys = true;
        }

        // Update resolution if set on feedback
        if (!Double.isNaN(json.optDouble("resolution"))) {
            // This is applied after the label switch, so a resolution in the options overrides it
            // even in label mode.
            this.resolution = json.optDouble("resolution");
        }

        // Initially show the min value on the counter
        showValue(counterView, this.minValue);

        // Set the maximum value
        seekBar.setMax((int) (this.maxValue - this.minValue));

        // Load any previous selections
        String answerText = JSONUtil.firstString(answers);
        if (!TextUtils.isEmpty(answerText)) {
            // find value with key if necessary
            if (useKeys) {
                // A stored key is turned back into its slider position. If the key isn't found,
                // the key itself is parsed as a number, and a non-numeric key leaves the slider
                // untouched.
                for (int i = 0; i < keys.size(); ++i) {
                    if (answerText.equals(keys.valueAt(i))) {
                        answerText = Integer.toString(keys.keyAt(i));
                        break;
                    }
                }
            }

            applyAnswerText(seekBar, counterView, answerText, step);
        } else {
            // With no earlier answer, the value at index 0 is saved at once, so an untouched
            // slider still has an answer.
            double current = indexToValue(0);
            String textValue = useKeys ? keys.get((int)current) : Double.toString(current);
            JSONArray answerJson = new JSONArray();
            answerJson.put(textValue);
            answer.setAnswers(answerJson);
            answer.save();
        }

        // Work out the size so that we have notches
        ((AzimovLinearLayout)findViewById(R.id.feedback_slider_layout)).setOnSizeChangedListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateCounter(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setFeedbackEnabled(false);

                int selection = seekBar.getProgress();
                double selectedValue = indexToValue(selection);
                String selectedValueText = String.valueOf(selectedValue);

                // The thumb moves to the snapped position, so releasing between two values settles
                // on the nearer one.
                applyAnswerText(seekBar, counterView, selectedValueText, step);

                // With keys, the key for the snapped value is saved. Otherwise its decimal text is
                // saved, e.g. "0.25".
                String savedValue = useKeys ? keys.get((int)selectedValue) : selectedValueText;
                JSONArray answerJson = new JSONArray();
                    answerJson.put(savedValue);
                AzimovSliderFeedbackView.this.answer.setAnswers(answerJson);
                AzimovSliderFeedbackView.this.answer.save();

                notifyListeners(true, AzimovSliderFeedbackView.this.answer.getAnswers());
            }

            /**
             * Updates the counter
             * @param progress the progress
             */
            private void updateCounter(int progress) {
                double currentValue = 0;
                // While dragging, label mode shows the snapped choice. Other modes show the raw
                // index value, computed with BigDecimal so 7 × 0.05 gives 0.35 without double
                // rounding error.
                if (useLabels) {
                    currentValue = indexToValue(progress);
                } else {
                    BigDecimal progressVal = BigDecimal.valueOf(progress);
                    BigDecimal stepVal = BigDecimal.valueOf(step);
                    currentValue = progressVal.multiply(stepVal).doubleValue() + minValue;
                }
                showValue(counterView, currentValue);
            }
        });
    }

    @Override
    public void onResized() {
        final RelativeLayout notches = (RelativeLayout) findViewById(R.id.feedback_slider_notches);
        final RelativeLayout notchesText = (RelativeLayout) findViewById(R.id.feedback_slider_notches_text);

        // Notches are built only once. post runs the work after the current layout pass, when
        // measured widths are available.
        if (notches.getChildCount() == 0) {
            notches.post(new Runnable() {
                @Override
                public void run() {
                    // Width of the seek bar thumb
                    int thumbWidth = Reflect.getThumbWidth(getContext(), seekBar);

                    // Add padding so we have the right position
                    notches.setPadding(thumbWidth / 2, 0, thumbWidth / 2, 0);

                    // Calculate the size of the notch bar
                    int notchMeasurableWidth = seekBar.getMeasuredWidth() - thumbWidth;

                    // Maximum number of seeks
                    int max = seekBar.getMax();

                    // How wide is each seek
                    double seekWidth = (double) notchMeasurableWidth / max;

                    // Value between each seek
                    double notchValueWidth = resolution / step;

                    // For example, a 420 px bar with a 20 px thumb and max 20 gives 20 px per
                    // index. Labels are placed left to right, and one starting at or before the
                    // previous label's right edge is dropped. Starting at -1 lets a first label at
                    // 0 always fit.
                    int lastNotchRight = -1;

                    // Get the color
                    Theme.GetColor gc = Theme.GetColor.of(getContext());
                    gc.setDefaultRes(R.color.row_title_textColor);
                    Integer textColor = gc.asInteger();

                    // Loop through all of the seek bar notches
                    for (int i = 0; i <= max; ++i) {

                        // Create the notch
                        View notch = new View(getContext());
                        if(textColor!=null) {
                            notch.setBackgroundColor(textColor.intValue());
                        }

                        // Figure out the height of the notch
                        int height =
                                i % notchValueWidth == 0 ? Util.dipToPixels(5) : 1;

                        // Tall 5 dp notches mark indices that are multiples of resolution / step.
                        // With labels both are 1, so every notch is tall unless a resolution
                        // option changes that.
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(1, height);

                        // Center the first
                        int centerOffset = 0;
                        // The end notches are pulled half a thumb inward.
                        if (i == 0) {
                            centerOffset = thumbWidth / 2;
                        } else if (i == max) {
                            centerOffset = -thumbWidth / 2;
                        }

                        // Left padding
                        params.setMargins(centerOffset + (int) (i * seekWidth), 0, 0, 0);

                        // Set the position of the notch
                        notches.addView(notch, params);
                    }

                    // Handle the labels seperately
                    for(int i = 0; i <= max; ++i) {

                        // Is there a label for this
                        if (i % notchValueWidth == 0) {

                            TextView textView = new AzimovTextView(getContext());
                            if(textColor!=null) {
                                textView.setTextColor(textColor.intValue());
                            }
                            textView.setTextSize(Theme.getDimension("feedback_slider_notches_text_size", R.dimen.feedback_slider_notches_text_size));

                            // Get the label
                            String label = null;
                            // Label mode maps the index to its snapped value and shows that
                            // choice's name. An index with no name gets no label.
                            if(useLabels) {
                                double value = indexToValue(i);
                                label = labels.get((int)value);
                            } else {
                                label = String.valueOf(minValue + i * step);
                            }

                            // Only add if we have a label
                            if(label != null) {
                                textView.setText(label);

                                float horizontalStringLength =
                                        textView.getPaint().measureText(label);

                                RelativeLayout.LayoutParams params =
                                        new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                                // Is this the first or last
                                int notchLeft = 0;
                                // The text layer has no thumb padding, so half a thumb is added
                                // here. The last label ends at its notch, middle labels are
                                // centred on theirs, and the first starts at 0.
                                if (i == max) {
                                    notchLeft =
                                            (int) (thumbWidth / 2 + i * seekWidth - horizontalStringLength);
                                } else if (i > 0) {
                                    notchLeft =
                                            (int) (thumbWidth / 2 + i * seekWidth - horizontalStringLength / 2);
                                }

                                // Does the previous have enough space
                                if(notchLeft > lastNotchRight) {

                                    // Left padding
                                    params.setMargins(notchLeft, 0, 0, 0);

                                    // Set the position of the notch
                                    notchesText.addView(textView, params);

                                    // Calculate the right of the text so we are always not overlapping
                                    lastNotchRight = (int) (notchLeft + horizontalStringLength);
                                }
                            }
                        }

                    }

                }
            });
        }
    }


    private void applyAnswerText(SeekBar seekBar, TextView counterView, String answerText, double step) {

        // Unparseable text gives null, and the slider is left as it is.
        Double answerValue = MathUtil.parseDoubleOrDefault(answerText, null);

        // Do we have an answer value
        if(answerValue!=null) {

            // Show the value
            showValue(counterView, answerValue);

            // Ensure that the value is inbetween the range
            if (answerValue > maxValue) {
                // The counter above shows the value before clamping; only the thumb position is
                // clamped.
                answerValue = maxValue;
            } else if (answerValue < minValue) {
                answerValue = minValue;
            }

            // For example, with labels, minValue 1 and a stored 3, the thumb goes to index 2.
            int position = (int) ((answerValue - minValue) / step);

            // Set the position
            seekBar.setProgress(position);
        }
    }

    /**
     * Show the value in the text view
     * @param textView the view
     * @param currentValue the value to show
     */
    private void showValue(TextView textView, double currentValue) {
        String value = null;
        if (useLabels) {
            // A value with no label leaves the counter text unchanged.
            value = labels.get((int) currentValue);
        } else {
            // Always two decimals, e.g. 1 shows as 1.00. The default locale is used, so some
            // locales show a comma.
            value = String.format("%.2f", currentValue);
        }

        // Set the value
        if(!TextUtils.isEmpty(value)) {
            textView.setText(value);
        }
    }
}

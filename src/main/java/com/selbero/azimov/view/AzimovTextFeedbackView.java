package com.selbero.azimov.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.selbero.azimov.R;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.JSONUtil;
import com.selbero.azimov.util.Util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Text feedback
 *
 */
public class AzimovTextFeedbackView extends AbsAzimovFeedbackView {

    /**
     * The text entry
     */
    private EditText editText;

    /**
     * The single thread scheduler used for text based changes
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * The plan future
     */
    private ScheduledFuture<?> pendingSave;

    /**
     * The constructor
     *
     * @param context the context
     */
    public AzimovTextFeedbackView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // a pending save still runs, then the thread ends
        executor.shutdown();
    }

    @Override
    public boolean isSubmitted() {
        // Untrimmed text is checked, so text of only spaces counts as submitted here, while
        // afterTextChanged treats it as no answer.
        final String val = editText.getText().toString();
        return !TextUtils.isEmpty(val);
    }

    @Override
    public void bind(FeedbackQuestionObj item, FeedbackAnswer answer, JSONArray answers) {
        super.bind(item, answer, answers);

        // load the text box
        LayoutInflater.from(getContext()).inflate(R.layout.feedback_textbox,
                this);

        // fill the text box
        editText = (EditText) findViewById(R.id.feedbackEditText);
        editText.setHint(question.getHint());
        final String savedAnswer = JSONUtil.firstString(answers);
        if (Util.isNotEmpty(savedAnswer)) {
            // The saved text is restored before the watcher is added, so restoring it does not
            // schedule a save.
            editText.setText(savedAnswer);
        }

        // listener for changes
        final TextWatcher watcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // silent changes
                setFeedbackEnabled(false);

                // don't save empty answers
                final String originalAnswer = AzimovTextFeedbackView.this.answer.loadAnswer();
                // Blank or all-space input becomes null, so it compares equal to having no stored
                // answer.
                String val = "";
                if (s != null) {
                    val = s.toString().trim();
                }
                if (val.length() == 0) {
                    val = null;
                }

                // if not modified do nothing
                if (TextUtils.equals(originalAnswer, val) == true) {
                    return;
                }

                // only the latest pending save is kept
                if (pendingSave != null) {
                    // Each change restarts the wait, so the save runs 2 seconds after the last
                    // edit.
                    pendingSave.cancel(true);
                }

                // defer the save by a couple of seconds to cater
                // for consecutive item updates. the final item
                // will be saved when complete.
                final String finalVal = val;
                if (executor.isShutdown()) {
                    executor = Executors.newSingleThreadScheduledExecutor();
                }
                // The save runs on the executor's single thread, not the UI thread, and with one
                // thread saves never overlap.
                pendingSave = executor.schedule(() -> {
                    // save the answer
                    final JSONArray jsonArray = new JSONArray();
                    jsonArray.put(finalVal);
                    AzimovTextFeedbackView.this.answer.setAnswers(jsonArray);
                    AzimovTextFeedbackView.this.answer.save();

                    // notify the listeners
                    notifyListeners(true, AzimovTextFeedbackView.this.answer.getAnswers());
                }, 2L, TimeUnit.SECONDS);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        editText.addTextChangedListener(watcher);
    }
}

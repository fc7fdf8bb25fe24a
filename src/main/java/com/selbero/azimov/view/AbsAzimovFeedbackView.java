/*
 * A vertical layout for one feedback question that can be enabled and marked required from another
 * question's answers. bind stores the question and answer and reads "enable" and "require" rule
 * arrays from the question options when it has a parent. It then adds the title row. Other views
 * register this one through getFeedbackChangeListener and setFeedbackChangeListener. Their
 * notifyListeners calls reach onFeedbackChanged, which resets the title style and recomputes
 * enabled, then required, from the answer array. Listeners are held through weak references.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.IFeedbackView;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.JSONUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class for providing feedback
 */
public abstract class AbsAzimovFeedbackView extends LinearLayout implements IFeedbackView, IFeedbackView.FeedbackChangeListener {

    private View titleRow;
    private TextView titleView;

    protected FeedbackQuestionObj question;
    protected FeedbackAnswer answer;
    private JSONArray enableRules;
    private JSONArray requireRules;
    protected boolean required = false;

    private Typeface titleTypeface;

    /**
     * Weak references let registered views be collected without unregistering; cleared entries
     * stay in the list and are skipped.
     */
    private List<WeakReference<FeedbackChangeListener>> listeners;

    public AbsAzimovFeedbackView(Context context) {
        super(context);
        listeners = new ArrayList<>();
        init();
    }

    /**
     * Binds the question and its answer to this view
     */
    public void bind(FeedbackQuestionObj question, FeedbackAnswer answer, JSONArray answerValues) {
        this.question = question;
        this.answer = answer;
        this.required = question.isRequired();

        //get the options json
        JSONObject opts = question.getOptionsJson();

        //answer is part of logic
        int parent = this.question.getParent();

        //process the options
        if (opts == null || parent <= 0) {
            //nothing to process
        } else {
            try {
                // Both keys must be present and hold JSON array text; if either lookup or parse
                // throws, the view is hidden with GONE instead of failing bind.
                this.enableRules = new JSONArray(opts.getString("enable"));
                this.requireRules = new JSONArray(opts.getString("require"));
            } catch (JSONException e) {
                setVisibility(GONE);
            }
        }

        addTitleRow();
    }

    /**
     * Notify all the listeners
     */
    public void notifyListeners(boolean b, JSONArray answerValue) {
        // Cleared references are skipped, and so is this view itself, so it never answers its own
        // change.
        for (int i = 0; i < listeners.size(); i++) {
            FeedbackChangeListener wr = listeners.get(i).get();

            if (wr == null || wr == this) {
                continue;
            }

            wr.onFeedbackChanged(b, answerValue);
        }
    }

    protected void addTitleRow() {

        // With an empty title no row is added, so titleView stays null and later title updates are
        // skipped.
        String questionStr = question.getTitle();

        if (!TextUtils.isEmpty(questionStr)) {
            titleRow = View.inflate(getContext(), R.layout.feedback_title_row, null);
            titleView = (TextView) titleRow.findViewById(R.id.feedback_title);
            // The inflated typeface is kept so setFeedbackEnabled(false) can restore it after
            // resetting the text appearance.
            titleTypeface = titleView.getTypeface();

            if (required) {
                // A trailing " *" marks a required question, e.g. "Age" becomes "Age *".
                questionStr += " *";
            }

            titleView.setText(questionStr);

            addView(titleRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    protected void init() {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public FeedbackQuestionObj getQuestion() {
        return question;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (titleView != null) {
            titleView.setEnabled(enabled);
        }
    }

    private void updateRequired(JSONArray arr) {
        // Starts from the question's own flag, so a required question stays required whatever the
        // rules say.
        boolean b = question.isRequired();

        // The !b condition stops the loop at the first matching rule.
        for (int i = 0; !b && i < requireRules.length(); i++) {
            String s = requireRules.optString(i);

            if (TextUtils.isEmpty(s)) {
                continue;
            }

            // A "*" rule, bare or JSON-quoted, matches any answer; other rules match when JSONUtil
            // finds that string among the answers.
            b = (s.equals("*") || s.equals("\"*\""))
                    || JSONUtil.containsString(s, arr);
        }

        //update the question string
        if (titleView != null) {
            String questionStr = question.getTitle();

            if (b && !TextUtils.isEmpty(questionStr)) {
                questionStr += " *";
            }

            // The title is rebuilt from the raw question title so a previous " *" is dropped when
            // the question is no longer required.
            titleView.setText(questionStr);
        }

        //set the question a answer required
        this.required = b;
    }

    @Override
    public boolean isFeedbackVisible() {
        // A question counts as visible feedback only when it is both required and currently
        // enabled.
        return required && isEnabled();
    }

    @Override
    public void setFeedbackChangeListener(FeedbackChangeListener listener) {

        //we already have the listener
        for (int i = 0; i < listeners.size(); i++) {
            FeedbackChangeListener wr = listeners.get(i).get();

            // Dedupe goes by equals against live references, so the same listener is not added
            // twice; a cleared reference never matches.
            if (listener.equals(wr)) {
                return;
            }
        }

        listeners.add(new WeakReference<FeedbackChangeListener>(listener));

        //notify the listener of the answer
        if (answer != null) {
            // The new listener gets the current answers at once, with required false, so it can
            // set its state without waiting for a change.
            listener.onFeedbackChanged(false, answer.getAnswers());
        }

    }

    @Override
    public void setFeedbackEnabled(boolean required) {
        if (this.titleView != null) {
            if (required) {
                // Colors the title with the cached feedback_error_color when set to true.
                int TXT_COL_ON = Theme.getCachedColor(getContext(), "feedback_error_color", true);
                titleView.setTextColor(TXT_COL_ON);
            } else {
                titleView.setTextAppearance(getContext(), android.R.style.TextAppearance);
                titleView.setTypeface(titleTypeface);
            }
        }
    }

    @Override
    public void onFeedbackChanged(boolean required, JSONArray answerValues) {
        // The error styling is cleared first, then enabled is computed before required from the
        // same answer array.
        setFeedbackEnabled(false);
        updateEnabled(answerValues);
        updateRequired(answerValues);
    }

    private void updateEnabled(JSONArray arr) {
        boolean b = false;

        // Enabled starts false, so with no matching rule the view is disabled; like
        // updateRequired, it stops at the first match.
        for (int i = 0; !b && i < enableRules.length(); i++) {
            String s = enableRules.optString(i);

            if (TextUtils.isEmpty(s)) {
                continue;
            }

            b = (s.equals("*") || s.equals("\"*\"")) || JSONUtil.containsString(s, arr);
        }

        setEnabled(b);

    }

    @Override
    public FeedbackChangeListener getFeedbackChangeListener() {
        // Returns the view itself, which is what another view passes to its own
        // setFeedbackChangeListener.
        return this;
    }
}

package com.selbero.azimov.interfaces;

import org.json.JSONArray;

/**
 * Interface feedback view
 */

public interface IFeedbackView {
    /**
     * Feedback change listener
     */
    interface FeedbackChangeListener {
        /**
         * On feedback changed
         *
         * @param isValid the status
         * @param jsonArray       the feedback text
         */
        void onFeedbackChanged(boolean isValid, JSONArray jsonArray);
    }

    /**
     * Feedback submitted?
     *
     * @return boolean value
     */
    boolean isSubmitted();

    /**
     * Set listener
     *
     * @param listener the feedback listener
     */
    void setFeedbackChangeListener(FeedbackChangeListener listener);

    /**
     * Get listener
     */
    FeedbackChangeListener getFeedbackChangeListener();

    /**
     * If feedback enabled
     *
     * @param isEnabled true if visible
     */
    void setFeedbackEnabled(boolean isEnabled);

    /**
     * Is visible?
     *
     * @return true if visible
     */
    boolean isFeedbackVisible();

}

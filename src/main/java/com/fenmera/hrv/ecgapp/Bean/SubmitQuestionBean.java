/*
 * Wraps one feedback text; an empty or null text is kept unchanged.
 */
package com.fenmera.hrv.ecgapp.Bean;

/**
 * Feedback request.
 */
public class SubmitQuestionBean {
    private String FeedbackContent;

    public void setFeedbackContent(String feedbackContent) {
        FeedbackContent = feedbackContent;
    }
}

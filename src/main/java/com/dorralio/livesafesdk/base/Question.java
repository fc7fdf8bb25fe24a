/*
 * Models one question an organization asks, with an optional answer pattern; the user's answer is
 * held in a PostAnswer created on the first addPostAnswer call.
 */
package com.dorralio.livesafesdk.base;

import android.text.TextUtils;

import java.util.List;

public class Question {

	public static final String TYPE_TEXT = "TEXT";
	public static final String TYPE_LIST = "LIST";

	private int id;
	private String type;
	private String question;
	private boolean answerRequired;
	private String answerRegex;
	private PostAnswer postAnswer;
	private List<Answer> answers;

	public List<Answer> getAnswers() {
		return answers;
	}

	public boolean isAnswerRequired() {
		return answerRequired;
	}

	public PostAnswer getPostAnswer() {
		return postAnswer;
	}

	public int getId() {
		return id;
	}

	/**
	 * The PostAnswer is created once and tagged with this question's id as a string; later calls
	 * only overwrite the answer.
	 */
	public void addPostAnswer(String choice) {
		if(postAnswer == null) {
			postAnswer = new PostAnswer();
            postAnswer.setQid(String.valueOf(id));
		}

        postAnswer.setAnswer(choice);
	}

	public String getQuestion() {
		return question;
	}

	public String getType() {
		return type;
	}

    public boolean matchesRegex(){
        // With no pattern, any state passes, even no answer. With a pattern, a missing answer
        // fails and a present one must match it in full.
        if(answerRegex != null && (postAnswer == null || !postAnswer.getAnswer().matches(answerRegex))) {
            return false;
        }
        return true;
    }

	public boolean hasPostAnswer() {
		return postAnswer != null && !TextUtils.isEmpty(postAnswer.getAnswer());
	}

	@Override
	public boolean equals(Object object) {
		// Equality uses the id alone, so two questions with the same id are equal whatever their
		// text or answer.
		if(object instanceof Question) {
			return ((Question) object).getId() == getId();
		}
		return false;
	}
}

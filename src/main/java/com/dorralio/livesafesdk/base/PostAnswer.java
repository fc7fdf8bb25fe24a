/*
 * Pairs a question id, held as text, with the chosen answer; Question.addPostAnswer fills both.
 */
package com.dorralio.livesafesdk.base;

public class PostAnswer {

	private String qid;
	private String answer;

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}
}

package com.selbero.azimov.model;

import android.database.Cursor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * FeedbackQuestionSet:  a set of feedback questions
 *
 *
 */
public class FeedbackQuestionSet {
	private int setId;
	private Map<Long, FeedbackQuestionObj> questions = new LinkedHashMap<Long, FeedbackQuestionObj>();

	/**
	 * Loads the question serials for one set in sort_order, then links children to parents found
	 * in the same set.
	 */
	public FeedbackQuestionSet(int setId) {
		this.setId = setId;
		String query = ""
				+ "SELECT s.feedback_question_ref as question_serial "
				+ "FROM feedback_set as s JOIN feedback_question as q "
				+ "WHERE s.feedback_question_ref = q.serial "
				+     "AND s.set_id = ? "
				+ "ORDER BY s.sort_order";
		Cursor cursor = Database.getDatabase()
			.rawQueryWithArgs(query, new String[] { String.valueOf(setId) } );

		// LinkedHashMap keeps sort_order, and a repeated serial keeps its first position.
		while (cursor.moveToNext()) {
			int serial = cursor.getInt(cursor.getColumnIndexOrThrow("question_serial"));
			FeedbackQuestionObj fq = new FeedbackQuestionObj(serial);
			questions.put(fq.getSerial(), fq);
		}
		cursor.close();

		/**
		 * assemble children questions.
		 */
		for (FeedbackQuestionObj question : questions.values()) {
			if (question.getParent() > 0) {
				FeedbackQuestionObj parent = questions.get((long) question.getParent());
				if (parent != null) {
					parent.addChild(question);
				}
			}
		}
	}

	/**
	 * return all the feedback questions defined in the set.
	 * @return questions
	 */
	public Collection<FeedbackQuestionObj> getQuestions() {
		return questions.values();
	}

	/**
	 * return the set id.
	 * @return set id
	 */
	public int getSetId() {
		return setId;
	}

	/**
	 * determine if the set has description field.
	 * @return true if there is any description field in the set; otherwise, false.
	 */
	public boolean hasDescription() {
		// Loads every question until a DESCRIPTION one is found; an empty set gives false.
		for (FeedbackQuestionObj obj : questions.values()) {
			FeedbackQuestionObj.FeedbackQuestionType type = obj.getQuestionType();
			if (type != null && type == FeedbackQuestionObj.FeedbackQuestionType.DESCRIPTION) {
				return true;
			}
		}
		return false;
	}
}

package com.selbero.azimov.model;

import android.database.Cursor;

import com.pritelor.core.util.StringUtil;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FeedbackQuestionObj:  Azimov specific Feedback Question DataObject class
 *
 * Layers an interface over the <code>feedback_question</code> table.
 */


public class FeedbackQuestionObj extends DataObject {
	/**
	 * Row mapper for a single question; ?1 is bound to the serial by hydrate.
	 */
	private static RowQuery QUERY = new RowQuery("SELECT * FROM feedback_question WHERE serial = ?1") {
		@Override
		protected void readRow(DataObject value, Cursor rs) throws SQLException {
			FeedbackQuestionObj obj = (FeedbackQuestionObj)value;
			obj.title = rs.getString(rs.getColumnIndexOrThrow("title"));
			obj.options = rs.getString(rs.getColumnIndexOrThrow("options"));
			obj.hint = rs.getString(rs.getColumnIndexOrThrow("hint"));
			// A null type column leaves type null. Any other value is upper-cased and trimmed
			// before valueOf, which throws for a name not in FeedbackQuestionType.
			String typeStr = rs.getString(rs.getColumnIndexOrThrow("type"));
			if (typeStr != null) {
				obj.type =  FeedbackQuestionType.valueOf(typeStr.toUpperCase(Locale.US).trim());
			}
			// If this read throws SQLException, or IllegalArgumentException for a missing column, the
			// warning is logged and required keeps false.
			try {
				obj.required = StringUtil.toBoolean(rs.getString(rs.getColumnIndexOrThrow("required")), false);
			} catch (SQLException | IllegalArgumentException sqle) {
				Log.warn("FeedbackQuestionObj", "required column doesn't exist in the table feedback_question", sqle);
			}
			// If this read throws SQLException, or IllegalArgumentException for a missing column,
			// parent keeps 0, which FeedbackQuestionSet treats as having no parent.
			try {
				obj.parent = rs.getInt(rs.getColumnIndexOrThrow("parent"));
			} catch (SQLException | IllegalArgumentException sqle) {
				Log.warn("FeedbackQuestionObj", "parent column doesn't exist in the table feedback_question", sqle);
			}
		}			
	};
		
	private String options;
	private String title;
	private String hint;
	private FeedbackQuestionType type;
	private boolean required;
	private int parent;
	private List<FeedbackQuestionObj> children = new ArrayList<FeedbackQuestionObj>();
	
	/**
	 * @param serial question serial
	 */
	public FeedbackQuestionObj(long serial) {
		super(serial);
	}
	
	/**
	 * 
	 * @return hint
	 */
	public String getHint() {
		ensureLoaded();
		return hint;
	}

	/**
	 * Does not call ensureLoaded. Null options give "{}" and malformed JSON gives an empty object,
	 * so this never throws JSONException.
	 */
	public JSONObject getOptionsJson() {
		try {
			return new JSONObject( options == null ? "{}" : options);
		} catch (JSONException jsone) {
			return new JSONObject();
		}
	}
	
	/**
	 * 
	 * @return parent serial id
	 */
	public int getParent() {
		// Values above 0 are the serial of the parent question.
		ensureLoaded();
		return parent;
	}
	
	/**
	 * 
	 * @return type
	 */
	public FeedbackQuestionType getQuestionType() {
		ensureLoaded();
		return type;
	}

	public String getTitle() {
		ensureLoaded();
		return title;
	}

	public boolean isRequired() {
		ensureLoaded();
		return required;
	}
	
	@Override
	protected void loadData() {
		QUERY.hydrate(this);
	}

	@Override
	public String getTableName() {
		return "feedback_question";
	}

	/**
	 * add a children question.
	 * @param obj child question
	 */
	public void addChild(FeedbackQuestionObj obj) {
		for (int i=0; i < children.size(); i++) {
			FeedbackQuestionObj q = children.get(i);
			if (q != null && q.equals(obj)) {
				return;
			}
		}
		children.add(obj);
	}

	public static enum FeedbackQuestionType {
		NUMBER,
		DESCRIPTION,
		YESNO,
		SLIDER,
		MULTI,
		EVENT_TYPE_LINK,
		SINGLE,
		BUTTON,
		DROPDOWN,
	}
}

package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Data model for a single user answer to a feedback question.
 */
public class FeedbackAnswer extends FeedbackAnswers {

    // the id to which the set is bound to
    private String objectId;
    // the object type to which the set is bound to
    private String objectType;
    // the question set serial
    private int setId;
    // the question serial
    private long questionSerial;
    // answer array, not applicable = -1, yes = 1, no = 0
    private JSONArray answers = new JSONArray();

    /**
     * Creates an instance for the given object.
     *
     * @param objectId         the object id
     * @param objectType       the object type
     * @param setId            the question set serial
     * @param questionSerial the question id
     */
    public FeedbackAnswer(String objectId, String objectType, int setId, long questionSerial) {
        this.objectId = objectId;
        this.objectType = objectType;
        this.setId = setId;
        this.questionSerial = questionSerial;
    }

    /**
     * Checks whether the answer entry exists in the database.
     *
     * @return true if it exists, otherwise false
     */
    public boolean existsInDb() {
        SQLiteDatabase db = UserData.getInstance().getDatabase();
        // An entry is identified by five columns: pid (the current database name), event_Serial
        // (objectId), type, set_id and question_serial. The numeric keys are bound as strings.
        Cursor cursor = db.rawQuery("SELECT event_Serial FROM FeedbackAnswers WHERE pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=?",
                new String[]{Model.getDbName(), objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Returns the answers
     *
     * @return answer a JSON array with the answers of the question
     */
    public JSONArray getAnswers() {
        return answers;
    }

    /**
     * Load the answer from DB
     *
     * @return the stored answer as JSON array string, or null if none exists
     */
    public String loadAnswer() {
        String answer = null;
        SQLiteDatabase db = UserData.getInstance().getDatabase();
        Cursor c = db.rawQuery("SELECT ANSWER FROM FeedbackAnswers WHERE pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=? ",
                new String[]{Model.getDbName(), objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});

        if (c.moveToFirst()) {
            answer = c.getString(c.getColumnIndexOrThrow("ANSWER"));
        }
        c.close();
        return answer;
    }

    /**
     * Check whether the question has been synchronised
     *
     * @return <code>true</code> if the question has been synchronised, <code>false</code> otherwise
     */
    public boolean isSynchronised() {
        SQLiteDatabase db = UserData.getInstance().getDatabase();
        Cursor c = db.rawQuery("SELECT synchronised FROM FeedbackAnswers WHERE pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=? ",
                new String[]{Model.getDbName(), objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});

        boolean answer = false;
        if (c.moveToFirst()) {
            answer = c.getInt(c.getColumnIndexOrThrow("synchronised")) == 1;
        }
        c.close();
        return answer;
    }

    /**
     * Persists the data to the database. This replaces any previously presisted data under the same
     * identifiers.
     */
    public void save() {
        SQLiteDatabase db = UserData.getInstance().getDatabase();

        // With an existing row, non-empty answers overwrite it and an empty array deletes it. With
        // no row, an empty array writes nothing, so an empty array never reaches the table through
        // this method.
        if (existsInDb()) {
            if (answers.length() > 0) {
                ContentValues cv = new ContentValues();
                cv.put("ANSWER", answers.toString());
                cv.put("timestamp", DateUtil.DateBuilder.now().toSqlDateTime());
                // Resetting to 0 lets queryUnsynchronised return this row again, so a changed
                // answer is sent even if an earlier version was already synchronised.
                cv.put("synchronised", 0);
                String sql = "pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=?";
                // After this update, the delete below matches on pid, event_Serial and type, so
                // it only removes question -1 rows stored for this object, whatever their set_id.
                db.update("FeedbackAnswers", cv, sql, new String[]{Model.getDbName(), objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});

                // delete any question -1 entry with answer 0 for this object
                db.delete("FeedbackAnswers",
                        "ANSWER = 0 AND question_serial = -1 AND pid = ? AND event_Serial = ? AND type = ?",
                        new String[]{Model.getDbName(), objectId, objectType});
            } else {
                // the answer is empty
                String sql = "pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=?";
                // An empty answer removes the row instead of storing "[]".
                db.delete("FeedbackAnswers", sql, new String[]{Model.getDbName(), objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});
            }
        } else if (answers.length() > 0) {
            // This insert sets neither timestamp nor synchronised.
            ContentValues cv = new ContentValues();
            cv.put("pid", Model.getDbName());
            cv.put("event_Serial", objectId);
            cv.put("type", objectType);
            cv.put("set_id", setId);
            cv.put("question_serial", questionSerial);
            cv.put("ANSWER", answers.toString());
            db.insert("FeedbackAnswers", null, cv);
        }
    }

    /**
     * Sets the question answer to "yes"
     */
    public void setAnswerYes() {
        try {
            // The value is stored as the string "1", not a number, so the saved ANSWER text is
            // ["1"]. getEventIdsWithAnswer matches this exact text, and ["0"] from setAnswerNo in
            // the same way.
            setAnswers(new JSONArray("[\"1\"]"));
        } catch (JSONException e) {
            // JSONException is checked, so it must be caught even though the literal is fixed.
            Log.info("FeedbackAnswer", e.getMessage());
        }
    }

    /**
     * Sets the question answer to "not applicable"
     */
    public void setAnswerNotApplicable() {
        try {
            setAnswers(new JSONArray("[\"-1\"]"));
        } catch (JSONException e) {
            Log.info("FeedbackAnswer", e.getMessage());
        }
    }

    /**
     * Sets the question answer to "no"
     */
    public void setAnswerNo() {
        try {
            setAnswers(new JSONArray("[\"0\"]"));
        } catch (JSONException e) {
            Log.info("FeedbackAnswer", e.getMessage());
        }
    }

    /**
     * Sets the question anwers
     *
     * @param answers the array of answers
     */
    public void setAnswers(JSONArray answers) {
        // Null becomes an empty array, so a later save() deletes the stored row.
        this.answers = answers != null ? answers : new JSONArray();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared, so a subclass instance is never equal to this class.
        if (o == null || FeedbackAnswer.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FeedbackAnswer that = (FeedbackAnswer) o;

        if (questionSerial != that.questionSerial) return false;
        if (setId != that.setId) return false;
        if (answers != null ? !answers.equals(that.answers) : that.answers != null)
            return false;
        if (objectId != null ? !objectId.equals(that.objectId) : that.objectId != null)
            return false;
        return objectType != null ? objectType.equals(that.objectType) : that.objectType == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (objectId != null ? objectId.hashCode() : 0);
        result = 31 * result + (objectType != null ? objectType.hashCode() : 0);
        result = 31 * result + setId;
        // The cast keeps only the low 32 bits. For example, question serials 1 and 4294967297
        // contribute the same value.
        result = 31 * result + (int) questionSerial;
        result = 31 * result + (answers != null ? answers.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FeedbackAnswer{" +
                "mObjectId='" + objectId + '\'' +
                ", mObjectType='" + objectType + '\'' +
                ", mSetId=" + setId +
                ", mQuestionSerial=" + questionSerial +
                ", mAnswer='" + answers + '\'' +
                '}';
    }
}

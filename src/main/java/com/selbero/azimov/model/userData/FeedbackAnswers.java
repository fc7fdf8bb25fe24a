package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestionSet;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.pojo.sections.FeedbackDataExtensionSection;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

/**
 * Static access to the FeedbackAnswers table. Rows are keyed by pid, event_Serial, type, set_id
 * and question_serial. Rows with question_serial -1 hold a per-object answer, which is read by
 * getObjectAnswer, getEventIdsWithAnswer and hasEventAnswer.
 */
public class FeedbackAnswers extends UserDataBase {

    /**
     * Identifies which feedback answers to be synchronized.
     */
    public static class FeedbackAnswerIdentifier {
        public final String eventSerial;
        public final String type;
        public final long setId;
        public final long questionSerial;

        public FeedbackAnswerIdentifier(String eventSerial, String type, long setId, long questionSerial) {
            this.eventSerial = eventSerial;
            this.type = type;
            this.setId = setId;
            this.questionSerial = questionSerial;
        }
    }

    /**
     * Query the database for cursor of records to be sent. This cursor must be closed
     *
     * @return cursor pointing to the unsynchronised answer records
     */
    public static Cursor queryUnsynchronised() {
        // Returns every row for the current pid with synchronised=0, ordered by event_Serial. The
        // caller must close the cursor.
        return getDatabase().query("FeedbackAnswers",
                new String[]{"event_Serial",
                        "set_id",
                        "question_serial",
                        "timestamp",
                        "ANSWER",
                        "type",
                },
                "pid = ? AND synchronised=0",
                new String[]{Model.getDbName()},
                null,
                null,
                "event_Serial");
    }

    /**
     * Set the feedback answers
     *
     * @param eventSerial       the event or discovery object event serial
     * @param type              the object type of the answer set
     * @param questionSerial    the question id
     * @param setId             the question set serial
     * @param answers           the list of answers, may <code>null</code>
     * @param timestamp         the timestamp in UTC
     * @param synchronised      true if the answers have been synchronized
     */
    public static boolean saveAnswer(
            String eventSerial,
            String type,
            long questionSerial,
            long setId,
            JSONArray answers,
            String timestamp,
            boolean synchronised) {
        // Works as an upsert: update first, then insert if no row matched. Returns true when a row
        // was updated or the insert returned a positive row id. A failed insert returns -1 and
        // yields false.
        ContentValues cv = new ContentValues();


        if (answers == null) {
            cv.putNull("ANSWER");
        } else {
            cv.put("ANSWER", answers.toString());
        }

        // A null timestamp means now. Otherwise the value is read as ISO 8601 and stored in SQL
        // date-time form.
        cv.put("timestamp", timestamp == null ? DateUtil.DateBuilder.now().toSqlDateTime() : DateUtil.DateBuilder.fromIso8601(timestamp).toSqlDateTime());
        cv.put("synchronised", synchronised ? 1 : 0);

        boolean rowsAffected = getDatabase().update(
                "FeedbackAnswers",
                cv,
                "pid = ? AND event_Serial = ? AND type = ? AND set_id = ? AND question_serial = ?",
                new String[]{Model.getDbName(), eventSerial, type, String.valueOf(setId), String.valueOf(questionSerial)}
        ) > 0;

        if (!rowsAffected) {
            // Key columns are added only after the update found no row, so the update never
            // rewrites them.
            cv.put("pid", Model.getDbName());
            cv.put("event_Serial", eventSerial);
            cv.put("type", type);
            cv.put("set_id", setId);
            cv.put("question_serial", questionSerial);

            return getDatabase().insert(
                    "FeedbackAnswers",
                    null,
                    cv
            ) > 0;
        }

        return true;
    }

    /**
     * Loads the answer stored under question serial -1 for the given object.
     *
     * @param objectEventSerial the event serial of the object
     * @param objectType        the type of object
     * @return the string, may be <code>null</code>
     */
    public static String getObjectAnswer(String objectEventSerial, String objectType) {
        // Reads the question -1 row for this object and type. If several rows match, only the
        // first is used.
        Cursor cursor = getDatabase().query(
                "FeedbackAnswers",
                new String[]{"ANSWER"},
                "pid = ? AND question_serial=? AND event_Serial=? AND type=?",
                new String[]{Model.getDbName(), String.valueOf(-1), objectEventSerial, objectType},
                null,
                null,
                null
        );
        // Stays null when the cursor is null, no row exists, or the stored ANSWER is NULL, which
        // saveAnswer can write.
        String decliner = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                decliner = cursor.getString(0);
            }
            cursor.close();
        }
        return decliner;
    }

    /**
     * Mark the given answer as synchronized.
     *
     * @param answer  the answer
     */
    public static void markSynchronised(FeedbackAnswerIdentifier answer) {
        SQLiteDatabase db = getDatabase();
        // Without a database, nothing is marked.
        if (db == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("synchronised", 1);

        boolean rowsAffected = db.update("FeedbackAnswers",
                cv,
                "pid = ? AND event_Serial = ? AND type = ? AND set_id = ? AND question_serial = ?",
                new String[]{Model.getDbName(), answer.eventSerial, answer.type, String.valueOf(answer.setId), String.valueOf(answer.questionSerial)}) > 0;

        // if an record does not exist, create it so that its not picked up in the next sync.
        if (!rowsAffected) {
            // This placeholder row holds "[]" with synchronised 1, so queryUnsynchronised skips
            // it. The row still makes FeedbackAnswer.existsInDb and hasEventAnswer return true.
            cv.put("event_Serial", answer.eventSerial);
            cv.put("pid", Model.getDbName());
            cv.put("set_id", answer.setId);
            cv.put("question_serial", answer.questionSerial);
            cv.put("ANSWER", new JSONArray().toString());
            cv.put("timestamp", DateUtil.DateBuilder.now().toSqlDateTime());
            cv.put("type", answer.type);
            db.insert("FeedbackAnswers", null, cv);
        }
    }

    /**
     * Gets list of event ids (serials) for which the user has provided feedback or not, depending on the setting.
     *
     * @param set Whether to return events for which the user has set or not.
     * @return The list of event ids matching the given setting.
     */
    public static List<Long> getEventIdsWithAnswer(final boolean set) {
        List<Long> eventIds = new ArrayList<>();
        // Matches type "e" rows for question -1 whose ANSWER text is exactly ["1"] or ["0"], as
        // written by setAnswerYes and setAnswerNo. Rows holding ["-1"] or "[]" never match.
        Cursor cursor = UserDataBase.getDatabase().query("FeedbackAnswers", new String[]{"event_Serial"},
                "pid = ? AND type=? AND question_serial=? AND ANSWER=?",
                new String[]{Model.getDbName(), "e", Integer.toString(-1), set ? "[\"1\"]" : "[\"0\"]"}, null, null, null);

        if (cursor != null) {
            List<Long> favorites = CONFIG.eventFeedbackInjectedFavorites();
            while (cursor.moveToNext()) {
                long serial = cursor.getLong(0);
                Event event = new Event(serial);
                // Always eligible when set is true or addFavoriteToFeedback is off. Otherwise a
                // "no" event qualifies only if it is an injected favorite or hidden. The serial is
                // boxed to Long, matching the List<Long>.
                boolean isEligible = !CONFIG.addFavoriteToFeedback() || set || favorites.contains(serial) || event.isHidden();
                // Each matching row runs further queries through hasFeedback, so cost grows with
                // the row count.
                if (isEligible && FeedbackDataExtensionSection.isAvailable(event) && hasFeedback(event)) {
                    eventIds.add(serial);
                }
            }
            cursor.close();
        }

        return eventIds;
    }

    /**
     * Gets whether the given object has actional feedback forms associated with it. DOES NOT determine whether feedback
     * has been answered, just whether it exists and is actionable.
     *
     * @param object The object.
     * @return <code>true</code> if there exists at least one feedback form for the given object, <code>false</code> otherwise.
     */
    public static boolean hasFeedback(DataObject object) {
        List<String> keys = new ArrayList<>();
        Cursor c = null;
        try {
            c = DetailsDisplay.queryByObjectAndStyles(object, Collections.singletonList(DetailsDisplay.EStyle.FEEDBACK.toString()));
            while (c.moveToNext()) {
                // data extension key holding the question set id
                String column = c.getString(3);
                if (Util.isNotEmpty(column)) {
                    keys.add(column);
                }
            }
        } catch (SQLException ex) {
            // A query failure is treated as having no feedback.
            Log.verbose("FeedbackAnswers", "hasFeedback: SQLException retrieving detail display types: " + ex.getMessage());
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (keys.isEmpty()) {
            return false;
        }

        List<Integer> setIds = new ArrayList<>();
        for (String key : keys) {
            // A missing or unparseable value becomes -1 and is skipped, so a real set id of -1
            // would also be dropped.
            int id = MathUtil.parseIntOrDefault(object.getDataExtensionByKey(key), -1);
            if (id != -1) {
                setIds.add(id);
            }
        }
        boolean match = false;
        for (int setId : setIds) {
            // Stops at the first set with questions. A set that fails to load is logged and the
            // next one is tried.
            try {
                FeedbackQuestionSet questionSet = new FeedbackQuestionSet(setId);
                if (!questionSet.getQuestions().isEmpty()) {
                    match = true;
                    break;
                }
            } catch (SQLException ex) {
                Log.verbose("FeedbackAnswers", "hasFeedback: SQLException retrieving question set for set id " + setId + ": " + ex.getMessage());
            }
        }
        return match;
    }

    /**
     * True when any question -1 row exists for this event and type, whatever its ANSWER holds,
     * including the "[]" placeholder written by markSynchronised.
     */
    public static boolean hasEventAnswer(
            long eventNumber,
            String type
    ) {
        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.query("FeedbackAnswers",
                new String[]{"event_Serial"},
                "event_Serial=? AND pid =? AND type=? AND question_serial=? ",
                new String[]{String.valueOf(eventNumber), Model.getDbName(), type, Integer.toString(-1)},
                null,
                null,
                null);

        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }

        return false;

    }

    /**
     * Emitted when the feedback has changed.
     */
    public static class OnFeedbackChanged {
    }

    /**
     * Emitted when required feedback has changed.
     */
    public static class OnRequiredFeedbackChanged {
    }
}

/*
 * Stores live session polls in the SessionLivePolls table of the encrypted user database and wraps
 * one row as an object. Server data enters through savePoll, which updates the row with that id or
 * inserts it with session and pid, while saveAnswers, getUnsentAnswers and markAnswersSent track
 * the attendee's own answers until they are sent. Every reader uses getProjection, whose column
 * order the cursor constructor reads by index, so the two must change together. Polls can pair up
 * in a group whose group_id equals the leading poll's _id, and the group methods use that rule to
 * find the partner.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class SessionLivePolls extends UserDataBase {

    private int pollId;
    private String question;
    private PollType pollType;
    private List<String> options;
    private List<Integer> results;
    private int userCount;
    private List<Integer> answers;
    private boolean answersSent;
    private Date closeTime;
    /**
     * Null without a group; equal to pollId when this poll leads its group.
     */
    private Integer groupId;
    /**
     * Holds the pvalue text, not the open/closed section label that getProjection computes at
     * index 11.
     */
    private String header;
    private Date openTime;

    public enum PollType {
        SINGLE,
        MULTI
    }

    public enum PollChartType {
        HORZ,
        VERT
    }

    /**
     * Selects one poll by _id alone, with no pid or session condition, and with an empty header
     * column.
     */
    public static SqlCursorLoader getPollLoader(Context context, Integer id) {
        return new SqlCursorLoader(context, getDatabase(context), "SessionLivePolls", getProjection(context, false), "_id = ?", new String[]{id.toString()}, null);
    }

    // Loads the other polls of the group whose first poll has the given id
    public static SqlCursorLoader getGroupSiblingLoader(Context context, Integer groupId) {
        // The id is bound twice, once to match group_id and once to exclude the leader's own row,
        // so in a two-poll group only the follower remains.
        return new SqlCursorLoader(context, getDatabase(context), "SessionLivePolls", getProjection(context, false), "group_id = ? AND _id != ?", new String[]{groupId.toString(), groupId.toString()}, null);
    }

    /**
     * Builds the column list in the order the cursor constructor reads; index 11 is either a
     * section label chosen in SQL by comparing time_close with the current time, or an empty
     * string.
     */
    public static String[] getProjection(Context context, boolean withHeader) {
        String openLabel = context.getString(R.string.session_live_poll_section_open);
        String closedLabel = context.getString(R.string.session_live_poll_section_closed);
        StringBuilder stringBuilder = new StringBuilder();
        if (withHeader) {
            // A NULL time_close makes the comparison not true, so such a poll gets the open label.
            stringBuilder.append("CASE WHEN time_close <= datetime('now') THEN '");
            stringBuilder.append(closedLabel);
            stringBuilder.append("' ELSE '");
            stringBuilder.append(openLabel);
            stringBuilder.append("' END");
        } else {
            stringBuilder.append("''");
        }
        stringBuilder.append(" AS ");
        stringBuilder.append("header");
        // These positions fix the indices in SessionLivePolls(Cursor): time_close is 8, group_id
        // 9, pvalue 12 and time_open 13.
        return new String[]{"_id", "question", "type", "options", "results", "num_users", "answers", "answers_sent", "time_close", "group_id", "chart_type", stringBuilder.toString(), "pvalue", "time_open"};
    }

    /**
     * Upserts one poll: a null argument, or numUsers below zero, leaves its column out, so an
     * update keeps the stored value.
     */
    public static void savePoll(Context context, String sessionId, Integer id, String question, PollType pollType, String options, String timestamp, String results, int numUsers, String timeOpen, String timeClose, Boolean active, Integer groupId, PollChartType chartType, String pvalue) {
        ContentValues contentValues = new ContentValues();
        if (question != null) {
            contentValues.put("question", question);
        }
        if (pollType != null) {
            // Enum names are stored lower-case; the cursor constructor upper-cases them again
            // before valueOf.
            contentValues.put("type", pollType.name().toLowerCase());
        }
        if (options != null) {
            contentValues.put("options", options);
        }
        if (results != null) {
            contentValues.put("results", results);
        }
        // An int cannot be null, so any negative count means "not given"; 0 is still stored.
        if (numUsers > -1) {
            contentValues.put("num_users", Integer.valueOf(numUsers));
        }
        if (active != null) {
            contentValues.put("active", active);
        }
        if (groupId != null) {
            contentValues.put("group_id", groupId);
        }
        if (pvalue != null) {
            contentValues.put("pvalue", pvalue);
        }
        if (chartType != null) {
            contentValues.put("chart_type", chartType.name().toLowerCase());
        }
        if (timestamp != null) {
            // Each ISO 8601 time is rewritten as UTC text by DateUtil, so stored times share one
            // format.
            contentValues.put("timestamp", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timestamp)));
        }
        // The text "null" is skipped like a real null, so it never reaches the ISO 8601 parser.
        if (timeOpen != null && !timeOpen.equals("null")) {
            contentValues.put("time_open", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timeOpen)));
        }
        if (timeClose != null && !timeClose.equals("null")) {
            contentValues.put("time_close", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timeClose)));
        }
        // Existence is checked by _id alone, but the update below also requires matching pid and
        // session_id, so a row with this id under another pid or session is left unchanged and
        // nothing is inserted.
        Cursor cursor = getDatabase(context).query("SessionLivePolls", new String[]{"_id"}, "_id=?", new String[]{Integer.toString(id.intValue())}, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        if (exists) {
            getDatabase(context).update("SessionLivePolls", contentValues, "pid = ? AND session_id = ? AND _id=?", new String[]{Model.getDbName(), sessionId, Integer.toString(id.intValue())});
            return;
        }
        // Key columns are written only on insert, so an update never moves a poll to another
        // session.
        contentValues.put("_id", id);
        contentValues.put("session_id", sessionId);
        contentValues.put("pid", Model.getDbName());
        getDatabase(context).insert("SessionLivePolls", null, contentValues);
    }

    /**
     * Replaces the answers column with the array's JSON text; with sent false the answers_sent
     * column is left as it was, so an earlier sent flag stays set.
     */
    public static void saveAnswers(Context context, String sessionId, int id, JSONArray answers, boolean sent) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("answers", answers.toString());
        if (sent) {
            contentValues.put("answers_sent", Integer.valueOf(1));
        }
        getDatabase(context).update("SessionLivePolls", contentValues, "pid = ? AND session_id = ? AND _id=?", new String[]{Model.getDbName(), sessionId, Integer.toString(id)});
    }

    public static void markAnswersSent(Context context, List<Integer> ids) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("answers_sent", Integer.valueOf(1));
        // The ids are joined into the IN list, e.g. [4, 7] gives "_id IN (4,7)", and the update
        // spans every session of the current pid.
        getDatabase(context).update("SessionLivePolls", contentValues, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?", new String[]{Model.getDbName()});
    }

    public static SqlCursorLoader getSessionPollsLoader(Context context, String sessionId) {
        // Shows active polls of the session that have opened or have no open time; later close
        // times come first, then ascending id, and SQLite sorts a NULL time_close last in
        // descending order.
        return new SqlCursorLoader(context, getDatabase(), "SessionLivePolls", getProjection(context, true), "pid = ? AND session_id=? AND active=1 AND (time_open <= datetime('now') OR time_open IS NULL)", new String[]{Model.getDbName(), sessionId}, "time_close DESC, _id ASC");
    }

    public static Cursor getUnsentAnswers(Context context, String sessionId) {
        // Returns _id and answers of rows holding answers not yet sent; the caller must close the
        // cursor.
        return getDatabase(context).query("SessionLivePolls", new String[]{"_id", "answers"}, "pid = ? AND session_id = ? AND answers_sent=0 AND answers IS NOT NULL", new String[]{Model.getDbName(), sessionId}, null, null, null);
    }

    /**
     * Reads the current row in getProjection order; the cursor must already be positioned on a
     * row.
     */
    public SessionLivePolls(Cursor cursor) {
        this.pollId = cursor.getInt(0);
        this.question = cursor.getString(1);
        // An unknown type string makes valueOf throw IllegalArgumentException.
        this.pollType = PollType.valueOf(cursor.getString(2).toUpperCase(Locale.ROOT));
        this.options = Util.parseStringList(cursor.getString(3));
        this.results = Util.parseIntegerList(cursor.getString(4));
        this.userCount = cursor.getInt(5);
        this.answers = Util.parseIntegerList(cursor.getString(6));
        // Only the value 1 counts as sent.
        boolean sent = true;
        if (cursor.getInt(7) != 1) {
            sent = false;
        }
        this.answersSent = sent;
        this.closeTime = DateUtil.parseUtcDateTime(cursor.getString(8));
        // isNull keeps a missing group as null rather than a number.
        this.groupId = cursor.isNull(9) ? null : Integer.valueOf(cursor.getInt(9));
        PollChartType chartType;
        if (cursor.isNull(10)) {
            chartType = PollChartType.VERT;
        } else {
            chartType = PollChartType.valueOf(cursor.getString(10).toUpperCase());
        }
        // The pvalue column: PollAdapter shows getHeader() as the p-value ("p = %1$s").
        this.header = cursor.getString(12);
        this.openTime = DateUtil.parseUtcDateTime(cursor.getString(13));
    }

    /**
     * Returns a group's polls in group order, leader first. A poll without a group, or whose
     * partner is not stored, is returned as a one-element list.
     */
    public List<SessionLivePolls> getGroupPolls() {
        Integer position = getGroupPosition();
        SessionLivePolls other = getOtherGroupPoll();
        if (position == null || other == null) {
            return Collections.singletonList(this);
        }
        // E.g. with groupId 5, poll 5 has position 1 and comes first, and poll 6 with group_id 5
        // has position 2 and comes second.
        List<SessionLivePolls> arrayList = new ArrayList(2);
        if (position.intValue() == 1) {
            arrayList.add(this);
            arrayList.add(other);
        } else {
            arrayList.add(other);
            arrayList.add(this);
        }
        return arrayList;
    }

    public List<Integer> getAnswers() {
        return this.answers;
    }

    public int getNumUsers() {
        return this.userCount;
    }

    public List<String> getOptions() {
        return this.options;
    }

    /**
     * Queries synchronously on the calling thread through loadInBackground: a leader loads the
     * first row sharing its group_id with another id, a follower loads the poll whose _id is its
     * groupId; null without a group or a match.
     */
    public SessionLivePolls getOtherGroupPoll() {
        Context appContext = Controller.getAppContext();
        Integer position = getGroupPosition();
        if (position == null) {
            return null;
        }
        SqlCursorLoader loader;
        if (position.intValue() == 1) {
            loader = getGroupSiblingLoader(appContext, this.groupId);
        } else {
            loader = getPollLoader(appContext, this.groupId);
        }
        Cursor cursor = loader.loadInBackground();
        // The found row is copied into a new object before the cursor is closed, so the result
        // does not depend on the cursor.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        SessionLivePolls sessionLivePolls = new SessionLivePolls(cursor);
        cursor.close();
        return sessionLivePolls;
    }

    public String getHeader() {
        return this.header;
    }

    public String getQuestion() {
        return this.question;
    }

    public List<Integer> getResults() {
        return this.results;
    }

    // 1 if this poll leads its group, 2 if it follows it, null without a group
    public Integer getGroupPosition() {
        Integer num = this.groupId;
        if (num == null) {
            return null;
        }
        return Integer.valueOf(num.intValue() == this.pollId ? 1 : 2);
    }

    public Date getCloseTime() {
        return this.closeTime;
    }

    public Date getOpenTime() {
        return this.openTime;
    }

    public boolean isAnswersSent() {
        return this.answersSent;
    }

    public boolean isClosed() {
        // Strictly before now, so at the exact close instant this returns false, while the SQL
        // header in getProjection uses <= and already shows the closed label.
        return this.closeTime.before(DateUtil.now());
    }

    public boolean isMulti() {
        return this.pollType == PollType.MULTI;
    }

    public int getId() {
        return this.pollId;
    }
}

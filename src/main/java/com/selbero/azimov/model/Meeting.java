/*
 * Maps a meeting to the meeting table and its key/value rows in meeting_extra, and adapts it to
 * AgendaObj for reminders and device-calendar entries. A meeting is built either from a cursor
 * whose columns follow the Column enum order, or from an id and filled later: the getters call
 * ensureLoaded, and loadData fills the fields through the HYDRATE_QUERY join. save writes the row
 * inside one transaction and falls back to an update by original_id when the insert fails. It then
 * rewrites the attendees and extras under the resulting serial. MeetingAgenda changes reminder and
 * calendar fields on the wrapped meeting and saves it straight away.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.MeetingAttendeeController;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class Meeting extends DataObject{
    
    /**
     * The declaration order is the cursor layout: readRow and populateFromCursor read each field
     * at its ordinal, and buildColumnList selects the columns in this same order, so inserting or
     * reordering a constant shifts every index.
     */
    public enum Column {
        name,
        start_time,
        end_time,
        location,
        _id,
        original_id,
        color,
        description,
        top_right_image,
        reminder, //Meeting reminder in minutes
        calendar_id,
        calendar_event_id; 
        
        /**
         * Gives, for example, meeting._id; the table prefix is needed in the join because
         * meeting_extra has its own _id column.
         */
        public String withTableName() {
            return TABLE_NAME + "." + name();
        }
    }

    /**
     * The serial column holds the _id of the owning meeting and is the join key. In the hydrate
     * cursor these columns come after all Column entries, so each index is its ordinal plus
     * Column.values().length.
     */
    public enum ColumnExtra {
        key,
        value,
        serial;
        
        public String withTableName() {
            return "meeting_extra." + name(); 
        }
    }

    public static String TABLE_NAME = "meeting";

    private String description = "";
    private String location = "";
    private String color;
    private String topRightImage; 
    private Date startDate;
    private Date endDate;

    private HYDRATE_QUERY hydrateQuery = new HYDRATE_QUERY();

    /**
     * Keyed by the serial as text; populateFromCursor and reassignAttendees replace it with a
     * controller keyed by the serial actually read or saved.
     */
    private MeetingAttendeeController attendeeController = new MeetingAttendeeController(getSerial()+ "");
    
    /**
     * -1 marks a value not yet read or set, and save leaves such columns out: an insert then gets
     * the table's DEFAULT(0), and an update keeps the stored value. hasReminder treats both -1 and
     * 0 as no reminder.
     */
    private int reminder = -1; 
    private int calendarId = -1; 
    private long calendarEventId = -1; 
    /**
     * Each entry becomes one meeting_extra row on save; a repeated key overwrites the earlier
     * value.
     */
    private Map<String, String> extras =  new HashMap<>();


    /**
     * Adapts a meeting to AgendaObj. The label getters return fixed strings.
     */
    public static class MeetingAgenda implements AgendaObj {
        Meeting meeting;
        public MeetingAgenda(Meeting meeting){
            this.meeting = meeting;
        }

        @Override
        public String getOnlyThisLabel() {
            return Controller.getAppContext().getString(R.string.only_this_meeting );
        }

        @Override
        public Date getStartDate() {
            return meeting.getStartDate();
        }

        @Override
        public String getRemovingAllLabel() {
            return Controller.getAppContext().getString(R.string.removing_all_meetings_from_calendar);
        }

        @Override
        public String getLocation() {
            return meeting.getLocation();
        }

        @Override
        public String getDescription() {
            return meeting.getDescription();
        }

        @Override
        public String getReminderLabel() {
            return Controller.getAppContext().getString(R.string.meeting_reminder);
        }

        @Override
        public long getCalendarEventId() {
            return meeting.getCalendarEventId(); 
        }

        @Override
        public int getReminderMinutes() {
            return meeting.getReminder(); 
        }

        @Override
        public String getName() {
            return meeting.name();
        }

        @Override
        public long getId() {
            return meeting.getSerial();
        }

        @Override
        public String getAddThisLabel() {
            return Controller.getAppContext().getString(R.string.add_this_meeting_to_calendar);
        }

        /**
         * Any current reminder and its alarm are cleared first. For a positive value the alarm
         * time is the start minus the minutes, e.g. a 10:00 start with 15 gives 09:45. The minutes
         * are stored and the event added only when that time is still ahead. The result is true
         * whenever the minutes are positive and a start date exists, even if the time has passed,
         * and false otherwise.
         */
        @Override
        public boolean setReminder(int minutes) {
            cancelReminder(true);
            if(minutes > 0){
                Date startDate = meeting.getStartDate();
                if(startDate != null) {
                    // The 60000L literal makes the product a long, so large minute counts do not
                    // overflow int.
                    long millis = startDate.getTime() - minutes * 60000L;
                    if (millis > System.currentTimeMillis()) {
                        meeting.reminder = minutes;
                        meeting.save();
                        String description = getEventDescription();
                        addCalendarEvent(meeting.getSerial(), meeting.name, description, millis);
                    }
                    return true;
                }
            }
            return false; 
        }

        @Override
        public boolean hasReminder() {
            return meeting.getReminder() > 0;
        }

        /**
         * Only acts when a reminder is set (reminder > 0). It always cancels the alarm. With
         * clearReminder true it also stores 0, which hasReminder reads as no reminder.
         */
        @Override
        public void cancelReminder(boolean clearReminder) {
            if(hasReminder()){
                EventFavorites.cancelAlarm(meeting.getSerial(), meeting.name, getEventDescription());
                if(clearReminder) {
                    meeting.reminder = 0;
                    meeting.save();
                }
            }
        }

        /**
         * True once the meeting has started. A meeting with no start date is never past.
         */
        @Override
        public boolean isPast() {
            Date startDate = meeting.getStartDate();
            return startDate != null && startDate.before(DateUtil.now());
        }

        @Override
        public String getAllLabel() {
            return Controller.getAppContext().getString(R.string.all_meetings);

        }

        @Override
        public String getRemoveAllLabel() {
            return Controller.getAppContext().getString(R.string.remove_all_meetings_from_calendar);
        }

        @Override
        public boolean isInCalendar() {
            // An id of 0 or less means no event was recorded, since the column defaults to 0 and
            // the field to -1; otherwise AgendaUtil is asked whether that event is present.
            long calendarEventId = getCalendarEventId();
            return calendarEventId > 0 && AgendaUtil.hasCalendarEvent(calendarEventId); 
        }

        @Override
        public void prepareForReminder() {

        }

        @Override
        public String getAddAllLabel() {
            return Controller.getAppContext().getString(R.string.add_all_meetings_to_calendar);
        }

        @Override
        public String getApplyToAllLabel() {
            return Controller.getAppContext().getString(R.string.reminder_apply_to_all_meetings_message);
        }

        @Override
        public int getCalendarId(){
            return meeting.getCalendarId(); 
        }

        @Override
        public boolean hasSerial() {
            // Compares against -1, the value save treats as having no serial.
            return getId() != -1;
        }

        @Override
        public Date getEndDate() {
            return meeting.getEndDate();
        }

        /**
         * The same date text is passed both when adding the calendar event and when cancelling the
         * alarm.
         */
        public String getEventDescription(){
            return Event.formatDatesWithDefaults(meeting.getStartDate(), meeting.getEndDate(), null);
        }        

        public void addCalendarEvent(long id, String title, String description, long millis) {
            AgendaUtil.addCalendarEvent(id, title, description, millis);
        }

        /**
         * Saves at once, so the ids persist even if nothing else on the meeting changes.
         */
        @Override
        public void setCalendarIds(int calendarId, long calendarEventId) {
            meeting.calendarId = calendarId;
            meeting.calendarEventId = calendarEventId;
            meeting.save();
        }


        @Override
        public void prepareForCalendar() {

        }
    }

    /**
     * Loads one meeting by _id together with its meeting_extra rows. A meeting with n extras gives
     * n rows, and one with none gives a single row whose extra columns are null.
     */
    private class HYDRATE_QUERY extends RowQuery {
        @Override
        protected void readRow(DataObject dataObjectIn, Cursor cursor) throws SQLException {
            Meeting m = (Meeting) dataObjectIn;
            
            m.name = cursor.getString(Column.name.ordinal());
            m.startDate = SqliteDB.getDate(cursor, Column.start_time.ordinal()); 
            m.endDate = SqliteDB.getDate(cursor, Column.end_time.ordinal()); 
            m.location = cursor.getString(Column.location.ordinal());
            m.serial = cursor.getInt(Column._id.ordinal());
            m.originalSerial = cursor.getString(Column.original_id.ordinal());
            m.color = cursor.getString(Column.color.ordinal());
            m.topRightImage = cursor.getString(Column.top_right_image.ordinal());
            m.description = cursor.getString(Column.description.ordinal());
            m.reminder = cursor.getInt(Column.reminder.ordinal()); 
            m.calendarId = cursor.getInt(Column.calendar_id.ordinal()); 
            m.calendarEventId = cursor.getInt(Column.calendar_event_id.ordinal()); 
            attendeeController.getAttendees();

            // The extra columns follow the meeting columns in the joined row
            int start = Column.values().length; 
            // Meeting fields come from the first row only. The loop then reads every joined row's
            // extra. Null key/value pairs from the LEFT JOIN are dropped by addExtra.
            do{
                // With 12 Column entries, key is read at index 12 and value at 13.
                String key = cursor.getString(ColumnExtra.key.ordinal() + start); 
                String value = cursor.getString(ColumnExtra.value.ordinal() + start);
                m.addExtra(key,value);
            }while(cursor.moveToNext()); 
        }

        @Override
        protected SQLiteDatabase getDatabase() {
            return UserData.getInstance().getDatabase();
        }

        HYDRATE_QUERY() {
            // ?1 is the meeting _id. The select list comes from buildColumnList, so the cursor
            // indices match the ordinals readRow uses.
            super("SELECT " + buildColumnList() + " FROM " + TABLE_NAME + " LEFT JOIN meeting_extra on " + Column._id.withTableName() + " = " + ColumnExtra.serial.withTableName()  + " WHERE " +  Column._id.withTableName()  + " = ?1");
        }
    }

    /**
     * The column order here differs from the enum. Reads are unaffected because they select
     * columns by name in enum order. original_id is UNIQUE, so inserting a meeting whose
     * original_id is already stored throws in save.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + 
                                                                   Column._id + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                                                                   Column.start_time+ " datatime, "+ 
                                                                   Column.end_time + " datatime, " +
                                                                   Column.location + " text," +
                                                                   Column.color + " text," +
                                                                   Column.name + " text, " +
                                                                   Column.top_right_image + " text," +
                                                                   Column.description + " text," +
                                                                   Column.original_id + " text UNIQUE," +
                                                                   Column.reminder +" INTEGER DEFAULT(0)," + 
                                                                   Column.calendar_id + " INTEGER DEFAULT(0), " + 
                                                                   Column.calendar_event_id + " INTEGER DEFAULT(0) )";
    /**
     * Several rows per meeting are allowed here; save keeps one per key by deleting before it
     * inserts.
     */
    public static final String CREATE_EXTRA_TABLE_SQL = "CREATE TABLE meeting_extra" + "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + 
                                                                        ColumnExtra.key + " text," + 
                                                                        ColumnExtra.value + " text," + 
                                                                        ColumnExtra.serial + " INTEGER)"                                                                        
                                                                        ;

    /**
     * The cursor must already be on a row whose columns follow Column order; top_right_image is
     * not read on this path.
     */
    public Meeting(Cursor cursor) {
        populateFromCursor(cursor, this);
        
    }

    /**
     * The length check puts a comma before every column but the first, giving
     * meeting.name,meeting.start_time,…,meeting_extra.key,meeting_extra.value,meeting_extra.serial.
     */
    private String buildColumnList() {
        StringBuilder columnString = new StringBuilder();

        for(Column column : Column.values()) {
            if (columnString.length() > 0) {
                columnString.append(",");
            }
            columnString.append(column.withTableName());
        }
        
        for(ColumnExtra column: ColumnExtra.values()){
            if (columnString.length() > 0) {
                columnString.append(",");
            }
            columnString.append(column.withTableName());
        }
        
        return columnString.toString();
    }

    /**
     * After the fields, the attendee controller is rebuilt with the serial just read, so attendees
     * are looked up under this meeting's serial rather than the one the field initializer saw.
     */
    private void populateFromCursor(Cursor cursor, Meeting meeting) {

        meeting.name = cursor.getString( Column.name.ordinal());
        meeting.startDate = SqliteDB.getDate(cursor, Column.start_time.ordinal()); 
        meeting.endDate = SqliteDB.getDate(cursor, Column.end_time.ordinal()); 
        meeting.description = cursor.getString( Column.description.ordinal());
        meeting.location = cursor.getString( Column.location.ordinal());
        meeting.serial = cursor.getInt(Column._id.ordinal());
        meeting.originalSerial = cursor.getString(Column.original_id.ordinal());
        meeting.color = cursor.getString(Column.color.ordinal());
        meeting.reminder = cursor.getInt(Column.reminder.ordinal()); 
        meeting.calendarId = cursor.getInt(Column.calendar_id.ordinal()); 
        meeting.calendarEventId = cursor.getInt(Column.calendar_event_id.ordinal());
        meeting.attendeeController = new MeetingAttendeeController(meeting.serial + "");
        meeting.attendeeController.getAttendees();
    }


    public Meeting(long id) {
        super(id);
    }

    @Override
    public String getType() {
        return "meeting";
    }

    @Override
    public int getUserDataCount() {
        return -666;
    }

    @Override
    public String getTypeLabel() {
        return "/agenda_item";
    }

    public String getTypeCode() {
        return "m";
    }

    public String getShortType() {
        return getTypeCode();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public String getColor() {
        ensureLoaded();
        return color;
    }

    
    public String getDescription() {
        ensureLoaded();
        return description;
    }

    public Date getEndDate() {
        ensureLoaded();
        return endDate;
    }

    public String getLocation() {
        ensureLoaded();
        return location;
    }

    public Date getStartDate() {
        ensureLoaded();
        return startDate;
    }

    /**
     * Unlike the other getters it does not call ensureLoaded, so it returns whatever the field
     * holds at the time.
     */
    public String getTopRightImage() {
        return topRightImage;
    }

    public boolean hasAttendees() {
        return this.attendeeController.hasAttendees();
    }

    private long getCalendarEventId(){
        ensureLoaded(); 
        return calendarEventId;
    }
    
    private int getCalendarId(){
        ensureLoaded(); 
        return calendarId; 
    }

    private int getReminder() {
        ensureLoaded();
        return reminder;
    }

    public static SQLiteDatabase getDatabase() {
        return UserData.getInstance().getDatabase();
    }

    public static long findIdByOriginalId(String originalId) {
        // Single quotes are doubled so the value fits in a SQL string literal, e.g. a'b becomes
        // 'a''b'. A null argument becomes the text null through String.valueOf.
        String query = "SELECT " + Column._id +  " FROM " + TABLE_NAME +
                " WHERE " + Column.original_id + " = '" + String.valueOf(originalId).replace("'", "''") + "'" ;

        Double id = null; 
        SQLiteDatabase database = getDatabase();
        if(database != null){
            id = new SqliteDB(database).queryDouble(query);
        }

        // -1 when there is no database or no id comes back; otherwise the double from queryDouble
        // is cut to a long.
        return id == null? -1 : id.longValue();

    }

    /**
     * The list must be read from the old controller before it is replaced. Each attendee is then
     * added to a controller keyed by newId.
     */
    private void reassignAttendees(long newId){
        List<MeetingAttendee> attendeeList = this.attendeeController.getAttendees();
        attendeeController = new MeetingAttendeeController(newId + "");
        for(MeetingAttendee a : attendeeList){
            attendeeController.addAttendee(a);
        }

    }

    /**
     * Returns false only when neither the insert nor the update fallback produced a serial.
     */
    public boolean save(){
        ContentValues contentValues = new ContentValues();
        String startDate = DateUtil.formatUtcDateTime(this.startDate);
        String endDate = DateUtil.formatUtcDateTime(this.endDate);

        contentValues.put(Column.start_time.name(), startDate);
        contentValues.put(Column.end_time.name(), endDate);
        contentValues.put(Column.name.name(), this.name);
        contentValues.put(Column.original_id.name(), this.originalSerial);
        contentValues.put(Column.color.name(), this.color);
        contentValues.put(Column.description.name(), this.description);
        contentValues.put(Column.location.name(), this.location);
        contentValues.put(Column.top_right_image.name(), topRightImage); 
        // Fields still at -1 are left out of the row; see the reminder field.
        if(reminder > -1){
            contentValues.put(Column.reminder.name(), reminder);
        }
        if(calendarId > -1){
            contentValues.put(Column.calendar_id.name(), calendarId);
        }
        if(calendarEventId > -1){
            contentValues.put(Column.calendar_event_id.name(), calendarEventId);
        }
        // A known serial is sent as _id, so saving a stored meeting again breaks the primary key
        // or original_id constraint and takes the update path.
        if(this.serial > -1){
            contentValues.put(Column._id.name(), this.serial);
        }
        
        long id  = -1; 
        SQLiteDatabase database = getDatabase();
        try{
            database.beginTransaction(); 
            try{
                id = database.insertOrThrow(TABLE_NAME, null, contentValues);
                //We only assigned it then, either it succeeded or it didn't. 
                this.serial = (int)id; 
            }catch(SQLException sql){
                // The row already exists: update it by original id and read back its id
                database.updateWithOnConflict(TABLE_NAME, contentValues, Column.original_id + "=?", new String[]{this.originalSerial}, SQLiteDatabase.CONFLICT_REPLACE);
                Cursor cursor = getDatabase().query(TABLE_NAME, new String[]{Column._id.toString()} ,  Column.original_id +"=?", new String[]{this.originalSerial}, null,null,null); 
                // If no row has this original_id, serial keeps its previous value.
                if(cursor.moveToFirst()){
                    serial = cursor.getInt(0);
                }
                cursor.close();
            }
            // Attendees and extras are rewritten only once a serial is known, inside the same
            // transaction. An exception here skips setTransactionSuccessful, so endTransaction
            // rolls the meeting row back too.
            if(id > -1 || this.serial > -1){
                reassignAttendees(this.serial);
                attendeeController.saveAll(); 
                
                if(!extras.isEmpty()){
                    for(Map.Entry<String,String> entry : extras.entrySet()){ 
                        ContentValues cv = new ContentValues();
                        cv.put(ColumnExtra.value.name(), entry.getValue());
                        cv.put(ColumnExtra.key.name(), entry.getKey());
                        cv.put(ColumnExtra.serial.name(), this.serial);
                        // Deleting this meeting's row for the key first keeps one row per key,
                        // because meeting_extra has no unique constraint for CONFLICT_REPLACE to
                        // act on.
                        database.delete("meeting_extra", ColumnExtra.key + "=? AND " + ColumnExtra.serial + "=?", new String[]{entry.getKey(), String.valueOf(this.serial)});
                        database.insertWithOnConflict("meeting_extra", null, cv, SQLiteDatabase.CONFLICT_REPLACE); 
                    }
                }
            }

            database.setTransactionSuccessful(); 
        }finally{
            database.endTransaction();
        }

        // E.g. an insert giving id 5 returns true, while a failed insert whose fallback found no
        // row, with serial still -1, returns false.
        return ((id < 0) && (this.serial < 0))? false: true;
    }

    @Override
    public AgendaObj getAgendaObj() {
        return new MeetingAgenda(this);
    }

    /**
     * Only pairs whose key and value both pass Util.isNotEmpty are stored.
     */
    public void addExtra(String key, String value){
        if(Util.isNotEmpty(key) && Util.isNotEmpty(value)){
            this.extras.put(key,value);
        }
    }

    @Override
    protected void loadData() {
        // Runs the join query for this meeting; readRow fills the fields.
        hydrateQuery.hydrate(this);
    }
}

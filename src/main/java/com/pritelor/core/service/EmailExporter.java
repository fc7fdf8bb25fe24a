/*
 * Turns a list of favorite tabs into one HTML document and hands it to Util.sendEmail, with a
 * subject made of a localized prefix plus the app name. For each tab it writes a bold header and a
 * dashed separator. It then adds either favorites loaded from the user database by table, or the
 * user's notes, each rendered by formatObject. Each get*Favorites method collects the allowed
 * display types into a set, then queries the stored serials. It wraps each serial in a model
 * object and drops those whose display type is missing from a non-empty set. Flags set while
 * exporting earlier tabs change which notes later tabs skip, so tab order affects the output.
 */
package com.pritelor.core.service;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.json.TabConfig;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Converts favorites into an HTML email and sends it.
 *
 */
public class EmailExporter {


    /**
     * For a set of favorite tabs, export them via email
     *
     * @param tabs, the favorite tabs
     */
    public static void exportFavorites(Context context, ArrayList<TabConfig.FavTab> tabs) {

        // An empty list sends no email at all. The list itself must not be null.
        if (tabs.size() == 0) {
            return;
        }

        String subject = context.getString(R.string.export_favorites_subject) + " " + context
            .getString(R.string.app_name);
        StringBuilder sb = new StringBuilder();

        sb.append("<html><body>");
        // The flag is scanned before the main loop so it covers every tab, including notes tabs
        // that come later. It is then passed to each formatObject call.
        boolean hasNote = false;
        {
            for (TabConfig.FavTab tab : tabs) {

                if (tab.getStyle().equals("note")) {
                    hasNote = true;
                    break;
                }
            }
        }
        // These flags are set only as event or event_type tabs are processed, so a notes tab sees
        // only the tabs before it. For example, with tabs [note, event], hasEvents is still false
        // when the notes are written, so hidden events are kept.
        boolean hasEvents = false;
        boolean hasEventTypes = false;

        boolean first = true;

        for (TabConfig.FavTab tab : tabs) {

            String prefix;
            // Non-note tabs get the sections title as a prefix. A notes tab that is the only tab
            // gets none, so "My Notes" alone has the header "My Notes". Alongside other tabs it
            // gets the notes title followed by " My Notes".
            if (!tab.getStyle().equals("note")) {
                prefix = SEMANTICS.exportEmailSectionsTitle();
            } else {
                if (tabs.size() == 1) {
                    prefix = "";
                } else {
                    prefix = SEMANTICS.exportEmailSectionsNotesTitle();
                }
            }
            String header;
            if (TextUtils.isEmpty(prefix)) {
                header = tab.getTabName();
            } else {
                header = prefix + " " + tab.getTabName();
            }

            // Blank lines go between sections but never before the first one.
            if (!first) {
                sb.append("<br/><br/>");
            }

            first = false;

            // Append the tab name
            sb.append("<b>");
            sb.append(header);
            sb.append("</b><br/>----------------------------------------<br/>");

            // Only the fav and meeting styles load rows. Any other style that is not a note writes
            // just its header and separator.
            if (tab.getStyle().equals("fav") || tab.getStyle().equals("meeting")) {

                String tbl = tab.getSqlTable();

                ArrayList<DataObject> objects = new ArrayList<DataObject>();

                // The meeting style forces the meeting query whatever the table. A table name
                // matching none of the branches falls through to event favorites and sets
                // hasEvents as well.
                if (tab.getStyle().equals("meeting") || tbl.equalsIgnoreCase("meeting")) {

                    objects.addAll(getMeetingFavorites(tab.getTypes()));
                } else if (tbl.equalsIgnoreCase("event")) {

                    hasEvents = true;
                    objects.addAll(getEventFavorites(tab.getTypes()));
                } else if (tbl.equalsIgnoreCase("venue")) {

                    objects.addAll(getVenueFavorites(tab.getTypes()));
                } else if (tbl.equalsIgnoreCase("event_type")) {

                    hasEventTypes = true;
                    objects.addAll(getIndexFavorites(tab.getTypes()));
                } else if (tbl.equalsIgnoreCase("attendee")) {

                    objects.addAll(getAttendeeFavorites(tab.getTypes()));
                } else {

                    hasEvents = true;
                    objects.addAll(getEventFavorites(tab.getTypes()));
                }

                // Now do the objects
                for (DataObject o : objects) {

                    sb.append(formatObject(context, o, hasNote));
                }

                // Event-type tabs also list attendee favorites after the index rows, filtered by
                // the same display types.
                if (tbl.equalsIgnoreCase("event_type")) {

                    objects = getAttendeeFavorites(tab.getTypes());

                    // Now do the objects
                    for (DataObject o : objects) {

                        sb.append(formatObject(context, o, hasNote));
                    }
                }
            }

            if (tab.getStyle().equals("note")) {

                ArrayList<NoteFavorites.Note> notes = getNotes(context);

                // Now do the objects
                for (NoteFavorites.Note n : notes) {

                    // Each note stores only a type string and a serial, so the object is rebuilt
                    // from them. Hidden events are dropped only after an event tab has run. Hidden
                    // index and attendee objects are dropped only after an event_type tab has run.
                    DataObject o = DataObjectUtil.createDataObject(n.type, n.serial);

                    if (o instanceof Event) {

                        // Skip this if needed
                        if (hasEvents && o.isHidden()) {
                            continue;
                        }
                    } else if (o instanceof Index) {

                        // Skip this if needed
                        if (hasEventTypes && o.isHidden()) {
                            continue;
                        }
                    } else if (o instanceof Attendee) {

                        // Skip this if needed
                        if (hasEventTypes && o.isHidden()) {
                            continue;
                        }
                    }

                    sb.append(formatObject(context, o, hasNote));

                    // One more check
                    if (TextUtils.isEmpty(subject)) {
                        String template = SEMANTICS.detailShareNoteEmailSubject();

                        // We have a template?
                        if (!TextUtils.isEmpty(template)) {

                            subject = o.replaceTokens(context, template, null, false);
                        }
                    }
                }
            }
        }

        sb.append("</body></html>");

        // Send the html email
        Util.sendEmail(context, null, subject, sb.toString(), null, null);

    }


    /**
     * Get event favorites from the user db
     *
     * @return array containing result
     */
    public static ArrayList<DataObject> getEventFavorites(String[] detailsType) {

        ArrayList<DataObject> objects = new ArrayList<DataObject>();

        HashSet<String> types = new HashSet<String>();
        if (null != detailsType && detailsType.length > 0) {

            // Counting down fills the set in reverse order, which does not matter for lookups.
            // Repeated type names collapse into one entry.
            for (int x = detailsType.length; x-- > 0; ) {
                types.add(detailsType[x]);
            }
        }

        // Only active rows whose pid matches the current Model database name are read, so
        // favorites from other databases are left out.
        Cursor cursor = UserDataBase.getDatabase().query("EventFavorites", new String[] {"serial"},
            "pid = ? AND active=1", new String[] {Model.getDbName()}, null, null, null);
        try {
            // Loop
            while (cursor.moveToNext()) {

                int serial = cursor.getInt(cursor.getColumnIndexOrThrow("serial"));

                DataObject object = new Event(serial);

                // An empty filter keeps every object. For example, with types {"talk"}, an event
                // whose display type is "workshop" is skipped.
                if ((types.size() > 0) && !types.contains(object.getDetailsDisplayType())) {

                    continue;
                }

                objects.add(object);
            }
        } finally {
            // The finally block closes the cursor even when a column lookup or object creation
            // throws partway through.
            if (null != cursor) {
                cursor.close();
            }
        }

        return objects;
    }

    /**
     * Get index favorites from the user db
     *
     * @return array containing result
     */
    public static ArrayList<DataObject> getIndexFavorites(String[] detailsType) {

        ArrayList<DataObject> objects = new ArrayList<DataObject>();

        HashSet<String> types = new HashSet<String>();
        if (null != detailsType && detailsType.length > 0) {

            for (int x = detailsType.length; x-- > 0; ) {
                types.add(detailsType[x]);
            }
        }

        Cursor cursor = null;

        // The same pattern as getEventFavorites applies here, read from the IndexFavorites table
        // and wrapped as Index objects.
        cursor = UserDataBase.getDatabase().query("IndexFavorites", new String[] {"serial"}, "pid = ? AND active=1",
            new String[] {Model.getDbName()}, null, null, null);
        try {
            // Loop

            while (cursor.moveToNext()) {
                int serial = cursor.getInt(cursor.getColumnIndexOrThrow("serial"));

                DataObject object = new Index(serial);

                if ((types.size() > 0) && !types.contains(object.getDetailsDisplayType())) {
                    continue;
                }

                objects.add(object);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return objects;
    }


    /**
     * Get meeting favorites from the user db
     *
     * @return array containing result
     */
    public static ArrayList<DataObject> getMeetingFavorites(String[] detailsType) {

        ArrayList<DataObject> objects = new ArrayList<DataObject>();

        HashSet<String> types = new HashSet<String>();
        if (null != detailsType && detailsType.length > 0) {

            for (int x = detailsType.length; x-- > 0; ) {
                types.add(detailsType[x]);
            }
        }

        Cursor cursor = null;

        // Unlike the other queries, this one reads every row of the meeting table from the
        // UserData store, with no pid or active filter, and uses the _id column as the serial.
        cursor = UserData.getInstance().getDatabase().query(Meeting.TABLE_NAME,
            new String[] {Meeting.Column._id.toString()}, null, null, null, null, null);
        try {
            // Loop

            while (cursor.moveToNext()) {
                int serial = cursor.getInt(cursor.getColumnIndexOrThrow(Meeting.Column._id.toString()));

                DataObject object = new Meeting(serial);

                if ((types.size() > 0) && !types.contains(object.getDetailsDisplayType())) {
                    continue;
                }

                objects.add(object);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return objects;
    }


    /**
     * Get venue favorites from the user db
     *
     * @return array containing result
     */
    public static ArrayList<DataObject> getVenueFavorites(String[] detailsType) {

        ArrayList<DataObject> objects = new ArrayList<DataObject>();

        HashSet<String> types = new HashSet<String>();
        if (null != detailsType && detailsType.length > 0) {

            for (int x = detailsType.length; x-- > 0; ) {
                types.add(detailsType[x]);
            }
        }

        Cursor cursor = null;

        // The same pattern as getEventFavorites applies here, read from the VenueFavorites table.
        cursor = UserDataBase.getDatabase().query("VenueFavorites", new String[] {"serial"}, "pid = ? AND active=1",
            new String[] {Model.getDbName()}, null, null, null);
        try {
            // Loop

            while (cursor.moveToNext()) {
                int serial = cursor.getInt(cursor.getColumnIndexOrThrow("serial"));

                DataObject object = new Venue(serial);

                if ((types.size() > 0) && !types.contains(object.getDetailsDisplayType())) {
                    continue;
                }

                objects.add(object);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return objects;
    }


    /**
     * Convert the object to HTML
     *
     * @param context, the context
     * @param object,  the object to render
     * @param hasNote  , whether notes are present
     * @return the object as html
     */
    private static String formatObject(Context context, DataObject object, boolean hasNote) {

        // An object with no name renders as an empty string, so it adds nothing to the email.
        String name = object.name();
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        String link = SEMANTICS.eventDetailShareWebsiteLink();
        // The website-link template has its tokens filled in per object. If the template or the
        // filled result is empty, the name is written as plain bold text with no link.
        if (!TextUtils.isEmpty(link)) {

            link = object.replaceTokens(context, link, null, false);
        }

        String html = "<br/><b>";
        if (!TextUtils.isEmpty(link)) {
            // Example: name "Keynote" with link "x" gives <br/><b><a href="x">
            // Keynote</a>:</b><br/>, followed by an event's time and any subtitle line.
            html += "<a href=\"" + link + "\"> " + name + "</a>";
        } else {

            html += name;
        }
        html += ":</b><br/>";

        String subtitle = "";
        // Only events have a time line. The subtitle below applies to every type.
        if (object instanceof Event) {

            subtitle = ((Event) object).getTimeDisplay();
        }

        if (!TextUtils.isEmpty(subtitle)) {
            html += subtitle + "<br/>";
        }

        // The same variable is reused for the generic subtitle, so an event can show both its time
        // line and its subtitle line.
        subtitle = object.getSubtitle();
        if (!TextUtils.isEmpty(subtitle)) {
            html += subtitle + "<br/>";
        }

        return html;
    }


    /**
     * Get attendee favorites from the user db
     *
     * @return array containing result
     */
    public static ArrayList<DataObject> getAttendeeFavorites(String[] detailsType) {

        ArrayList<DataObject> objects = new ArrayList<DataObject>();

        HashSet<String> types = new HashSet<String>();
        if (null != detailsType && detailsType.length > 0) {

            for (int x = detailsType.length; x-- > 0; ) {
                types.add(detailsType[x]);
            }
        }

        Cursor cursor = null;

        // The same pattern as getEventFavorites applies here, read from the AttendeeFavorites
        // table. It is also called a second time for event_type tabs.
        cursor = UserDataBase.getDatabase().query("AttendeeFavorites", new String[] {"serial"}, "pid = ? AND active=1",
            new String[] {Model.getDbName()}, null, null, null);
        try {
            // Loop

            while (cursor.moveToNext()) {
                int serial = cursor.getInt(cursor.getColumnIndexOrThrow("serial"));

                DataObject object = new Attendee(serial);

                if ((types.size() > 0) && !types.contains(object.getDetailsDisplayType())) {
                    continue;
                }

                objects.add(object);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return objects;
    }


    /**
     * Get all notes
     */
    public static ArrayList<NoteFavorites.Note> getNotes(Context context) {

        // The notes cursor must provide type, serial, rating and note columns.
        // getColumnIndexOrThrow throws if any of them is missing.
        Cursor c = NoteFavorites.getAllNotes(context, false, false);

        ArrayList<NoteFavorites.Note> notes = new ArrayList<NoteFavorites.Note>();
        // Every row becomes one Note in cursor order, with no filtering here. Hidden objects are
        // filtered later, in exportFavorites.
        while (c.moveToNext()) {

            NoteFavorites.Note n = new NoteFavorites.Note();
            n.type = c.getString(c.getColumnIndexOrThrow("type"));
            n.serial = c.getInt(c.getColumnIndexOrThrow("serial"));
            n.rating = c.getFloat(c.getColumnIndexOrThrow("rating"));
            n.note = c.getString(c.getColumnIndexOrThrow("note"));
            notes.add(n);
        }

        c.close();

        return notes;
    }


}

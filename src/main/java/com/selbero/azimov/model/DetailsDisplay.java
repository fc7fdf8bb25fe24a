/*
 * Maps detail-screen section style names to the EStyle enum and reads section configuration rows
 * from the details_display table. DisplayStyle parses a stored style string into an EStyle and
 * falls back to DEFAULT. queryByObjectAndStyles builds the SQL that selects the visible sections
 * for one object type and a set of style names, ordered by sort_order. getDataExtensionKey reads
 * one column for a type and style pair. Style names are upper-cased for the enum lookup and
 * lower-cased for the SQL filter, so only rows whose style column holds the lower-case name pass
 * the IN filter.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailsDisplay {

    /**
     * Marker interface with no members, implemented by EStyle.
     */
    public static interface IStyle {
    }

    /**
     * One constant per section kind; DisplayStyle matches stored style strings to these names
     * case-insensitively.
     */
    public static enum EStyle implements IStyle {
        HEADER,
        HEADER_WIDE,
        HEADER_CENTERED_TITLE,
        HEADER_LONGBREATHED_TITLE_AND_CATEGORY,
        IBGAME,
        ADD_FAVORITE,
        VENUE_MAP,
        VENUE,
        SCHEDULE,
        DESCRIPTION_SHOW_MORE,
        SUBINDEX_BY_GROUP,
        SUBINDEX_COMBINED,
        SUBVENUES,
        SUBEVENTS,
        PARTICIPANTS,
        PARENT_OBJS,
        RELATED,
        SPONSORS,
        CATEGORIES,
        NOTES,
        MULTILINE_TEXT,

        VIDEO,
        MUSIC,

        GOOGLE_PLAY,
        ACTION_WEB,
        ACTION_FACEBOOK,
        ACTION_TWITTER,
        ACTION_LINKEDIN,
        ACTION_EMAIL,
        ACTION_LAUNCH_EXTERNAL,
        ACTION_PHONE,
        ACTION_ADDRESS,
        ACTION_TICKETS,
        SHARE_FACEBOOK,
        SHARE_EMAIL,
        SHARE_SMS,
        SHARE_LINKEDIN,
        SHARE,

        FEEDBACK,
        SHARE_MY_SCHEDULE,
        REGISTRATION,
        DOCUMENTS,
        ATTENDEE_CATEGORIES,
        ATTENDEE_MESSAGING,

        COUNTDOWN,

        FLICKR_SET,
        FLICKR_GROUP,

        SESSION_LIVE,
        SESSION_LIVE_STREAM,
        SESSION_LIVE_POLLS,

        DEEP_LINK,
        DEEP_LINK_FIX,
        OPEN_EXTERNAL_ANDROID,
        LINK_REPLACE,

        SINGLE_LINE,
        QUESTION,
        PROFILE,
        EMBEDDED_WEBSITE,
        DEFAULT,
        ADD_TAG,
        TAGS,
        ADD_REMINDER,
        FRIEND_COMMON_FAVORITES,
        FRIEND_SCHEDULE,
        @Deprecated
        VENUE_ARCGIS_MAP,
        SUBVENUES_MAP,

        CUSTOM;

        /**
         * Returns every constant's name in declaration order, from "HEADER" to "CUSTOM"; toString
         * is not overridden, so it yields the constant name.
         */
        public static List<String> getAllStyles() {
            EStyle[] styles = EStyle.values();
            List<String> names = new ArrayList<>();
            for (EStyle style : styles) {
                names.add(style.toString());
            }
            return names;
        }

        /**
         * Enum constants are single shared instances, so this value is shared by every user of
         * CUSTOM, and setting it changes it for the whole process.
         */
        private String customType;

        public String getType() {
            return customType;
        }

        /**
         * Only CUSTOM stores the value; calls on any other constant are ignored, so getType on
         * them keeps returning null.
         */
        public void setType(String type) {
            if (this == CUSTOM) {
                customType = type;
            }
        }
    }

    /**
     * Serializable so that lists of it can go through Parcel.writeList in DetailsDisplayTab.
     */
    public static class DisplayStyle implements Serializable {

        protected EStyle style;

        /**
         * Example: "venue_map" becomes VENUE_MAP; "foo" makes valueOf throw, the name is logged,
         * and the style ends as DEFAULT; null or "" skip parsing and also end as DEFAULT.
         * Locale.US keeps upper-casing independent of the device locale.
         */
        public DisplayStyle(String style) {
            if (!TextUtils.isEmpty(style)) {
                try {
                    this.style = EStyle.valueOf(style.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    Log.warn(DisplayStyle.class
                            .getName(), "unknown style: " + style);
                }
            }
            if (this.style == null) {
                this.style = EStyle.DEFAULT;
            }
        }

        public EStyle getStyle() {
            return style;
        }

    }

    /**
     * Returns an open cursor that the caller must close. With null styles, every section name from
     * the DetailScreenComponent's section provider factory is used. The type filter and the
     * featured join apply only when obj is non-null.
     */
    public static Cursor queryByObjectAndStyles(DataObject obj, List<String> styles) {
        final SqlQuery query = new SqlQuery();
        query.appendSql("SELECT dd.sort_order, dd.header_title, dd.style, dd.data_extension_key, dd.options, dd.access_restriction, dd.serial, dd.editable FROM "
                + "details_display AS dd");

        // For featured objects, the join keeps rows only if the object's own row, found by serial,
        // has a details_display_type equal to dd.type.
        if (obj != null && obj.isFeatured()) {
            query.appendSql(" JOIN " + obj.getTableName() + " AS t ON dd.type = t.details_display_type AND t.serial = ?");
            query.addArg(Long.toString(obj.getSerial()));
        }

        // The hidden column may be NULL, empty or numeric; only rows whose value is 1 are
        // excluded.
        query.appendSql(" WHERE (dd.hidden IS NULL OR dd.hidden='' OR dd.hidden<>1)");

        if (obj != null) {
            query.appendSql(" and  dd.type = ? ");
            query.addArg(obj.getDetailsDisplayType());
        }

        if (styles == null) {
            styles = Product.getInstance().getScreenComponent(DetailScreenComponent.class).getSectionProviderFactory().getSectionNames();
        }

        // Names are joined with "','" so the quotes around the IN clause wrap each one:
        // ["Header","Venue"] gives IN ('header','venue'). An empty list leaves styleStr null,
        // which is concatenated as the text null.
        String styleStr = null;
        for (String style : styles) {
            if (styleStr == null) {
                styleStr = "";
            } else {
                styleStr += "','";
            }

            styleStr += style.toLowerCase(Locale.US);

        }

        query.appendSql(" AND dd.style IN ('" + styleStr + "')");
        query.appendSql(" ORDER BY dd.sort_order");

        Log.verbose(DetailsDisplay.class.getName(), query.toString());
        return Database.getDatabase().runQuery(query);
    }

    /**
     * Returns data_extension_key from the first row with exactly this type and style. It returns
     * null when no row matches, the cursor is null or the column is NULL. The cursor is closed
     * here.
     */
    public static String getDataExtensionKey(String id, String style) {
        SqlQuery query = new SqlQuery("SELECT data_extension_key");
        query.appendSql(" FROM details_display");
        query.appendSql(" WHERE type=?");
        query.addArg(id);
        query.appendSql(" AND style=?");
        query.addArg(style);
        Cursor c = Database.getDatabase().runQuery(query);
        String key = null;

        if (c != null) {
            if (c.moveToFirst()) {
                key = c.getString(0);
            }
            c.close();
        }

        return key;
    }

}

/*
 * Represents one detail-screen tab as a serial, a name and the section styles it holds, loaded
 * from details_display_tabs joined to details_display. getTabsForType groups section rows by tab,
 * splits the concatenated style names and turns each one into a DisplayStyle through the
 * DetailScreenComponent. findTabSerialForStyle scans those tabs for the one holding a given style.
 * Instances are Parcelable for passing between Android components, and equality depends only on
 * the serial.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pritelor.core.model.Product;
import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.List;

public class DetailsDisplayTab implements Parcelable {
    /**
     * Parcelable factory; it delegates to the Parcel constructor, which reads fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<DetailsDisplayTab> CREATOR = new Parcelable.Creator<DetailsDisplayTab>() {
        public DetailsDisplayTab createFromParcel(Parcel in) {
            return new DetailsDisplayTab(in);
        }

        public DetailsDisplayTab[] newArray(int size) {
            return new DetailsDisplayTab[size];
        }
    };

    private long serial;
    private String name;
    private List<DetailsDisplay.DisplayStyle> styles;

    public DetailsDisplayTab(long serial, String name, List<DetailsDisplay.DisplayStyle> styles) {
        this.serial = serial;
        this.name = name;
        this.styles = styles;
    }

    /**
     * Returns the serial of the first tab, in sort_order, whose styles include the given one; -1
     * when none does or the tabs table is absent. Tabs are queried afresh on every call.
     */
    public static long findTabSerialForStyle(DataObject dataObject, DetailsDisplay.EStyle style) {
        long result = -1;
        final ArrayList<DetailsDisplayTab> tabs = getTabsForType(dataObject.getDetailsDisplayType());
        for (DetailsDisplayTab tab : tabs) {
            List<DetailsDisplay.DisplayStyle> styles = tab.getStyles();
            if (styles != null) {
                for (DetailsDisplay.DisplayStyle displayStyle : styles) {
                    if (style.equals(displayStyle.getStyle())) {
                        result = tab.getSerial();
                        break;
                    }
                }
                // The outer loop stops only when the match has a positive serial; a matching tab
                // with serial 0 lets the scan go on, and a later match may replace it.
                if (result > 0) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns an empty list when the details_display_tabs table does not exist (checked through a
     * cached lookup). The inner join lists a tab only if it has at least one details_display row
     * of this type.
     */
    public static ArrayList<DetailsDisplayTab> getTabsForType(String type) {
        ArrayList<DetailsDisplayTab> tabs = new ArrayList<>();
        if (SqliteDB.tableExistsCached(Database.getDatabase(), "details_display_tabs")) {
            final DetailScreenComponent component = Product.getInstance().getScreenComponent(DetailScreenComponent.class);
            final SqlQuery q = new SqlQuery();

            q.appendSql("SELECT ddt.serial, ddt.name, GROUP_CONCAT(dd.style) FROM details_display_tabs ddt JOIN details_display dd ON dd.tabs_ref_uid = ddt.serial AND dd.type = ? GROUP BY ddt.serial ORDER BY ddt.sort_order");

            q.addArg(type);

            final Cursor cursor = Database.getDatabase().runQuery(q);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final long serial = cursor.getLong(0);
                    final String name = cursor.getString(1);
                    final String styleString = cursor.getString(2);
                    // GROUP_CONCAT's default separator is a comma, so "header,venue" yields two
                    // DisplayStyle entries in the same order.
                    final String[] stylesSplit = styleString.split(",");
                    final List<DetailsDisplay.DisplayStyle> styles = new ArrayList<>(stylesSplit.length);
                    for (String style : stylesSplit) {
                        styles.add(component.getDisplayStyle(style));
                    }
                    tabs.add(new DetailsDisplayTab(serial, name, styles));
                }
                cursor.close();
            }
        }
        return tabs;
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode use only the serial; hashCode truncates the long to an int, so
        // distinct serials can share a hash, but equal serials always do.
        return (o instanceof DetailsDisplayTab) && (((DetailsDisplayTab) o).serial == serial);
    }

    @Override
    public int hashCode() {
        return (int) serial;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getSerial() {
        return serial;
    }

    public List<DetailsDisplay.DisplayStyle> getStyles() {
        return styles;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(serial);
        dest.writeString(name);
        // Write order must match the Parcel constructor: long, then string, then list.
        dest.writeList(styles);
    }

    /**
     * DisplayStyle's class loader is passed so the list elements can be rebuilt from the parcel.
     */
    public DetailsDisplayTab(Parcel in) {
        serial = in.readLong();
        name = in.readString();
        styles = in.readArrayList(DetailsDisplay.DisplayStyle.class.getClassLoader());
    }
}

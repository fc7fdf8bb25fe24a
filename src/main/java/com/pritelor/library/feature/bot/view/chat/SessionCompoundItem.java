/*
 * Adds date, time and location to a compound item and includes them in equality, which the
 * adapter's diff uses to find changes.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.net.Uri;

/**
 * Entity data model that represents session compound view item.
 */
public class SessionCompoundItem extends CompoundItem {

    private String date;

    private String location;

    private String time;

    public SessionCompoundItem(String title, String subtitle, Uri imageUri, int count, Uri actionUri, String date,
            String time, String location) {

        super(title, subtitle, imageUri, count, actionUri);
        this.date = date;
        this.time = time;
        this.location = location;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // The getClass check means a session item never equals a plain CompoundItem with the same
        // base fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SessionCompoundItem that = (SessionCompoundItem) o;

        // date, time and location are dereferenced directly here and in hashCode, so all three
        // must be non-null.
        if (!date.equals(that.date)) return false;
        if (!time.equals(that.time)) return false;
        return location.equals(that.location);
    }

    public String getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }

    public String getTime() {
        return time;
    }

    @Override
    public int hashCode() {

        int result = super.hashCode();
        // Folds in each field with the multiplier 31, in the same order as equals.
        result = 31 * result + date.hashCode();
        result = 31 * result + time.hashCode();
        result = 31 * result + location.hashCode();
        return result;
    }
}

package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * names and shortNames stay the same length, and index i refers to the same field in both.
 */
public class Projection {

    private ArrayList<String> names = new ArrayList<String>();
    private ArrayList<String> shortNames = new ArrayList<String>();


    public Projection(String... fields) {
        for (String f : fields) {
            add(f);
        }
    }

    /**
     * Removes everything up to and including the first '.'. "e.title" becomes "title"; a name
     * without a dot is returned unchanged.
     */
    private String stripQualifier(String name) {
        int offset = name.indexOf('.');
        if (offset < 0) {
            return name;
        }
        return name.substring(offset + 1);
    }

    /**
     * The short name is the text after the last space. "a.name AS n" gives "n", while "e.title"
     * stays whole.
     */
    private void addShortName(String name) {
        int offset = name.lastIndexOf(" ");
        shortNames.add(offset >= 0 ? name.substring(offset + 1) : name);
    }

    /**
     * Add a field or expression, unless it is already present.
     *
     * @param name
     */
    public void add(String name) {
        // Only exact string duplicates are skipped.
        if (!names.contains(name)) {
            names.add(name);
            addShortName(name);
        }
    }

    /**
     * Get the full names.
     */
    public String[] getNames() {
        return names.toArray(new String[names.size()]);
    }


    /**
     * Get the index of the short column name.
     *
     * @param name the short name to search for
     * @return the index or -1 if the name is not found
     */
    public int indexOfShortName(String name) {
        // first preference is to return the exact match on the short name
        for (int i = 0; i < shortNames.size(); i++) {
            if (shortNames.get(i).equals(name)) {
                return i;
            }
        }
        // now try to match with everything up to the first '.' stripped
        for (int i = 0; i < shortNames.size(); i++) {
            // The second pass ignores qualifiers, so "title" matches "e.title".
            if (stripQualifier(shortNames.get(i)).equals(stripQualifier(name))) {
                return i;
            }
        }

        return -1;
    }

    public String joinNames() {
        // Full names in insertion order, comma-separated with no spaces.
        return TextUtils.join(",", names);
    }
}

package com.pritelor.multievent.domain.comparators;

import java.util.Comparator;

/**
 * Compares strings ignoring case. A {@code null} value sorts first.
 */
public class AlphabeticalComparator implements Comparator<String> {
    /**
     * Null sorts first: two nulls are equal, and a single null sorts before any string.
     */
    @Override
    public int compare(String lhs, String rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        }

        if (lhs == null) {
            return -1;
        }

        if (rhs == null) {
            return 1;
        }

        // compare the strings in a case insensitive way
        return lhs.compareToIgnoreCase(rhs);
    }
}

/*
 * Orders dates chronologically, with nulls placed before any date.
 */
package com.pritelor.multievent.domain.comparators;

import java.util.Comparator;
import java.util.Date;

/**
 * Compares {@link Date}s. A {@code null} value sorts first.
 */
public class DateComparator implements Comparator<Date> {

    @Override
    public int compare(Date lhs, Date rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        }

        if (lhs == null) {
            return -1;
        }

        if (rhs == null) {
            return 1;
        }

        // When both are non-null, Date's own millisecond ordering decides.
        return lhs.compareTo(rhs);
    }
}

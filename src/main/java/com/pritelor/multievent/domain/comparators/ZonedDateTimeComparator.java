/*
 * Null-safe ordering of zoned date-times: two nulls are equal, a single null sorts first, and
 * otherwise the natural order decides.
 */
package com.pritelor.multievent.domain.comparators;

import java.util.Comparator;

import org.threeten.bp.ZonedDateTime;

/**
 * Compares {@link ZonedDateTime}s. A {@code null} value sorts first.
 */
public class ZonedDateTimeComparator implements Comparator<ZonedDateTime> {
    @Override
    public int compare(ZonedDateTime lhs, ZonedDateTime rhs) {

        if (lhs == null && rhs == null) {
            return 0;
        }

        if (lhs == null) {
            return -1;
        }

        if (rhs == null) {
            return 1;
        }

        // Compares the instant first, then the local date-time when the instants are equal.
        return lhs.compareTo(rhs);
    }
}

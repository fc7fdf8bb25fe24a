/*
 * Checks that ScheduleListGrouperByDay, applied as an Rx transformer to one emitted list of
 * schedule items, turns that list into a map from each day's group to the day's items. Days keep
 * the order of their first item in the input, and items keep input order within their day.
 */
package com.pritelor.library.feature.schedule.domain;

import static org.junit.Assert.assertEquals;

import com.pritelor.core.model.ObjectIdentifier;
import com.pritelor.core.model.ObjectType;
import com.pritelor.library.feature.schedule.domain.model.DaySessionGroup;
import com.pritelor.library.feature.schedule.domain.model.ScheduleItem;
import com.pritelor.library.feature.schedule.domain.model.SessionGroup;
import io.reactivex.Observable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

public class ScheduleListGrouperByDayTest {

    @Test
    public void sessionsAreListedUnderTheirDayInScheduleOrder() {
        ZonedDateTime monday = ZonedDateTime.of(2024, 1, 8, 0, 0, 0, 0, ZoneOffset.UTC);
        ZonedDateTime tuesday = monday.plusDays(1);
        ScheduleItem keynote = item("1", monday);
        ScheduleItem panel = item("2", tuesday);
        // Lunch comes after the Tuesday panel in the input, yet it must land under Monday, after
        // the keynote.
        ScheduleItem lunch = item("3", monday);

        Map<SessionGroup, ? extends List<? extends ScheduleItem>> days = Observable.just(Arrays.asList(keynote, panel, lunch))
                .compose(new ScheduleListGrouperByDay())
                .blockingFirst();

        Map<SessionGroup, List<ScheduleItem>> expected = new LinkedHashMap<>();
        expected.put(new DaySessionGroup(monday), Arrays.asList(keynote, lunch));
        expected.put(new DaySessionGroup(tuesday), Arrays.asList(panel));
        assertEquals(expected, days);
        // Map equality ignores key order, so the keys are also compared as lists: Monday, whose
        // first item leads the input, must come before Tuesday.
        assertEquals(Arrays.asList(expected.keySet().toArray()), Arrays.asList(days.keySet().toArray()));
    }

    private static ScheduleItem item(String id, ZonedDateTime day) {
        ObjectIdentifier identifier = new ObjectIdentifier(new ObjectType("event", null), id);
        // An item built from only an id and a day, each returned as given.
        return new ScheduleItem() {
            @Override
            public ObjectIdentifier getId() {
                return identifier;
            }

            @Override
            public ZonedDateTime getDay() {
                return day;
            }
        };
    }
}

/*
 * Runs the app component's sponsorship augmenter over six plain sessions and checks that the
 * served sponsorship configuration inserts one banner after the fifth session. The event's
 * database must be named and loaded before the component is fetched. The test then waits on the
 * augmenter's output until it grows past the input.
 */
package com.pritelor.library.feature.sponsorship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.model.ObjectIdentifier;
import com.pritelor.core.model.ObjectType;
import com.pritelor.core.model.Product;
import com.pritelor.library.feature.schedule.domain.model.ScheduleItem;
import com.pritelor.library.feature.sponsorship.domain.model.SponsorshipScheduleItem;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

/** Sponsor banners in the schedule list, fetched from the sponsorship service. */
@RunWith(RobolectricTestRunner.class)
public class SponsorshipTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** The event's sponsorship configuration puts its banner after every fifth session. */
    @Test
    public void theSponsorsBannerFollowsEveryFifthSession() {
        // The database name is set first so that the load reads this event's data; the test stops
        // if loading fails.
        Model.setDbName("ces");
        assertTrue(Database.loadDatabase(RuntimeEnvironment.getApplication()));
        SponsorshipAppComponent component = Product.getInstance().getAppComponent(SponsorshipAppComponent.class);
        List<ScheduleItem> sessions = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            sessions.add(session(String.valueOf(i)));
        }

        // Only an emitted list longer than the input counts, which skips any emission without the
        // banner; if none arrives in 30 seconds, timeout makes blockingFirst throw.
        List<? extends ScheduleItem> list = Observable.wrap(component.getSponsorshipAugmenter().apply(Observable.just(sessions)))
                .filter(items -> items.size() > sessions.size()).timeout(30, TimeUnit.SECONDS).blockingFirst();

        // Six sessions plus one banner gives seven items, and index 5 is the slot right after the
        // fifth session (indexes 0 to 4).
        assertEquals(7, list.size());
        assertEquals("Northwind Audio", ((SponsorshipScheduleItem) list.get(5)).getAltText());
        assertEquals("/index?serial=4", ((SponsorshipScheduleItem) list.get(5)).getLink());
    }

    private static ScheduleItem session(String id) {
        ObjectIdentifier identifier = new ObjectIdentifier(new ObjectType("event", null), id);
        // Every session shares one day and differs only by id.
        ZonedDateTime day = ZonedDateTime.of(2027, 1, 12, 0, 0, 0, 0, ZoneOffset.UTC);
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

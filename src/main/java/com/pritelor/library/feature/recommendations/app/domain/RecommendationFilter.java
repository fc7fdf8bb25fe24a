/*
 * Narrows a recommendation list in up to three passes, in this order: an on-now time window, a
 * serial whitelist, then an access-restriction check. The on-now choice is stored in Preference
 * under a key built from keyPrefix, so filters with different prefixes keep separate settings. The
 * time and restriction checks resolve each recommendation to a data object through the supplied
 * mapper and act only on Event objects. Each filter call also updates hasMatches, so getHasMatches
 * only reflects the most recent call.
 */
package com.pritelor.library.feature.recommendations.app.domain;

import com.pritelor.library.feature.recommendations.app.RecommendationsConfig;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.pojo.EventWithRestriction;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Filters {@link RecommendationDTO} objects according to the {@link Preference} and the config.
 */
public class RecommendationFilter {
    /**
     * Read once per filter call, so every item in that call is judged against the same instant.
     */
    private final Calendar calendar;
    private final AccessRestrictionValidator restrictionValidator;
    private final Preference preference;
    /**
     * Turns a recommendation into its data object; only Event results are affected by the time and
     * restriction checks.
     */
    private final Function1<RecommendationDTO, DataObject> dataObjectMapper;
    private boolean showOnNow;
    private boolean checkEventTimes;
    private long startGraceMillis;
    private long endGraceMillis;
    /**
     * An empty string is used when the given prefix fails Util.isNotEmpty.
     */
    private final String keyPrefix;
    /**
     * True when at least one item fell inside the on-now window, even if showOnNow is off and the
     * full list was returned.
     */
    private boolean hasMatches;
    /**
     * A null value turns serial filtering off, while an empty list excludes every recommendation.
     */
    private List<String> serialFilter = null;
    private boolean filterRestricted;

    public RecommendationFilter(
            String keyPrefix,
            RecommendationsConfig config,
            Preference preference,
            Calendar calendar,
            AccessRestrictionValidator restrictionValidator,
            Function1<RecommendationDTO, DataObject> dataObjectMapper
    ) {
        this.calendar = calendar;
        this.restrictionValidator = restrictionValidator;
        this.preference = preference;
        this.dataObjectMapper = dataObjectMapper;

        // Read remembered setting
        this.keyPrefix = Util.isNotEmpty(keyPrefix) ? keyPrefix : "";
        // False when nothing has been stored yet under this key.
        this.showOnNow = preference.getBoolean(this.keyPrefix + ".RecommendationFilter.ShowOnNow", false);

        // Event time window settings
        this.checkEventTimes = config.isOnNowEnabled();
        // The hide-with-time-remaining offset becomes the end grace and the show-before-start
        // offset becomes the start grace. For example, start 10:00 with 15 min start grace and end
        // 11:00 with 5 min end grace counts as on now from 9:45 until just before 10:55.
        this.endGraceMillis = config.getOnNowHideWithTimeRemainingMillis();
        this.startGraceMillis = config.getOnNowShowBeforeStartMillis();
        // Restricted events filter
        this.filterRestricted = config.isRespectingPermissions();
    }

    /**
     * Writes to the preference at once, so a filter later built with the same prefix reads this
     * value back.
     */
    public void setShowOnNow(boolean showOnNow) {
        this.showOnNow = showOnNow;
        preference.putBoolean(keyPrefix + ".RecommendationFilter.ShowOnNow", showOnNow);
    }

    public boolean getShowOnNow() {
        return showOnNow;
    }

    /**
     * The list is stored as given and consulted on each later filter call.
     */
    public void setSerialFilter(List<String> serialFilter) {
        this.serialFilter = serialFilter;
    }

    /**
     * Returns true, meaning not on now, when time checks are off, when the mapped object isn't an
     * Event, or when either time is null. At exactly end minus its grace an event already counts
     * as not on now, while at exactly start minus its grace it counts as on now. When time checks
     * are off, nothing is ever on now, so filter keeps the full list.
     */
    private boolean isNotOnNow(RecommendationDTO rec, long serverTimeInMillis) {
        if (!checkEventTimes) {
            return true;
        }

        final DataObject obj = dataObjectMapper.invoke(rec);
        if (obj instanceof Event) {
            Event event = (Event) obj;
            Date start = event.getStartTime();
            Date end = event.getStopTime();
            // An event is on now only between its grace-adjusted start and end
            return (end == null || end.getTime() - endGraceMillis <= serverTimeInMillis)
                    || (start == null || start.getTime() - startGraceMillis > serverTimeInMillis);
        }
        return true;
    }

    /**
     * Only events that have both access extensions set are checked, and they are hidden when the
     * validator's status isn't enabled. All other objects pass.
     */
    private boolean isRestricted(RecommendationDTO rec) {
        final DataObject obj = dataObjectMapper.invoke(rec);
        if (obj instanceof Event) {
            Event event = (Event) obj;
            String restriction = event.getExtensionValue("access_restriction");
            String effect = event.getExtensionValue("access_effect");

            if (Util.isNotEmpty(restriction) && Util.isNotEmpty(effect)) {
                EventWithRestriction eventWithRestriction =
                        new EventWithRestriction(
                                event.getSerial(),
                                restriction,
                                effect
                        );

                return restrictionValidator.getStatus(eventWithRestriction) != DataObjectStatus.enabled;
            }

        }

        return false;
    }

    private boolean isExcludedBySerial(RecommendationDTO rec) {
        // Matches on the recommendation's object id.
        return serialFilter != null && !serialFilter.contains(rec.getObjectId());
    }

    public List<RecommendationDTO> filter(List<RecommendationDTO> rawRecommendations) {
        final List<RecommendationDTO> currentOnlyRecs = new ArrayList<>();
        final long serverTimeInMillis = calendar.getTimeInMillis();
        for (RecommendationDTO rec : rawRecommendations) {
            if (isNotOnNow(rec, serverTimeInMillis)) {
                continue;
            }

            currentOnlyRecs.add(rec);
        }

        // Counted before the serial and restriction passes, so it can be true even when the
        // returned list ends up empty.
        hasMatches = currentOnlyRecs.size() > 0;

        // The on-now subset replaces the input only when showOnNow is set and the subset isn't
        // empty. For example, with 5 items of which 2 are on now, 2 continue; with 0 on now, all 5
        // continue.
        rawRecommendations = currentOnlyRecs.size() == 0 || !showOnNow
                ? rawRecommendations
                : currentOnlyRecs;

        // If we have a serial filter, apply it
        if (serialFilter != null) {
            // Keeps the input order and drops items whose object id isn't in the whitelist.
            final List<RecommendationDTO> filterRecs = new ArrayList<>();
            // Find each recommendation for given event.
            for (RecommendationDTO rec : rawRecommendations) {
                if (isExcludedBySerial(rec)) {
                    continue;
                }
                filterRecs.add(rec);
            }

            rawRecommendations = filterRecs;
        }

        // Let's filter events restricted
        if (filterRestricted) {
            // Runs last, on whatever survived the earlier passes.
            final List<RecommendationDTO> filterRecs = new ArrayList<>();

            for (RecommendationDTO rec : rawRecommendations) {
                if (isRestricted(rec)) {
                    continue;
                }
                filterRecs.add(rec);
            }

            rawRecommendations = filterRecs;
        }

        // This can be the same list instance the caller passed in when no pass replaced it.
        return rawRecommendations;
    }

    public boolean getHasMatches() {
        return hasMatches;
    }
}

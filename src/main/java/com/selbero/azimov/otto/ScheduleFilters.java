/*
 * Holds the schedule filter settings: top filter, proximity, hour window, categories, price and
 * the share-my-schedule switch. The constructor reads every setting from stored preferences, and
 * each setter writes its value straight back, so two instances (clones included) share one stored
 * state. buildQuery turns the current fields into an EventsQueryBuilder with a UTC time window,
 * category list, price, radius and optional favourite ids. Hidden categories and the session id
 * live only in memory and are never saved.
 */
package com.selbero.azimov.otto;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Price;
import com.selbero.azimov.model.Proximity;
import com.selbero.azimov.model.TimeFilter;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.Log;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class ScheduleFilters implements Serializable, Cloneable {

    /**
     * -1 means no parent category; buildQuery applies the id only when it is above -1.
     */
    private long sessionId = -1;
    public long topFilterId;
    public int startHour;
    public int endHour;
    public int proximity;
    /**
     * Selected category ids. Every add or remove saves the whole set through saveCategories.
     */
    private Set<Long> categoryIds = new HashSet<>();
    /**
     * Hidden category ids are kept only on this instance. reset and isDefault ignore them, yet
     * buildQuery still adds them to the query's category list.
     */
    private Set<Long> hiddenCategoryIds = new HashSet<>();
    /**
     * -1 is the no-price value that reset writes and isDefault checks for.
     */
    private int price = -1;
    private boolean enabled;

    /**
     * Loads immediately, so a new instance reflects whatever was last saved to preferences.
     */
    public ScheduleFilters() {
        load();
    }

    /**
     * Converts the default end hour to the form that can run past midnight, counted from the start
     * of the day. For example, a default end of 2 gives 26, that is 02:00 the next day. A default
     * of 23 stays 23.
     */
    private int getTimeOffset() {
        //The default end hour moves to the next day unless it is 23
        int endHour = TimeFilter.defaultEndTime(Controller.getAppContext());
        if (endHour != 23) {
            endHour += 24;
        }
        return endHour;
    }

    /**
     * Returns null while the filter is disabled. When it is enabled, returns the favourite serials
     * from ShareMyScheduleStore so the query can be narrowed to them.
     */
    private Long[] getScheduleIds() {
        return (enabled) ? ShareMyScheduleStore.getInstance().getFavoriteSerials() : null;
    }

    /**
     * This setter and the four that follow update the field and persist the value at once, so
     * there is no separate save step.
     */
    public void setPrice(int price) {
        this.price = price;
        Price.setSelected(Controller.getAppContext(), price);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        Prefs.getDefault().putBoolean("pref_schedule_filter_on", enabled);
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
        TimeFilter.setEndTime(Controller.getAppContext(), endHour);
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
        TimeFilter.setStartTime(Controller.getAppContext(), startHour);
    }

    public void setProximity(int proximity) {
        this.proximity = proximity;
        Proximity.setSelected(Controller.getAppContext(), proximity);
    }

    /**
     * With store false the change lives only on this instance, and the next load reads back the
     * previously stored filter.
     */
    public void setTopFilterId(long topFilterId, boolean store) {
        this.topFilterId = topFilterId;
        if (store) {
            TopFilter.selectFilter(Controller.getAppContext(), this.topFilterId);
        }
    }

    public void removeCategory(long categoryId) {
        categoryIds.remove(categoryId);
        saveCategories();
    }

    public void addCategory(long categoryId) {
        categoryIds.add(categoryId);
        saveCategories();
    }

    public void addCategories(Set<Long> categoryIds) {
        this.categoryIds.addAll(categoryIds);
        saveCategories();
    }

    /**
     * Ignored when the product has the custom feature. The id is not persisted, so it is lost when
     * load runs again.
     */
    public void addHiddenCategory(long categoryId) {
        if (!Product.getInstance().hasCustomFeature()) {
            hiddenCategoryIds.add(categoryId);
        }
    }

    public void removeCategories(Set<Long> categoryIds) {
        this.categoryIds.removeAll(categoryIds);
        saveCategories();
    }

    /**
     * Clears the stored selection through EventCategory.clearSelected rather than saving an empty
     * set.
     */
    public void clearCategories() {
        categoryIds.clear();
        EventCategory.clearSelected(Controller.getAppContext());
    }

    /**
     * Restores every default through the setters, so each default is also written to preferences.
     * The end hour is set in its next-day form so that isDefault afterwards returns true.
     */
    public void reset() {

        Context context = Controller.getAppContext();
        setTopFilterId(-1L, true);
        setProximity(-1);
        setStartHour(TimeFilter.defaultStartTime(context));
        setEndHour(getTimeOffset());
        setPrice(-1);
        clearCategories();
        setEnabled(false);
    }

    /**
     * Compares against exactly the values reset writes, including the next-day end hour. Hidden
     * categories and the session id do not affect the result.
     */
    public boolean isDefault() {

        Context context = Controller.getAppContext();
        return topFilterId == -1L &&
                proximity == -1 &&
                startHour == TimeFilter.defaultStartTime(context) &&
                endHour == getTimeOffset() &&
                categoryIds.isEmpty() &&
                price == -1 &&
                !enabled;
    }

    /**
     * True when every given id is selected. It is also true for an empty argument.
     */
    public boolean containsCategories(Set<Long> categoryIds) {
        return this.categoryIds.containsAll(categoryIds);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void toggleEnabled() {
        setEnabled(!enabled);
    }

    /**
     * Overwrites every stored field from preferences except hiddenCategoryIds and sessionId.
     */
    protected void load() {
        Context context = Controller.getAppContext();
        topFilterId = TopFilter.getSelectedSerial(context);
        proximity = Proximity.getSelected(context);
        startHour = TimeFilter.getStartTime(context);
        // An unset end hour reads as the default end, which this class keeps in its next-day form.
        int storedEndHour = TimeFilter.getEndTime(context);
        endHour = storedEndHour == TimeFilter.defaultEndTime(context) ? getTimeOffset() : storedEndHour;
        categoryIds = EventCategory.getSelectedIds(context);
        price = Price.getSelected(context);
        // Enabled requires both that the product's share-schedule source is enabled and that the
        // user's preference is on. A stored true preference is read as false when the source is
        // off.
        enabled = Product.getInstance().getShareScheduleSource().isEnabled() && Prefs.getDefault().getBoolean("pref_schedule_filter_on", false);

    }

    protected void saveCategories() {
        Context context = Controller.getAppContext();
        EventCategory.saveSelected(context, categoryIds);
    }

    /**
     * Returns the live set, so changes made through it bypass saveCategories and are not
     * persisted.
     */
    public Set<Long> getCategoryIds() {
        return categoryIds;
    }

    public int getPrice() {
        return price;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getProximity() {
        return proximity;
    }

    public long getTopFilterId() {
        return topFilterId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * super.clone copies the fields shallowly. Both sets are copied so that editing a clone's
     * categories does not change the original, although the clone's setters still write to the
     * same preferences.
     */
    @Override
    public ScheduleFilters clone() {
        try {
            ScheduleFilters clone = (ScheduleFilters) super.clone();
            clone.categoryIds = new HashSet<>(this.categoryIds);
            clone.hiddenCategoryIds = new HashSet<>(this.hiddenCategoryIds);
            return clone;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Builds the query for the day that starts at timestamp, in UTC. For example, with startHour 8
     * and endHour 26 the window runs from timestamp+8h to timestamp+26h59m, which is 02:59 on the
     * next day.
     */
    public EventsQueryBuilder buildQuery(long timestamp) {


        Calendar calendarStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendarStart.setTimeInMillis(timestamp);
        Calendar calendarEnd = (Calendar) calendarStart.clone();

        // Handles an end hour stored in same-day form that lies before the start. For example,
        // start 20 and end 2 moves the end a day forward, giving timestamp+26h59m, the same as end
        // hour 26.
        if (endHour < startHour) {
            calendarEnd.add(Calendar.DATE, 1);
        }

        calendarStart.add(Calendar.HOUR, startHour);

        calendarEnd.add(Calendar.HOUR, endHour);
        //round up the last hour by adding 59 minutes
        calendarEnd.add(Calendar.MINUTE, 59);

        String order = CONFIG.scheduleSortOrder("event.time_start, event.name");
        Log.verbose("TIMES FILTER", "START " + calendarStart.getTime() + " END " + calendarEnd.getTime());


        // A configured order of "0" falls back to sorting by start time and then name.
        if (order.equals("0")) {
            order = "event.time_start, event.name";
        }
        String enabledCategoryIds = TextUtils.join(",", categoryIds);
        String hiddenCategoryIdsStr = TextUtils.join(",", hiddenCategoryIds);
        // Joins selected and hidden ids with a comma only when both are non-empty. For example,
        // {3,5} and {9} give "3,5,9", {3} and {} give "3", and two empty sets give "".
        String ids =
                (enabledCategoryIds.length() > 0 && hiddenCategoryIdsStr.length() > 0 ? enabledCategoryIds + "," : enabledCategoryIds) + (hiddenCategoryIdsStr);

        EventsQueryBuilder eventsQueryBuilder = new EventsQueryBuilder();
        eventsQueryBuilder.setTopFilterId(getTopFilterId());
        eventsQueryBuilder.setRadius(getProximity());
        eventsQueryBuilder.setCategoryIds(ids);
        eventsQueryBuilder.setPriceFilter(getPrice());

        Long[] scheduleIds = getScheduleIds();
        eventsQueryBuilder.setEventIds(scheduleIds);

        eventsQueryBuilder.setWhatsOnOnly(true);
        //Apply default order
        eventsQueryBuilder.setOrderBy(order);


        if (sessionId > -1) {
            eventsQueryBuilder.setParentCategoryId(sessionId);
        }
        // A timestamp of zero or below leaves the query without a start or end date.
        if (timestamp > 0) {
            eventsQueryBuilder.setStartDate(calendarStart.getTime());
            eventsQueryBuilder.setEndDate(calendarEnd.getTime());
        }


        return eventsQueryBuilder;

    }

}

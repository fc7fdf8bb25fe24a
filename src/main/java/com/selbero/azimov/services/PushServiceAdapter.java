/*
 * Builds push tag strings from venues, indexes, roles and the device, and leaves storing them to
 * subclasses through abstract tag and alias methods. Tags are prefix-scoped strings such as
 * venues/12 or role/speaker, and the replace and remove methods read the current set with getTags,
 * edit it and write it back with setTags. Every public method except addDeviceTags and clearAlias
 * returns early when isPushEnabled is false.
 */
package com.selbero.azimov.services;

import android.os.Build;

import com.pritelor.config.CONFIG;
import com.pritelor.core.AppComponent;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public abstract class PushServiceAdapter implements AppComponent {

    public abstract boolean isPushEnabled();

    protected abstract void setTags(final Set<String> tags);

    public abstract void removeTags(final Set<String> tags);

    public abstract void removeTag(final String tag);

    public abstract void addTags(final Set<String> tags);

    public abstract void setAlias(final String alias);

    public abstract void setAliasValue(final String alias);

    public abstract Set<String> getTags();

    public void addVenueTags(final Venue venue) {

        if (!isPushEnabled()) {
            return;
        }

        final Set<String> tags = new HashSet<>(2);
        // Both serial and name are tagged, e.g. serial 12 named Hall gives venues/12 and
        // venues/Hall; the original serial is added only when the CONFIG flag is on.
        tags.add("venues/" + venue.getSerial());
        tags.add("venues/" + venue.name());

        if (CONFIG.urbanAirshipRegisterOriginalSerialTagsEnabled()) {
            tags.add("venues/original/" + venue.getOriginalSerial());
        }

        addTags(tags);
    }

    public void clearAlias() {
        setAliasValue(null);
    }

    public void addDeviceTags() {
        final Set<String> tags = new HashSet<>();
        tags.add("timezone/" + TimeZone.getDefault().getID());
        // The locale tag joins language and country, e.g. locale/en_US.
        tags.add("locale/" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        tags.add("xomo_pid/" + Model.getDbName());
        tags.add("device/android");
        tags.add("manufacturer/" + Build.MANUFACTURER);
        tags.add("model/" + Build.MODEL);

        addTags(tags);
    }

    /**
     * Swaps the first xomo_pid/ tag for one with the new pid and writes the set back only if it
     * differs; when no such tag exists nothing is added. The loop breaks right after editing, so
     * the iterator is not advanced over the changed set. Any failure is logged and ignored.
     */
    public void updateXomoPid(final String pid) {

        if (!isPushEnabled()) {
            return;
        }

        try {

            // Remove the old platform tag and add the new one
            Set<String> tags = getTags();
            Iterator<String> it = tags.iterator();
            while (it.hasNext()) {
                String oldTag = it.next();
                if (oldTag.startsWith("xomo_pid/")) {
                    String newTag = "xomo_pid/" + pid;
                    if (!oldTag.equals(newTag)) {
                        tags.remove(oldTag);
                        tags.add(newTag);
                        setTags(tags);
                    }

                    break;
                }
            }
        } catch (Throwable t) {
            Log.warn("UrbanAirship", t.getMessage());
        }
    }

    public void addIndexTags(final Index index) {

        if (!isPushEnabled()) {
            return;
        }

        final Set<String> tags = new HashSet<>(4);
        tags.add("indexes/" + index.getSerial());
        tags.add("indexes/" + index.name());
        // The category tag uses the category name looked up from the index's category serial.
        tags.add("index_cat/" + EventCategory.getNameForSerial(index.getCategoryRef()));

        if (CONFIG.urbanAirshipRegisterOriginalSerialTagsEnabled()) {
            tags.add("indexes/original/" + index.getOriginalSerial());
        }

        if (CONFIG.urbanAirshipRegisterTopFilterNameTagsEnabled()) {
            tags.add("indexes/top_filter/" + TopFilter.getNameForSerial(index.getTopFilterRef()));
        }

        addTags(tags);
    }

    public void removeRoleTags() {
        if (!isPushEnabled()) {
            return;
        }

        try {
            Set<String> oldTags = getTags();
            // Removals go to a copy while iterating over the original, and the copy is written
            // back even when no role tag was present.
            Set<String> tags = new HashSet<>(oldTags);
            Iterator<String> it = oldTags.iterator();
            while (it.hasNext()) {
                String oldTag = it.next();
                if (oldTag.startsWith("role/")) {
                    tags.remove(oldTag);
                }
            }
            setTags(tags);
        } catch (Throwable t) {
            Log.warn("UrbanAirship", t.getMessage());
        }
    }

    public void addRoleTag(final String role) {
        if (!isPushEnabled()) {
            return;
        }

        final String tag = "role/" + role;
        addTags(Collections.singleton(tag));
    }
}

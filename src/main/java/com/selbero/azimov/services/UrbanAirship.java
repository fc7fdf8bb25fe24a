/*
 * Adapts the Urban Airship SDK to PushServiceAdapter. Tag and alias edits go through the push
 * manager's TagEditor, and each is committed with apply. Most writes use the callback form of
 * UAirship.shared, so they run once the SDK is ready. getTags uses the direct form, and only when
 * push is enabled. The named-user id is set only when push is enabled and the configuration flag
 * allows named users.
 */
package com.selbero.azimov.services;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.push.PushAppComponent;
import com.urbanairship.UAirship;
import com.urbanairship.push.TagEditor;

import java.util.HashSet;
import java.util.Set;

public class UrbanAirship extends PushServiceAdapter {

    @Override
    public void removeTag(String tag) {

        UAirship.shared(airship -> {
            // Edits are collected in the editor and take effect only at apply.
            TagEditor tagEditor = airship.getPushManager().editTags();
            tagEditor.removeTag(tag);
            tagEditor.apply();
        });
    }

    @Override
    public void setAlias(String alias) {

        UAirship.shared(airship -> {
            TagEditor tagEditor = airship.getPushManager().editTags();

            // The alias is stored as a tag; the named-user id is set separately in setAliasValue.
            tagEditor.addTag(alias);
            tagEditor.apply();
        });
    }

    @Override
    public boolean isPushEnabled() {
        // Enabled state comes from the push component's service, not from the SDK.
        return Product.getInstance().getAppComponent(PushAppComponent.class).getService().isEnabled();
    }

    @Override
    public void setAliasValue(String aliasValue) {
        if (isPushEnabled() && CONFIG.urbanAirshipNamedUserEnabled()) {
            UAirship.shared(airship -> {
                airship.getNamedUser().setId(aliasValue);
            });
        }
    }

    @Override
    public Set<String> getTags() {
        // When push is disabled, an empty set is returned without touching the SDK.
        Set<String> tags = new HashSet<>();
        if (isPushEnabled()) {
            UAirship airship = UAirship.shared();
            tags = airship.getPushManager().getTags();
        }
        return tags;
    }

    @Override
    protected void setTags(Set<String> tags) {
        UAirship.shared(airship -> {
            TagEditor tagEditor = airship.getPushManager().editTags();

            // Replaces every tag: clear and add happen in one editor before a single apply.
            tagEditor.clear();
            tagEditor.addTags(tags);
            tagEditor.apply();
        });
    }

    @Override
    public void addTags(Set<String> tags) {
        UAirship.shared(airship -> {
            TagEditor tagEditor = airship.getPushManager().editTags();

            tagEditor.addTags(tags);
            tagEditor.apply();
        });
    }

    @Override
    public void removeTags(Set<String> tags) {
        UAirship.shared(airship -> {
            TagEditor tagEditor = airship.getPushManager().editTags();
            tagEditor.removeTags(tags);
            tagEditor.apply();
        });
    }

    @Override
    public void initialize() {

    }
}

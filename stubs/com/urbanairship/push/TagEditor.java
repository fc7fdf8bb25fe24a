// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): collects tag changes and applies them to the device's tags at once.
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class TagEditor {
    private final PushManager pushManager;
    private final Set<String> tagsToAdd = new HashSet<>();
    private final Set<String> tagsToRemove = new HashSet<>();
    private boolean clear;

    TagEditor(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    public TagEditor addTag(String tag) {
        tagsToRemove.remove(tag);
        tagsToAdd.add(tag);
        return this;
    }

    public TagEditor addTags(Set<String> tags) {
        tagsToRemove.removeAll(tags);
        tagsToAdd.addAll(tags);
        return this;
    }

    public TagEditor removeTag(String tag) {
        tagsToAdd.remove(tag);
        tagsToRemove.add(tag);
        return this;
    }

    public TagEditor removeTags(Set<String> tags) {
        tagsToAdd.removeAll(tags);
        tagsToRemove.addAll(tags);
        return this;
    }

    /** Drops every tag of the device, before the additions of this edit. */
    public TagEditor clear() {
        clear = true;
        return this;
    }

    public void apply() {
        pushManager.applyTagChanges(clear, tagsToAdd, tagsToRemove);
    }
}

// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): the actions by name, with the built-in inbox and deep link actions registered.
package com.urbanairship.actions;

import java.util.HashMap;
import java.util.Map;

public class ActionRegistry {
    private final Map<String, Entry> entries = new HashMap<>();

    public ActionRegistry() {
        register(new OpenRichPushInboxAction(), "open_mc_action", "^mc");
        register(new DeepLinkAction(), "deep_link_action", "^d");
    }

    private synchronized void register(Action action, String... names) {
        Entry entry = new Entry(action);
        for (String name : names) {
            entries.put(name, entry);
        }
    }

    /** The entry registered under the name, or null. */
    public synchronized Entry getEntry(String name) {
        return entries.get(name);
    }

    public static final class Entry {
        private Action defaultAction;

        Entry(Action defaultAction) {
            this.defaultAction = defaultAction;
        }

        public synchronized void setDefaultAction(Action action) {
            defaultAction = action;
        }
    }
}

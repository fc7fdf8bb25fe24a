/*
 * Builds one screen's display data from a navigation request and a screen definition. The title is
 * token-replaced and resolved through pipe-separated alternatives, the subtitle is derived from
 * the analytics name with fallbacks to the title and the nav display title, and URI-parameter JSON
 * is filtered to a registered set of attribute keys.
 */
package com.pritelor.core.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pritelor.core.util.Log;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the information about a single screen.
 */
public class Screen {

    /**
     * Marks a segment as a Settings key; any text still containing it after resolution is shown as
     * empty.
     */
    private static final CharSequence SEMANTIC_PREFIX = "SEMANTICS_";
    private Map<String, String> attributes = new HashMap<>();
    private String subtitle;
    private String title;
    private JSONArray items;

    public Screen(final Nav nav, final Set<String> registeredAttributes, @NonNull final ScreenItem
            data) {
        this(nav, data.getTitle(), data.getAnalytics(), data.getAnalyticsDisabled(), data.getUriParams(),
                registeredAttributes, data.getTabs());
    }

    /**
     * Keeps only the JSON keys listed in nodes. On malformed JSON the error is logged, and any
     * attributes already stored before the failure remain.
     */
    private void applyAttributes(final String uriParams, final Set<String> nodes) {
        if (!TextUtils.isEmpty(uriParams)) {
            try {
                JSONObject object = new JSONObject(uriParams);
                for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();

                    if (nodes.contains(key)) {
                        attributes.put(key, object.getString(key));
                    }
                }
            } catch (JSONException e) {
                Log.logTaggedMessage("Screen", this.title + ": " + e.getMessage());
            }
        }
    }

    private void setTitle(final Nav nav, final String title) {
        String resolved = resolveText(nav, title);
        this.title = resolved == null ? "" : resolved;
    }

    /**
     * Null or empty text is returned unchanged. Otherwise tokens are replaced from the nav's data
     * object and the text is split on "|", and the first usable segment wins. For
     * "SEMANTICS_X|Home", if Settings has no value for SEMANTICS_X, that segment is skipped and
     * "Home" is returned.
     */
    private String resolveText(final Nav nav, final String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        // Replace tokens if possible
        DataObject dataObject = nav.getDataObject();
        String result = text;
        if (dataObject != null) {
            result = dataObject.replaceTokens(
                    Controller.getAppContext(), text, null, false);
        }

        String[] semtantics = result.split("\\|");
        for (String semantic : semtantics) {
            if (semantic.contains(SEMANTIC_PREFIX)) {
                semantic = Settings.getString(semantic);
                // An empty Settings lookup makes this segment unusable, so the loop moves on to
                // the next alternative.
                if (TextUtils.isEmpty(semantic)) {
                    continue;
                }
            }

            // Hide text that still contains an unresolved semantic.
            if (semantic.contains(SEMANTIC_PREFIX)) {
                semantic = "";
            }

            result = semantic;
            break;
        }

        // This is reached with the whole token-replaced text when every segment was skipped, so a
        // leftover prefix still blanks it.
        return result.contains(SEMANTIC_PREFIX) ? "" : result;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public Screen(final Nav nav, final String title,
                  final String analyticsName, final boolean analyticsDisabled,
                  final String uriParams, final Set<String> nodes,
                  final JSONArray items) {
        // The title must be set first, because setSubtitle falls back to getTitle().
        this.setTitle(nav, title);
        if (analyticsDisabled) {
            this.subtitle = "";
        } else {
            this.setSubtitle(nav, analyticsName);
        }
        this.applyAttributes(uriParams, nodes);
        this.items = items;
    }

    /**
     * The fallback order is analytics name, then title, then the nav display title. The result is
     * never null and becomes "" at worst.
     */
    private void setSubtitle(final Nav nav, String text) {
        String subtitle;
        if (TextUtils.isEmpty(text)) {
            subtitle = this.getTitle();
        } else {
            subtitle = text;
        }

        if (TextUtils.isEmpty(subtitle)) {
            subtitle = nav.getDisplayTitle();
        }

        if (!TextUtils.isEmpty(subtitle)) {
            // Each {:nav.name:} placeholder is swapped for that nav parameter. For example, "Talk
            // {:nav.id:}" with id=42 becomes "Talk 42".
            Pattern pattern = Pattern.compile("\\{:nav\\.(.+?):\\}");
            Matcher m = pattern.matcher(subtitle);
            while (m.find()) {
                String subtitleTmp = m.group();
                String param = subtitleTmp
                        .replace("{:nav.", "")
                        .replace(":}", ""); // extract param name
                String paramValue = nav.getParam(param); // extract param value
                subtitle = subtitle.replace(subtitleTmp, paramValue);
            }
            // If resolution blanks the text, for example because a semantic key is unresolved, the
            // nav display title is used instead.
            subtitle = resolveText(nav, subtitle);
            if (TextUtils.isEmpty(subtitle)) {
                subtitle = nav.getDisplayTitle();
            }
        }

        this.subtitle = subtitle == null ? "" : subtitle;
    }

    public JSONArray getItems() {
        return items;
    }

    public String getSubtitle() {
        return subtitle;
    }
}

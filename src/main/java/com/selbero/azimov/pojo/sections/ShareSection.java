/*
 * Builds one share row per style listed under "share" in the section's style options, stacked
 * vertically. The constructor parses that array once, upper-cases each name and maps it to an
 * EStyle; unknown names are logged and skipped, and a missing or malformed "share" entry leaves
 * the list empty. getStatus hides the section exactly when no style was parsed, and
 * createSectionView adds rows only while an activity is available.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ShareUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareSection extends DetailsSectionImpl {

    private ArrayList<DetailsDisplay.EStyle> styles = new ArrayList<>();

    public ShareSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);

        try {
            JSONArray styleJSON = this.styleOptions.getJSONArray("share");
            for (int s = 0; s < styleJSON.length(); s++) {
                // valueOf needs the exact constant name, so entries are upper-cased first; a fixed
                // locale keeps the conversion independent of the device language.
                String styleName = styleJSON.getString(s).toUpperCase(Locale.CANADA);
                try {
                    styles.add(DetailsDisplay.EStyle.valueOf(styleName));
                } catch (IllegalArgumentException iae) {
                    Log.warn("ShareSection", "Style not found", iae);
                }
            }
        } catch (JSONException jex) {
            // A missing or unreadable "share" array is logged only at verbose level; the empty
            // list then hides the section.
            Log.verbose("ShareSection", "ShareSection", jex);
        }

    }

    @Override
    protected View createSectionView(ViewGroup container) {
        LinearLayout root = new LinearLayout(container.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        FragmentActivity activity;
        for (DetailsDisplay.EStyle style : styles) {
            Drawable background = Theme.resolveDrawable(this.context, R.drawable.details_row_bg);
            activity = getActivity();
            if (activity != null) {
                root.addView(ShareUtil.createShareRow(activity, "", style, this.dataObject, 0, "Details", background));
            }
        }

        return root;
    }

    @Override
    public DetailsSection.Status getStatus() {
        // Status depends only on the parsed styles, not on whether rows were actually added.
        if (styles.isEmpty()) {
            return Status.HIDDEN;
        }
        return Status.VISIBLE;
    }

}

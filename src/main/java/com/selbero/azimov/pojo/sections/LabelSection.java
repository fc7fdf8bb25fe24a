/*
 * Title row placed above a group of child sections, shown only while at least one child is VISIBLE
 * and a title exists. The title comes from the key of the first child added with a non-empty key,
 * uppercased when the theme says so. The label makes itself each child's update listener, so any
 * status change recomputes its visibility. createView must run before addSection, because adding a
 * child uses titleView and headerView.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.listeners.SectionUpdateListener;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Themer;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LabelSection implements DetailsSection, SectionUpdateListener {

    /**
     * Starts HIDDEN and becomes VISIBLE only through onSectionUpdated.
     */
    private Status status = DetailsSection.Status.HIDDEN;
    /**
     * Children are tracked only for their status and key. This class does not draw them.
     */
    private List<DetailsSection> sections = new ArrayList<>();
    private HeaderView headerView;
    private TextView titleView;
    private String title = "";

    public LabelSection() {
    }

    /**
     * Sets the title only once. Children added after a non-empty title is set leave it unchanged.
     */
    private void applyTitle(DetailsSection section) {
        if (TextUtils.isEmpty(title)) {
            title = section.getKey();

            // Make uppercase?
            boolean uppercase = 1 == Theme.getIntOrDefault("details_section_header_textUppercase", 0);
            if (uppercase) {
                title = Themer.toUpper(title);
            }

            // Apply theme to the title view
            titleView.setText(title);
            titleView.setTextSize(Theme.getDimension("details_section_header_textSize", R.dimen.details_section_header_textSize));
            titleView.setTypeface(null, Theme.getIntegerFromResource("details_section_header_textStyle", R.integer.details_section_header_textStyle));
        }
    }

    /**
     * Registers the listener first, then sets the title, then recomputes visibility, so a child
     * that is already visible shows the header at once.
     */
    public void addSection(DetailsSection section) {
        sections.add(section);
        section.setUpdateListener(this);
        applyTitle(section);
        onSectionUpdated(section);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public String getKey() {
        return title;
    }

    @Override
    public View createView(ViewGroup parentViewGroup) {
        ViewUtil.MakeSectionHeaderItem sectionHeaderItem = ViewUtil.MakeSectionHeaderItem.of(Controller.getInstance(), getKey());
        sectionHeaderItem.setTitle("details_");
        // The header starts GONE until updateVisibility finds a visible child.
        headerView = sectionHeaderItem.build();
        headerView.setVisibility(View.GONE);
        titleView = (TextView) headerView.findViewById(R.id.detail_item_title);
        return headerView;
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void setUpdateListener(SectionUpdateListener sectionListener) {

    }

    @Override
    public long getId() {
        // -2 marks the label and differs from InvalidSection's -1.
        return -2;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public JSONObject getJson() {
        return null;
    }

    @Override
    public boolean isLoaded() {
        // Has no data of its own to load.
        return true;
    }

    @Override
    public void reload() {

    }

    @Override
    public boolean isVisible() {
        // Returns false even while the header shows. getStatus carries the visibility.
        return false;
    }

    @Override
    public boolean isCollapsed() {
        return false;
    }

    /**
     * Needs headerView from createView.
     */
    private void updateVisibility() {
        // Show / hide if there is a sub section that is active
        if (DetailsSection.Status.VISIBLE.equals(status) && !TextUtils.isEmpty(title)) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores which child changed and scans all of them. For children that are HIDDEN and VISIBLE,
     * the status becomes VISIBLE.
     */
    @Override
    public void onSectionUpdated(DetailsSection section) {
        // visible as soon as one sub section is visible
        boolean isVisible = false;

        for (DetailsSection child : sections) {
            if (child.getStatus().equals(Status.VISIBLE)) {
                isVisible = true;
                break;
            }
        }

        status = (isVisible) ? Status.VISIBLE : Status.HIDDEN;
        updateVisibility();
    }
}

/*
 * Shows an attendee's tags in a flow layout, with add and edit buttons for the current attendee.
 * Only "attendee" objects get a TagsController built from their serial; without one no tags load
 * and the section is visible only for the current attendee. createSectionView inflates and wires
 * the view and loads tags, while show() rebuilds the controller and tag views each time it runs
 * with a view present, so later changes appear. Tapping the tag area opens "/tags", while the
 * buttons open "/tags_selection", and each tap sends an analytics event.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.TagsControllerImpl;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagsController;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SectionUtil;
import com.selbero.azimov.view.FlowLayout;
import com.selbero.azimov.view.TagView;

import java.util.Collection;

public class TagsSection extends DetailsSectionImpl {
    /**
     * These view fields stay null until createSectionView runs.
     */
    private TextView descriptionView;
    private TagsController tagsController;
    /**
     * Replaced on each loadTags; stays null when there is no controller.
     */
    private Collection<Tag> tags;
    private ViewGroup tagsHolder;
    private View addButton;
    private View editButton;

    public TagsSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
        createTagsController();
    }

    private void addTagViews() {
        for (Tag tag : tags) {
            // Tag views are made non-clickable so they do not consume taps themselves.
            LinearLayout tagView = new TagView(tag, nav, tagsHolder);
            tagView.setClickable(false);
            tagsHolder.addView(tagView);
        }
    }

    private void createTagsController() {
        // Putting the constant first makes a null type compare false instead of throwing.
        if ("attendee".equals(dataObject.getType())) {
            tagsController = new TagsControllerImpl(String.valueOf(dataObject.getSerial()));
        }
    }

    private void loadTags() {
        if (tagsController != null) {
            // addTagViews appends, so callers clear tagsHolder first to avoid duplicates, as show
            // does.
            tags = tagsController.getTags();
            addTagViews();
        }
    }

    private void updateButtonVisibility() {
        if (SectionUtil.isCurrentAttendee(dataObject)) {
            boolean hasTags = tagsController != null && tagsController.hasTags();
            // For the current attendee exactly one button shows: with no tags, add and the
            // description are visible and edit is gone; with tags, only edit is visible.
            editButton.setVisibility(hasTags ? View.VISIBLE : View.GONE);
            addButton.setVisibility(!hasTags ? View.VISIBLE : View.GONE);
            descriptionView.setVisibility(addButton.getVisibility());
        } else {
            editButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createSectionView(ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.section_tags, container, false);
        // The layout must hold a FlowLayout under this id or the cast fails.
        tagsHolder = (FlowLayout) view.findViewById(R.id.layout_tags_holder);
        TextView editTagText = view.findViewById(R.id.txt_edit_tag);
        TextView addTagText = view.findViewById(R.id.txt_add_tag);
        descriptionView = view.findViewById(R.id.txt_description);
        descriptionView.setText(SEMANTICS.sectionAddTagDescription());
        editButton = view.findViewById(R.id.btn_edit);
        addButton = view.findViewById(R.id.btn_add);
        // Button texts and listeners are set only for the current attendee; for others
        // updateButtonVisibility hides the buttons.
        if (SectionUtil.isCurrentAttendee(dataObject)) {
            editTagText.setText(SEMANTICS.sectionEditTags());
            addTagText.setText(SEMANTICS.sectionAddTagButton());
            editButton.setOnClickListener(v -> openTagsScreen(true));
            addButton.setOnClickListener(v -> openTagsScreen(true));
        }
        // The tag area opens the read-only tags screen for any viewer.
        view.findViewById(R.id.layout_tags).setOnClickListener(v -> openTagsScreen(false));
        loadTags();
        updateButtonVisibility();
        return view;
    }

    @Override
    public void show() {
        // A non-null tagsHolder means the view exists; a fresh controller is built so the tags are
        // read again, not reused from the last load.
        if (tagsHolder != null && getStatus() == Status.VISIBLE) {
            tagsHolder.removeAllViews();
            createTagsController();
            loadTags();
        }
        // The buttons exist only after createSectionView, so the visibility update waits for a view.
        if (view != null) {
            updateButtonVisibility();
        }
        super.show();
    }

    @Override
    public Status getStatus() {
        // The current attendee sees the section even with no tags, so they can add some; others
        // see it only when tags exist.
        if (SectionUtil.isCurrentAttendee(dataObject) || (tagsController != null && tagsController.hasTags())) {
            return Status.VISIBLE;
        }
        return Status.HIDDEN;
    }

    private void openTagsScreen(boolean editing) {
        String action = editing ? "Edit Tags Opened" : "Show Attendee Tags";
        String navPath = editing ? "/tags_selection" : "/tags";
        // The analytics event uses the section's nav field, since the local nav is declared after
        // this line.
        trackEvent(new GenericAnalyticEvent(nav, action, null));
        Nav nav = new Nav(navPath);
        nav.setSerial(String.valueOf(dataObject.getSerial()));
        ReplaceInfoUtil.handleNav(nav);
    }
}

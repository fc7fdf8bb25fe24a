package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Index rows with custom subtitles
 */
public class IndexWithSubtitlesAdapter extends RowAdapter {

    protected boolean useSubtitleColumns;

    protected List<String> subtitleColumns;

    /**
     * Default true: use the name_index column when the list has no sort order.
     */
    protected boolean showNameIndex = true;

    /**
     * Index in Index's projection, read from the cursor at that position. Only values above 0 are
     * read.
     */
    protected int topRightImageColumn;

    protected boolean showHeaders;

    protected String subtitleKey;

    /**
     * Created once and then shared by every row.
     */
    protected Drawable defaultThumbnail;

    private DeferredPopulateThumbnailAdapter deferredThumbnails;

    public IndexWithSubtitlesAdapter(FragmentActivity activity,
                                     boolean useSubtitleColumns, String analyticsSource) {
        this(activity, analyticsSource);
        this.activity = activity;
        this.useSubtitleColumns = useSubtitleColumns;
    }

    public IndexWithSubtitlesAdapter(FragmentActivity activity, String analyticsSource) {
        // open the index on row click
        this(activity, view -> {
            // Expects the tapped view's tag to be a Long serial; a null tag throws when unboxed.
            long serial = (Long) view.getTag();
            new Index(serial).openInNavigation();
        }, analyticsSource);
    }

    public IndexWithSubtitlesAdapter(FragmentActivity activity,
                                     View.OnClickListener listener,
                                     String analyticsSource) {
        super(activity, null, listener);

        deferredThumbnails = new DeferredPopulateThumbnailAdapter();
        this.activity = activity;
        subtitleColumns = new ArrayList<>(2);
        // Order matters: addSubtitleColumn puts new columns in front of these. The subcategory
        // column is only added when subcategory headers are enabled.
        subtitleColumns.add("event_type_event_type_category_links__group_name");

        if (CONFIG.enableSubcategoryListHeaders()) {
            subtitleColumns.add("event_type_category__name");
        }

        topRightImageColumn = Index.getProjection().indexOfShortName("event_type.top_right_image_url");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        deferredThumbnails.onScrollUpdate();
        ViewHolder holder = getViewHolder(view);

        // All reads below take column positions from Index.projection, so the cursor's columns
        // must follow that projection.
        long scheduleSerial = cursor
                .getLong(Index
                        .projection.indexOfShortName("_id"));

        String scheduleName = cursor.getString(Index
                        .projection
                        .indexOfShortName("event_type.name")),
                thumbUrl = cursor.getString(Index
                        .projection
                        .indexOfShortName("event_type.picture_url"));

        // Only display_style 1 highlights the row; any other value gets the default background.
        boolean highlighted = cursor
                        .getInt(Index.projection.indexOfShortName("event_type.display_style")) ==
                1;

        String displayType = cursor.getString(Index
                .projection
                .indexOfShortName("event_type.details_display_type"));

        Index schedule = new Index(scheduleSerial);

        String[] optional = new String[]{
                (topRightImageColumn > 0) ? cursor.getString(topRightImageColumn) : null
        };

        // tag the row
        setRowTag(view, Long.valueOf(scheduleSerial));

        // bind subtitle columns or header
        bindSubtitleColumns(context, view, cursor, scheduleSerial);
        bindFavorite(view, schedule);

        // title
        TextView title = (TextView) holder.get(R.id.title);
        setText(title, scheduleName);

        // subtitles
        bindSubtitle(holder, cursor);
        bindSubtitle2(context, holder, cursor);

        // bind image
        bindThumbnail(context, holder, schedule, thumbUrl, displayType);

        // bind background
        bindBackground(holder, highlighted);

        // allow for top-right icon
        bindTopRightIcon(context, holder, optional[0]);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        // start keeping track of ticks
        deferredThumbnails.recordTick();

        return view;
    }

    /**
     * @param useSubtitleColumns the useSubtitleColumns to set
     */
    public void setUseSubtitleColumns(boolean useSubtitleColumns) {
        this.useSubtitleColumns = useSubtitleColumns;
    }

    /**
     * @param showNameIndex the showNameIndex to set
     */
    public void setShowNameIndex(boolean showNameIndex) {
        this.showNameIndex = showNameIndex;
    }

    @Override
    protected int getLayoutResource(Cursor cursor) {
        return R.layout.row_3lines;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // let the adapter handle deferred images
        View view = super.getView(position, convertView, parent);

        // attach the view
        deferredThumbnails.attachView(view);

        // return the view
        return view;
    }

    @Override
    protected int getSectionColumn(Cursor c) {
        // if we do not have a sort order (e.g. pinned items) use the hardcoded name_index
        boolean hasSortOrder = false;

        if (c != null) {
            int pos = c.getPosition();

            // Only the first row's sort_order is checked. If it is empty, the whole list is
            // treated as unsorted. The position is saved first because moveToFirst moves the
            // shared cursor.
            if (c.moveToFirst()) {
                hasSortOrder = !TextUtils.isEmpty(c
                        .getString(Index.projection.indexOfShortName("event_type.sort_order")));
            }

            // reset position
            c.move(pos);
        }

        // Example: first row has an empty sort_order and showNameIndex is true, so
        // event_type.name_index is used. Otherwise the base class column is used.
        if (!hasSortOrder && showNameIndex) {
            return Index.projection.indexOfShortName("event_type.name_index");
        } else {
            return super.getSectionColumn(c);
        }
    }

    /**
     * Sets whether to show the header
     *
     * @param showHeaders
     */
    public void setShowHeaders(boolean showHeaders) {
        this.showHeaders = showHeaders;
    }

    /**
     * Sets the subtitle key to override the default
     * subtitle key
     *
     * @param subtitleKey
     */
    public void setSubtitleKey(String subtitleKey) {
        this.subtitleKey = subtitleKey;
    }

    /**
     * Binds the favorite
     *
     * @param view
     * @param schedule
     */
    protected void bindFavorite(View view, Index schedule) {
        FavoriteView fav = (FavoriteView) view.findViewById(R.id.favorite);
        fav.bind(schedule,
                "",
                activity,
                CONFIG.favoriteSeparatorEnabledFor("index"));
    }

    /**
     * Sets the bind to the subtitle columns
     *
     * @param context
     * @param view
     * @param cursor
     * @param scheduleSerial
     */
    protected void bindSubtitleColumns(Context context, View view, Cursor cursor, long scheduleSerial) {
        if (useSubtitleColumns) {

            // fall back to the default header key
            if (TextUtils.isEmpty(subtitleKey)) {
                // The default is stored in subtitleKey, so it stays after this call. If
                // useSubtitleColumns is later turned off, the section-header branch below uses it.
                subtitleKey = SEMANTICS.searchIndexHeaderM();
            }

            addSectionHeader(context, view, cursor, subtitleColumns, subtitleKey);

        } else if (!TextUtils.isEmpty(subtitleKey)) {
            addSimpleSectionHeader(context, view, cursor, subtitleKey);
        } else if (showHeaders) { // No subtitle key means the default is favoritism
            // Favorite-degree headers are shown only when there are no subtitle columns, no key,
            // and showHeaders is true.
            bindHeader(view, cursor, scheduleSerial);
        }
    }

    /**
     * Binds the thumbnail for the row
     *
     * @param context
     * @param holder
     * @param schedule
     * @param pictureUrl
     * @param displayType
     */
    protected void bindThumbnail(Context context,
                                 ViewHolder holder,
                                 Index schedule,
                                 String pictureUrl,
                                 String displayType) {

        ImageView thumbnail = (ImageView) holder.get(R.id.thumbnail);

        // stop if we have no thumbnail view
        if (thumbnail == null) {
            // Layouts without a thumbnail view are skipped.
            return;
        }

        // hide the thumbnail if it is not shown for this display type
        if (!CONFIG.rowThumbnailShownFor(displayType)) {
            // Display types the config does not list get no thumbnail.
            setVisible(thumbnail, false);
            return;
        }

        // show it for sure
        setVisible(thumbnail, true);

        // defer populating the view saving overhead for scroll
        deferredThumbnails.populate(schedule.getSerial(),
                thumbnail,
                pictureUrl,
                getDefaultThumbnail(context, schedule));
    }

    /**
     * Binds the second subtitle with the number of events
     *
     * @param context
     * @param holder
     * @param cursor
     */
    protected void bindSubtitle2(Context context, ViewHolder holder,
                                 Cursor cursor) {

        TextView subtitle2 = (TextView) holder.get(R.id.subtitle2);

        if (!CONFIG.showIndexRowSubtitle2()) { // abort early.
            setVisible(subtitle2, false);
            return;
        }

        // event count
        int eventCount = (!CONFIG.showIndexRowSubtitle2() || !CONFIG.indexShowEventCount()) ? 0 : cursor.getInt(Index
                .projection
                .indexOfShortName("'event_type.event_count'"));

        // Example: a count of 3 shows the x_events plural for 3. A count of 0 hides the view.
        if (eventCount > 0 && CONFIG.indexShowEventCount()) {
            setText(subtitle2, context
                    .getResources()
                    .getQuantityString(R.plurals.x_events, eventCount, eventCount));
            setVisible(subtitle2, true);
        } else {
            setVisible(subtitle2, false);
        }
    }

    /**
     * Binds the subtitle for the index row. Essentially, it's the event_type's subtitle column string, a category, a
     * subcategory, etc.
     *
     * @param holder
     * @param cursor
     */
    protected void bindSubtitle(ViewHolder holder, Cursor cursor) {

        int columnIndex = Index.projection.indexOfShortName("event_type_category__name");

        // Null when the projection lacks the column or subcategory headers are disabled.
        String categoryName =
                (-1 == columnIndex || !CONFIG.enableSubcategoryListHeaders()) ? null : cursor.getString(columnIndex);

        TextView subtitle = (TextView) holder.get(R.id.subtitle);

        if (!CONFIG.showIndexRowSubtitle()) { // subtitle is disabled
            setVisible(subtitle, false);
            return;
        }

        String subtitleText = "";

        // entity_name is optional; it is looked up in the cursor itself rather than in the
        // projection.
        int subAndCatColumnIndex = cursor.getColumnIndex("entity_name");

        String subcategoryName = (subAndCatColumnIndex > -1) ? cursor.getString(subAndCatColumnIndex) : null;

        String preferredSubtitle = cursor.getString(Index.projection.indexOfShortName("event_type.subtitle"));

        // Priority: event_type.subtitle, then entity_name, then the de-duplicated category list.
        // If all are empty, the subtitle is hidden.
        if (TextUtils.isEmpty(preferredSubtitle)) {

            if (!TextUtils.isEmpty(subcategoryName)) {

                subtitleText = subcategoryName;

            } else if (!TextUtils.isEmpty(categoryName)) {

                // Repeated categories are kept once. Example: "A,B,A" becomes "A, B". Each piece
                // is appended untrimmed.
                for (String currentCategory : categoryName.split(",")) {
                    if (!ArrayUtil.containsString(subtitleText.split(","), currentCategory.trim(), true)) {
                        if (!TextUtils.isEmpty(subtitleText)) {
                            subtitleText += ", ";
                        }

                        subtitleText += currentCategory;
                    }
                }
            }

        } else {
            subtitleText = preferredSubtitle;
        }

        if (!TextUtils.isEmpty(subtitleText)) {
            setText(subtitle, subtitleText);
            setVisible(subtitle, true);
        } else {
            setVisible(subtitle, false);
        }

    }

    /**
     * Gets the default thumbnail image
     *
     * @param context
     * @param schedule
     * @return
     */
    protected Drawable getDefaultThumbnail(Context context, Index schedule) {

        if (defaultThumbnail == null) {
            // Built from the first schedule's placeholder type and reused for every later row,
            // even ones of another type.
            defaultThumbnail = ViewUtil.createPlaceholder(context, schedule.getPlaceholderType());
        }

        return defaultThumbnail;
    }

    /**
     * Binds the header with the favorites degree tier for the position
     *
     * @param view
     * @param cursor
     * @param scheduleEntrySerial
     */
    protected void bindHeader(View view, Cursor cursor, long scheduleEntrySerial) {
        LinearLayout layout = (LinearLayout) getViewHolder(view)
                .get(R.id.header_layout);

        // the layout may not have been found --> OK
        if (layout == null) {
            return;
        }

        // get the previous view
        int currentPosition = cursor.getPosition();

        int degreeAtThisPosition = IndexFavorites.getActive(scheduleEntrySerial);

        boolean addHeader = false;

        // The first row always gets a header. Later rows get one only when their favorite degree
        // differs from the previous row's. Example: degrees 2, 2, 1 put headers on rows 0 and 2.
        if (currentPosition <= 0) {
            // always add the first header
            addHeader = true;
        } else {
            // scan up
            cursor.moveToPrevious();

            long previousSerial = cursor
                    .getLong(Index
                            .projection
                            .indexOfShortName("_id"));

            // The cursor is moved to the previous row here and put back to currentPosition before
            // anything else reads it.
            if (IndexFavorites.getActive(previousSerial) != degreeAtThisPosition) {
                addHeader = true;
            }

            // reset back to the previous position
            cursor.moveToPosition(currentPosition);
        }

        if (addHeader) {
            // clear any existing items
            layout.removeAllViews();

            // add a new section header
            String header = SEMANTICS.favoriteDegreeTier() + " " + degreeAtThisPosition;

            ViewUtil.MakeSectionHeaderItem s = ViewUtil.MakeSectionHeaderItem.of(context, header);
            s.setSidePadding(marginHorizontal);
            layout.addView(s.build(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                    LinearLayout.LayoutParams.WRAP_CONTENT));
            setVisible(layout, true);
        } else {
            setVisible(layout, false);
        }
    }

    /**
     * Sets the row background color
     *
     * @param holder
     * @param highlighted
     */
    protected void bindBackground(ViewHolder holder, boolean highlighted) {
        View contentLayout = holder.get(R.id.content_layout);

        if (highlighted) {
            Theme.DrawableBuilder bckgBuilder = Theme.DrawableBuilder.of(context);
            bckgBuilder.setDefaultRes(R.color.index_row_highlight);
            setBackgroundFromObject(contentLayout, bckgBuilder.build());
        } else {
            setBackgroundFromObject(contentLayout, getRowBackground(context));
        }
    }

    /**
     * Adds a subtitle column
     *
     * @param subtitleColumn
     */
    public void addSubtitleColumn(String subtitleColumn) {
        // Placed before the existing columns, including the defaults set in the constructor.
        subtitleColumns.add(0, subtitleColumn);
    }

    /**
     * Binds the top-right icon for the row
     *
     * @param context
     * @param holder
     * @param imageName
     */
    protected void bindTopRightIcon(Context context,
                                    ViewHolder holder,
                                    String imageName) {

        Drawable drawable = Reflect.getDrawable(context, imageName);

        View view = holder.get(R.id.top_right_icon);

        // The icon is hidden whenever no drawable is found for the name, including when no image
        // column was read.
        if (drawable != null) {
            setVisible(view, true);
            setBitmapOrDrawable(null, (ImageView) view, drawable);
        } else {
            setVisible(view, false);
        }
    }
}

package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.util.ViewWalker;
import com.selbero.azimov.view.ViewHolder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 *         Base cursor adapter for list rows
 */
public abstract class RowAdapter extends CursorAdapter implements FileCache.Listener, SectionIndexer {

    /**
     * Activity context
     */
    protected FragmentActivity activity;

    /**
     * Context
     */
    protected Context context;

    /**
     * Cursor
     */
    protected Cursor cursor;

    /**
     * Click Listener
     */
    protected View.OnClickListener clickListener;

    /**
     * Use our custom themed inflation
     */
    protected boolean useThemedInflater;

    /**
     * Should we use the details style?
     */
    protected boolean detailsStyle;

    /**
     * Default margin (to apply to the layout directly)
     */
    protected int marginHorizontal = 0;

    /**
     * Section indexing enabled?
     */
    private boolean headerEnabled = true;

    /**
     * The indexer (will be null if the adapter has
     * no alphabetical (string) indexing)
     */
    private AlphabetIndexer indexer;

    /**
     * Show more functionality
     */
    protected boolean showLessLabel = true;

    /**
     * Should we be expanded
     */
    protected boolean expanded = false;
    private boolean loading;

    /**
     * Weak reference to the selected row
     */
    private WeakReference<View> selectedRef;

    /**
     * The selected row id
     */
    private long selectedRowId;

    /**
     * Standard constructor
     *
     * @param ctx
     * @param cursor
     * @param listener
     */
    public RowAdapter(Context ctx, Cursor cursor, View.OnClickListener listener) {
        // Flag 0 means the base adapter neither requeries nor registers a content observer on the
        // cursor.
        super(ctx, cursor, 0);
        if (ctx instanceof FragmentActivity) {
            this.activity = (FragmentActivity) ctx;
        }
        this.context = ctx;
        this.cursor = cursor;
        this.clickListener = listener;
    }

    /**
     * Should we show the 'show more' row?
     *
     * @return
     */
    private boolean hasShowMoreRow() {
        // This uses the adapter's current cursor, which swapCursor and changeCursor update, and
        // the count comes from the same cursor. Without
        // expanded there is no show-more row and every row is shown.
        return expanded && getCursor() != null && super.getCount() > getShowMoreThreshold();
    }

    /**
     * Set if we are expanded or not
     *
     * @param isExpanded
     */
    public void setExpanded(boolean isExpanded) {
        this.expanded = isExpanded;
        // showLessLabel is always the opposite of expanded. bindShowMoreLabel shows "show less"
        // when it is true.
        this.showLessLabel = !isExpanded;
    }

    /**
     * Get the row layout ID
     *
     * @param rowView
     * @return
     */
    protected int getLayoutId(View rowView) {
        Object layoutIdRaw = rowView.getTag(R.id.tag_layout_id);
        if (layoutIdRaw != null) {
            return (Integer) layoutIdRaw;
        } else {
            return 0;
        }
    }

    /**
     * Get the row id for this view
     *
     * @param rowView
     * @return
     */
    protected long getRowId(View rowView) {
        Object id = rowView.getTag();
        // Only a positive Long tag counts as a row id. Anything else, including the strings set by
        // getRowView, gives -1.
        if (id instanceof Long && (Long) id > 0) {
            return (Long) id;
        }
        return -1;
    }

    /**
     * Return the view holder pattern implementation
     *
     * @param rowView
     * @return
     */
    protected ViewHolder getViewHolder(View rowView) {
        return (ViewHolder) rowView.getTag(R.id.tag_view_holder_id);
    }

    /**
     * Create a view holder pattern implementation for crosslinking of the IDs
     * <p/>
     *
     * @param rowView
     * @return
     * @see #bindView(android.view.View, android.content.Context,
     * android.database.Cursor)
     */
    public ViewHolder createViewHolder(View rowView) {
        final ViewHolder holder = new ViewHolder();

        ViewWalker walker = new ViewWalker();
        // Maps every view in the row tree by id. It is stored on the row so getViewHolder, and the
        // section header helpers that rely on it, can find it after newView.
        walker.walk(rowView, new ViewWalker.ViewVisitor() {

            @Override
            public void visit(View view) {

                holder.put(view.getId(), view);
            }
        });

        rowView.setTag(R.id.tag_view_holder_id, holder);
        return holder;
    }

    /**
     * Get the count of items
     */
    @Override
    public int getCount() {
        if (loading) {
            // no rows while the section's data loads
            return 0;
        } else if (this.hasShowMoreRow()) {
            // Shows only the first threshold rows, plus one extra row for show more/less. For
            // example, a threshold of 5 with 12 cursor rows gives 6 items, and position 5 is the
            // show-more row.
            return Math.min(super.getCount(), getShowMoreThreshold()) + 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public int getPositionForSection(int section) {
        try {
            if (indexer != null) {
                return indexer.getPositionForSection(section);
            }
        } catch (Exception e) {
            Log.error("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", e);
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        try {
            if (indexer != null) {
                return indexer.getSectionForPosition(position);
            }
        } catch (Exception e) {
            Log.error("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", e);
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        try {
            if (indexer != null) {
                return indexer.getSections();
            }
        } catch (Exception e) {
            Log.error("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", e);
        }
        return new Object[0];
    }

    /**
     * Return the row view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isShowMorePosition(position)) {
            //showing the last item and showmore view
            return createShowMoreView(parent);
        } else {
            return getRowView(position, convertView, parent);
        }
    }

    /**
     * Init the indexer
     *
     * @param cursor
     */
    private void initIndexer(Cursor cursor) {
        int colIdx = getSectionColumn(cursor);
        // Only a column index above 0 is indexed, so column 0 never becomes a section column. The
        // default getSectionColumn returns -1, which means no indexer. headerEnabled must be set
        // before the cursor is swapped or changed. An indexer built earlier is never cleared here,
        // and the constructor's cursor is never indexed.
        if (colIdx > 0 && headerEnabled) {
            // Sections are the single characters of this string. The leading space gives values
            // starting with a space their own first section.
            indexer = new AlphabetIndexer(cursor, colIdx, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
    }

    public void enableDetailsStyle() {
        this.detailsStyle = true;
    }

    /**
     * Set the row click listener
     *
     * @param v
     * @param listener
     */
    protected void setRowClickListener(View v, final View.OnClickListener listener) {
        ViewGroup cl = (ViewGroup) getContentLayout(v);

        if (listener != null) {
            cl.setOnClickListener(view -> {

                // click handler
                listener.onClick(view);

                // if we are stay selected we keep track of the last selection
                if (Util.isDualPane(activity)) {
                    // The weak reference lets a recycled or detached view be dropped.
                    // selectedRowId survives recycling, so applySelection can highlight the row
                    // again when it is rebound.
                    if (selectedRef != null && selectedRef.get() != null) {
                        selectedRef.get().setSelected(false);
                        selectedRef.clear();
                    }

                    view.setSelected(true);
                    selectedRef = new WeakReference<>(view);
                    // This reads the clicked view's own tag, which is the content layout's tag
                    // from setRowTag, not the row root's.
                    selectedRowId = getRowId(view);
                }
            });
        }
    }

    /**
     * Make the new view for the position
     */
    @Override
    public View newView(Context theContext, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = null;

        if (activity != null) {
            inflater = LayoutInflater.from(activity);
        } else {
            inflater = LayoutInflater.from(context);
        }

        // using the themed inflater
        if (useThemedInflater) {
            // The theme wraps the context passed to newView, not the inflater's own context.
            inflater = inflater.cloneInContext(new ContextThemeWrapper(theContext,
                    R.style.Theme_AzimovTheme));
        }

        // CursorAdapter passes the cursor already moved to this row, so getLayoutResource picks the
        // layout for this row.
        View rowView = inflater
                .inflate(getLayoutResource(cursor), parent, false);

        // assign the row click listener
        setRowClickListener(rowView, clickListener);

        // create a view holder
        createViewHolder(rowView);

        // set the layout tag id
        rowView.setTag(R.id.tag_layout_id, getLayoutResource(cursor));

        return rowView;
    }

    /**
     * Get the show more threshold
     *
     * @return
     */
    public static int getShowMoreThreshold() {
        return CONFIG.listShowMoreThreshold();
    }

    @Override
    public Cursor swapCursor(Cursor nCursor) {
        if (nCursor != null) {
            initIndexer(nCursor);
        }
        return super.swapCursor(nCursor);
    }

    /**
     * The basic method for binding a view, handles most of the layout and
     * details These are done automatically using the AzimovTheme
     */
    @Override
    public void bindView(View rowView, Context context, Cursor cursor) {

        // showing the bind
        rowView.setVisibility(View.VISIBLE);

        ViewGroup cl = (ViewGroup) getContentLayout(rowView);
        // Margins are applied only when non-zero and only to views with margin-capable layout
        // params. The divider below gets the same inset so it lines up with the content.
        if (marginHorizontal != 0 && cl.getLayoutParams() != null
                && cl.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams hl = (ViewGroup.MarginLayoutParams) cl
                    .getLayoutParams();
            hl.setMargins(marginHorizontal, 0, marginHorizontal, 0);
        }

        View vw = rowView.findViewById(R.id.divider);
        if (marginHorizontal != 0 && vw != null && vw.getLayoutParams() != null) {
            if (vw.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams hl = (ViewGroup.MarginLayoutParams) vw.getLayoutParams();
                hl.setMargins(marginHorizontal, 0, marginHorizontal, 0);
            }
        }

        Drawable d = getRowBackground(context);
        if (d != null) {
            Reflect.setBackground(cl, d);
        }

        if (detailsStyle) {
            applyThemeColors(rowView, context);
        }
    }

    /**
     * Apply the margins
     *
     * @param cl
     */
    protected void applyMargins(ViewGroup cl) {
        if (marginHorizontal != 0 && cl != null && cl.getLayoutParams() != null
                && cl.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams hl = (ViewGroup.MarginLayoutParams) cl.getLayoutParams();
            hl.setMargins(marginHorizontal, 0, marginHorizontal, 0);
        }
    }

    /**
     * Apply a color to row title
     *
     * @param title
     */
    public void applyTitleColor(TextView title, Context context, boolean selected) {
        if (title != null) {
            int colorId = R.color.details_row_title_textColor;
            if (selected) {
                colorId = R.color.details_editmode_row_title_textColor;
            }
            Theme.GetColor gc = Theme.GetColor.of(context);
            gc.setDefaultRes(colorId);
            Integer c = gc.asInteger();
            if (c != null) {
                title.setTextColor(c);
            }
        }
    }

    /**
     * Set the row tag
     *
     * @param rowView
     * @param rowTag
     */
    protected void setRowTag(View rowView, Object rowTag) {

        // Both views are tagged because the click listener sits on the content layout and reads
        // the id from it. applySelection then restores the highlight on a recycled view.
        View vw = rowView.findViewById(R.id.content_layout);
        if (vw != null) {
            vw.setTag(rowTag);
        }
        rowView.setTag(rowTag);
        applySelection(rowView, getRowId(rowView));
    }

    @Override
    public void changeCursor(Cursor nCursor) {
        if (nCursor != null) {
            initIndexer(nCursor);
        }
        super.changeCursor(nCursor);
    }

    /**
     * Apply the common theme colors title/subtitle/divider
     *
     * @param rowView
     * @param context
     */
    public void applyThemeColors(View rowView, Context context) {

        // The base adapter is never in edit mode, so the normal title and subtitle colors apply
        // unless a subclass overrides isEditMode.
        boolean selected = isEditMode();

        TextView title = (TextView) rowView.findViewById(R.id.title);
        applyTitleColor(title, context, selected);

        title = (TextView) rowView.findViewById(R.id.name);
        applyTitleColor(title, context, selected);

        title = (TextView) rowView.findViewById(R.id.descriptionText);
        applyTitleColor(title, context, selected);

        title = (TextView) rowView.findViewById(R.id.subtitle);
        applySubtitleColor(title, context, selected);

        title = (TextView) rowView.findViewById(R.id.subtitle2);
        applySubtitleColor(title, context, selected);

        title = (TextView) rowView.findViewById(R.id.date);
        applySubtitleColor(title, context, selected);

        title = (TextView) rowView.findViewById(R.id.distance);
        applySubtitleColor(title, context, selected);

        title = (TextView) rowView.findViewById(R.id.event_distance);
        applySubtitleColor(title, context, selected);

        View divider = rowView.findViewById(R.id.divider);
        if (divider != null) {
            Theme.GetColor gc = Theme.GetColor.of(context);
            gc.setDefaultRes(R.color.details_divider_line);
            Integer c = gc.asInteger();
            if (c != null) {
                divider.setBackgroundColor(c);
            }
        }
    }

    /**
     * Enable the section indexer
     *
     * @param enabled
     */
    public void setHeaderEnabled(boolean enabled) {
        headerEnabled = enabled;
    }

    /**
     * Apply the default title color
     *
     * @param title
     * @param context
     */
    public void applyDefaultTitleColor(TextView title, Context context) {
        applyTitleColor(title, context, false);
    }

    /**
     * Apply a subtitle color
     *
     * @param title
     * @param context
     * @param selected
     */
    public void applySubtitleColor(TextView title, Context context, boolean selected) {
        if (title != null) {
            int colorId = R.color.details_row_subtitle_textColor;
            if (selected) {
                colorId = R.color.details_editmode_row_subtitle_textColor;
            }
            Theme.GetColor gc = Theme.GetColor.of(context);
            gc.setDefaultRes(colorId);
            Integer c = gc.asInteger();
            if (c != null) {
                title.setTextColor(c);
            }
        }
    }

    /**
     * Is edit mode?
     *
     * @return
     */
    protected boolean isEditMode() {
        return false;
    }

    /**
     * Get the row background
     *
     * @param context
     * @return
     */
    protected Drawable getRowBackground(Context context) {
        Drawable d;

        // the details renderer has different background
        if (detailsStyle) {
            d = Theme.resolveDrawable(context, R.drawable.details_row_bg);
        } else {
            d = Theme.resolveDrawable(context, R.drawable.row_bg_selector);
        }

        return d;
    }

    /**
     * Abstract method for getting layout resource for the cursor row
     *
     * @param cursor
     * @return
     */
    protected abstract int getLayoutResource(Cursor cursor);

    /**
     * Get the content layout
     *
     * @param rawView
     * @return
     */
    protected View getContentLayout(View rawView) {
        // Falls back to the row itself, so callers casting the result to ViewGroup need a
        // ViewGroup root when there is no content_layout.
        View cl = rawView.findViewById(R.id.content_layout);

        if (cl != null) {
            return cl;
        } else {
            return rawView;
        }
    }

    /**
     * Apply the selection state if stay selected is enabled
     *
     * @param rawView
     * @param rowId
     */
    protected void applySelection(View rawView, long rowId) {
        // -1 means the row has no id, so its selection state is left untouched.
        if (rowId != -1) {
            boolean selected = selectedRowId == rowId;
            getContentLayout(rawView).setSelected(selected);
        }
    }

    /**
     * The base implementation for the row views
     *
     * @param rawPos
     * @param rawView
     * @param parent
     * @return
     */
    public View getRowView(int rawPos, View rawView, ViewGroup parent) {

        int layoutId = -1;
        if (!getCursor().isClosed()) {
            // getLayoutResource reads the current row, so the cursor must be moved to this position
            // first. With a closed cursor, layoutId stays -1, which matches no stored layout tag,
            // so any recycled view is discarded.
            getCursor().moveToPosition(rawPos);
            layoutId = getLayoutResource(getCursor());
        }

        // discard a recycled view whose layout differs
        if (rawView != null && getLayoutId(rawView) != layoutId) {
            rawView = null;
        }

        View rowView = super.getView(rawPos, rawView, parent);
        if (hasShowMoreRow()) {
            // Tags rows only while the show-more row exists, so computeShowMoreCount can read the
            // position of the last visible row. This runs after super.getView has bound the row,
            // so it replaces the tag set by setRowTag and getRowId on this view then returns -1.
            // The content layout keeps its own tag, so click selection still works.
            rowView.setTag("ShowMoreView" + rawPos);
        }
        return rowView;
    }

    /**
     * Create show more view for listing last item in cursor and show more button
     */
    public View createShowMoreView(final ViewGroup parent) {
        final Context context = parent.getContext();
        final View showMoreView = LayoutInflater.from(context).inflate(R.layout.row_showmore, parent, false);

        ViewGroup contentLayout = (ViewGroup) getContentLayout(showMoreView);

        if (marginHorizontal != 0 && contentLayout.getLayoutParams() != null
                && contentLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams hl = (ViewGroup.MarginLayoutParams) contentLayout
                    .getLayoutParams();
            hl.setMargins(marginHorizontal, 0, marginHorizontal, 0);
        }

        if (detailsStyle) {
            // A themed "details_row_bg_last" drawable is tried first, with details_row_bg used
            // when it is missing.
            Drawable d = Theme.loadDrawable("details_row_bg_last", true);
            if (d == null) {
                d = Theme.resolveDrawable(context, R.drawable.details_row_bg);
            }
            if (d != null) {
                Reflect.setBackground(contentLayout, d);
            }
        }

        // apply the theme color to the label
        if (detailsStyle) {
            TextView label = (TextView) showMoreView.findViewById(R.id.label);

            Theme.GetColor gc = Theme.GetColor.of(context);
            gc.setDefaultRes(R.color.details_row_title_textColor);
            Integer color = gc.asInteger();

            if (color != null) {
                label.setTextColor(color);
            }

        }

        //compute
        int showMoreCount = Math.min(10, getCursor().getCount() - getShowMoreThreshold());

        //init show more view items
        bindShowMoreLabel(context, showMoreView, showLessLabel, showMoreCount);

        //on click handle show more (if click on show more, show more. if click on show less, show less)
        showMoreView.setOnClickListener(view -> {

            // The tag set below is applied after bindShowMoreLabel has cleared it, so the order of
            // these steps matters. notifyDataSetChanged then rebuilds the list.
            int nextShowMoreCount = computeShowMoreCount(view, parent, getCursor().getCount());

            //bind label
            bindShowMoreLabel(context, view, showLessLabel, nextShowMoreCount);

            //if click and there is listing below show more
            if (nextShowMoreCount > 0) {
                //click show more button
                view.setTag("ShowMoreButton" + nextShowMoreCount);
            } else {
                //show less button
                view.setTag("ShowLessButton");
            }
            notifyDataSetChanged();
        });

        return showMoreView;
    }

    /**
     * Static method for computing showMoreCount.
     * This is how many items can be added
     */
    public static int computeShowMoreCount(final View view, final ViewGroup parent, int items) {
        // Finds this row's position from the row just above it, which must carry a String tag of
        // the form "ShowMoreView<pos>" as set in getRowView. "ShowMoreView" is 12 characters, so
        // substring(12) leaves the position: "ShowMoreView7" with 30 items gives min(10, 30 - 8) =
        // 10. A tag with no number parses to 0.
        final int indexOfView = parent.indexOfChild(view);
        final View aboveView = parent.getChildAt(indexOfView - 1);
        if (aboveView == null) {
            // no row above; the show-more row always follows the first threshold rows
            return Math.min(10, items - getShowMoreThreshold());
        }
        final String aboveViewTag = (String) aboveView.getTag();
        final String aboveViewPosString = aboveViewTag.substring(12);
        final int aboveViewPos = MathUtil.parseIntOrDefault(aboveViewPosString, 0);
        return Math.min(10, items - (aboveViewPos + 1));
    }

    /**
     * If this is "Show More"
     */
    private boolean isShowMorePosition(int pos) {
        // hasShowMoreRow already requires more rows than the threshold, so the minimum here always
        // equals the threshold. Exactly one position, the one after the last shown row, is the
        // show-more row.
        return hasShowMoreRow() && pos == Math.min(super.getCount(), getShowMoreThreshold());
    }

    /**
     * Bind the show more view
     *
     * @param context
     * @param showMoreItemCount
     */
    public static void bindShowMoreLabel(Context context, View showMoreView, boolean isShowMoreRow, int showMoreItemCount) {
        TextView label = (TextView) showMoreView.findViewById(R.id.label);
        ImageView image = (ImageView) showMoreView.findViewById(R.id.image);

        //bind
        if (isShowMoreRow) {
            label.setText(context.getString(R.string.show_less));
            image.setImageResource(R.drawable.showall_uparrow);
        } else {
            label.setText(context.getString(R.string.show_more_items, showMoreItemCount));
            image.setImageResource(R.drawable.showall_downarrow);
        }

        //reset tag
        showMoreView.setTag(null);
    }

    /**
     * Helper for loading the image view
     *
     * @param imageView
     * @param url
     * @param ph
     */
    protected void loadImage(ImageView imageView, String url, Drawable ph) {
        ImageUtil.PopulateImageView piv = ImageUtil.PopulateImageView.create(imageView, url);
        piv.setPlaceholder(ph);
        piv.load();
    }

    @Override
    public void onFile(String downloadUrl, File file, String filePath, boolean isCachedFile) {
    }

    /**
     * Helper for setting the bitmap or drawable on the item
     *
     * @param bitmap
     * @param iv
     * @param placeholder
     */
    protected void setBitmapOrDrawable(Bitmap bitmap, ImageView iv, Drawable placeholder) {
        if (iv != null) {
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            } else {
                iv.setImageDrawable(placeholder);
            }
        }
    }

    /**
     * Helper for setting the background to a view
     *
     * @param v
     * @param color
     */
    protected void setBackgroundColorAndShow(View v, int color) {
        if (v != null) {
            v.setBackgroundColor(color);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the text
     *
     * @param tv
     * @param text
     */
    protected void setText(TextView tv, String text) {
        setTextWithStyle(tv, text, null, null);
    }

    /**
     * Helper for the text setting
     *
     * @param tv
     * @param text
     * @param color
     * @param drawable
     */
    protected void setTextWithStyle(TextView tv, String text, Integer color, Drawable drawable) {
        if (tv != null) {
            tv.setText(text);

            // A null color or drawable leaves the view's existing value as it is. The drawable is
            // placed on the left.
            if (color != null) {
                tv.setTextColor(color);
            }

            if (drawable != null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    /**
     * Helper function to show/hide the view
     *
     * @param v
     * @param flag
     */
    protected void setVisible(View v, boolean flag) {
        if (v != null) {
            v.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Helper to set the background
     *
     * @param v
     * @param bg
     */
    protected void setBackgroundFromObject(View v, Object bg) {
        if (v != null) {
            // A null background goes through the Drawable branch. An Integer is treated as a
            // resource id, and other types are ignored.
            if (bg == null || bg instanceof Drawable) {
                Reflect.setBackground(v, (Drawable) bg);
            } else if (bg instanceof Integer) {
                v.setBackgroundResource((Integer) bg);
            }
        }
    }

    /**
     * Add the section header
     *
     * @param context
     * @param rowView
     * @param cursor
     * @param columnNames
     * @param appendText
     */
    protected void addSectionHeader(Context context, View rowView, Cursor cursor,
                                    List<String> columnNames, String appendText) {
        addSectionHeaderWithSubtitle(context, rowView, cursor, columnNames, appendText, null);
    }

    /**
     * Add the section header with subtitle
     *
     * @param context
     * @param rowView
     * @param cursor
     * @param columnNames
     * @param appendText
     * @param subTitle
     */
    protected void addSectionHeaderWithSubtitle(Context context, View rowView, Cursor cursor,
                                                List<String> columnNames, String appendText, String subTitle) {

        ViewHolder vh = getViewHolder(rowView);

        LinearLayout headerLayout = (LinearLayout) vh.get(R.id.header_layout);
        if (headerLayout != null) {
            setVisible(headerLayout, false);

            // The previous row is read to see whether the section key changes here. The cursor
            // must be moved back to curPos, because the caller keeps binding from the current row.
            int curPos = cursor.getPosition();

            boolean appendHeader = false;
            StringBuilder sectionKey = new StringBuilder();
            int nameColumn = appendSectionKey(cursor, sectionKey, columnNames);

            // The first row always gets a header. If none of the listed columns exist (nameColumn
            // is -1), later rows never do.
            if (curPos <= 0) {
                appendHeader = true;
            } else if (nameColumn > -1) {
                cursor.moveToPosition(curPos - 1);

                StringBuilder previousSectionKey = new StringBuilder();
                nameColumn = appendSectionKey(cursor, previousSectionKey, columnNames);

                if (!previousSectionKey.toString().equals(sectionKey.toString())) {
                    appendHeader = true;
                }
                cursor.moveToPosition(curPos);
            }

            if (appendHeader) {
                headerLayout.removeAllViews();

                if (!TextUtils.isEmpty(sectionKey)) {
                    ViewUtil.MakeSectionHeaderItem shi = ViewUtil.MakeSectionHeaderItem.of(context, sectionKey.toString());
                    shi.setSidePadding(this.marginHorizontal);
                    if (detailsStyle) {
                        shi.setTitle("details_");
                        shi.setTopMargin(context.getResources().getDimensionPixelSize(R.dimen.margin_details_header));
                    }
                    headerLayout.addView(shi.build(),
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                    setVisible(headerLayout, true);
                } else if (curPos <= 0 && !TextUtils.isEmpty(appendText)) {
                    View vv;
                    if (!TextUtils.isEmpty(subTitle)) {
                        vv = ViewUtil.createListHeader2Lines(context, appendText, subTitle);
                    } else {
                        ViewUtil.MakeSectionHeaderItem shi = ViewUtil.MakeSectionHeaderItem.of(context, appendText);
                        shi.setSidePadding(this.marginHorizontal);
                        if (detailsStyle) {
                            shi.setTitle("details_");
                            shi.setTopMargin(context.getResources().getDimensionPixelSize(R.dimen.margin_details_header));
                        }
                        vv = shi.build();
                    }

                    headerLayout.addView(vv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    setVisible(headerLayout, true);
                }
            }
        }
    }

    /**
     * Add the section header if it exists at the top
     *
     * @param context
     * @param rowView
     * @param cursor
     * @param appendText
     */
    protected void addSimpleSectionHeader(Context context, View rowView, Cursor cursor, String appendText) {
        ViewHolder vh = getViewHolder(rowView);

        LinearLayout headerLayout = (LinearLayout) vh.get(R.id.header_layout);
        if (headerLayout != null) {
            // Headers are rebuilt on every bind. Only the first position (curPos 0 or -1) with
            // non-empty appendText gets one.
            headerLayout.removeAllViews();

            int curPos = cursor.getPosition();

            if (curPos <= 0 && !TextUtils.isEmpty(appendText)) {
                ViewUtil.MakeSectionHeaderItem shi = ViewUtil.MakeSectionHeaderItem.of(context, appendText);
                shi.setSidePadding(this.marginHorizontal);
                if (detailsStyle) {
                    shi.setTitle("details_");
                }
                headerLayout.addView(shi.build(),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                setVisible(headerLayout, true);
            }
        }
    }

    /**
     * Helper that appends the string from the correct column
     *
     * @param cursor
     * @param sb
     * @param mColumns
     * @return
     */
    private int appendSectionKey(Cursor cursor, StringBuilder sb, List<String> mColumns) {
        int idx = -1;
        // Stops at the first listed column with a non-empty value. The returned index is the last
        // existing column checked, even if its value was empty. For example, with columns ["a",
        // "b"], an empty "a" and "X" in "b", sb becomes "X" and b's index is returned.
        for (int i = 0; i < mColumns.size() && TextUtils.isEmpty(sb); i++) {
            String columnName = mColumns.get(i);

            if (!TextUtils.isEmpty(columnName)) {
                int columnIndex = cursor.getColumnIndex(columnName);
                if (columnIndex > -1) {
                    String val = cursor.getString(columnIndex);
                    if (!TextUtils.isEmpty(val)) {
                        sb.append(val);
                    }
                    idx = columnIndex;
                }
            }
        }
        return idx;
    }

    /**
     * Get the column that would be the headers
     *
     * @param cursor
     * @return
     */
    protected int getSectionColumn(Cursor cursor) {
        return -1;
    }

    /**
     * Shows no rows while the data loads
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * Set the click listener
     *
     * @param listener
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}

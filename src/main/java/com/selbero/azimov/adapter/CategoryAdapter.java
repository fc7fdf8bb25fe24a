/*
 * Lists categories of one categoryType as single-line rows with an optional thumbnail and a count
 * of records. The default click listener reads the row's id tag, asks the category whether it has
 * children, and posts a ReplaceInfo on the bus to navigate either to the child category list or to
 * the items of that category. bindView reads id, record count, name and image URL from columns 0,
 * 1, 2 and 3. categoryType drives both the navigation target and the placeholder image.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RowAdapter {

    private String categoryType;
    private String primaryLabel, secondaryLabel;

    public CategoryAdapter(final Context context, Cursor cursor, String categoryType){
        this(context, cursor, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the Long set by setRowTag in bindView.
                final Long categoryId = (Long) view.getTag();
                Category category = new Category(categoryType, categoryId);
                boolean hasChildren = category.hasChildren(context);
                String destination = "";
                // With children the route opens a nested category list; without them it opens the
                // items. For example, a venue_category without children routes to /venues. Any
                // other categoryType leaves destination empty, and the click does nothing.
                if (categoryType.equals("event_category")) {
                    destination = hasChildren ? "/event_category" : "/events";
                } else if (categoryType.equals("venue_category")) {
                    destination = hasChildren ? "/venue_category" : "/venues";
                } else if (categoryType.equals("event_type_category")) {
                    destination = hasChildren ? "/index_category" : "/indexes";
                }

                if (!TextUtils.isEmpty(destination)) {
                    Nav nav = new Nav(destination);
                    // The category id travels as a string in the Nav, and posting ReplaceInfo
                    // hands navigation to whatever listens on the bus.
                    nav.setCategory(String.valueOf(categoryId));
                    BusProvider.post(new ReplaceInfo(nav));
                }
            }
        }, categoryType);
    }

    public CategoryAdapter(Context context, Cursor c, View.OnClickListener listener, String categoryType) {
        super(context, c, listener);
        this.categoryType = categoryType;
    }

    @Override
    protected int getLayoutResource(Cursor c) {
        return R.layout.row_1line;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // The shared single-line layout has a favorite view, and category rows always hide it.
        view.findViewById(R.id.favorite).setVisibility(View.GONE);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        final TextView title = (TextView) view.findViewById(R.id.title);

        // set highlight texts
        final List<String> highlightColumns = new ArrayList<String>(1);
        // Section headers are built from the cursor's section column, with primaryLabel and
        // secondaryLabel passed through as they stand.
        highlightColumns.add("section");
        addSectionHeaderWithSubtitle(context, view, cursor, highlightColumns, primaryLabel, secondaryLabel);

        long id = cursor.getLong(0);
        setRowTag(view, id);

        if (CONFIG.showCategoryRowThumbnail()) {
            thumbnail.setVisibility(View.VISIBLE);
            // fetch placeholder
            Drawable placeholder = null;
            // The placeholder follows the category type, and unknown types fall back to GENERIC.
            if(categoryType.equals("event_category")){
                placeholder = ViewUtil.createPlaceholder(context, ViewUtil.PLACEHOLDER_TYPE.EVENT);
            }else if(categoryType.equals("event_type_category")){
                placeholder = ViewUtil.createPlaceholder(context, ViewUtil.PLACEHOLDER_TYPE.INDEX);
            }else if(categoryType.equals("venue_category")){
                placeholder = ViewUtil.createPlaceholder(context, ViewUtil.PLACEHOLDER_TYPE.VENUE);
            }else{
                placeholder = ViewUtil.createPlaceholder(context, ViewUtil.PLACEHOLDER_TYPE.GENERIC);
            }

            // An id of -1 shows only the placeholder and never loads column 3.
            if(id == -1) {
                thumbnail.setImageDrawable(placeholder);

            } else {
                ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.create(thumbnail, cursor.getString(3));
                populateImageView.setPlaceholder(placeholder);
                populateImageView.load();
            }
        } else {
            thumbnail.setVisibility(View.GONE);
        }

        String name = cursor.getString(2);
        // A record count of zero or more is appended, so a name Music with 4 becomes Music (4). A
        // negative count leaves the name bare.
        if(!CONFIG.subCategoryRecordsAmtInCellHide()) {
            int records = cursor.getInt(1);
            if (records >= 0) {
                name += " (" + records + ")";
            }
        }
        title.setText(name);
    }
}

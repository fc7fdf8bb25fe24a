/*
 * Binds checkable filter rows for one category type. Each cursor row carries an id, a name,
 * comma-separated child tag ids in column 5, and a hex color in column 6. A row without children
 * is a leaf with a checkmark selected when its id is in selectedIds. A row with children shows an
 * arrow when none of them are selected, or a badge with the selected count, or the all label when
 * every child is selected. selectedIds is the caller's own set, so changes the caller makes show
 * up on the next bind.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.HashSet;
import java.util.Set;

public class CategoryFilterAdapter extends RowAdapter {
    private String categoryType;
    private Set<Long> selectedIds = new HashSet<Long>();


    public CategoryFilterAdapter(Context context, String categoryType, View.OnClickListener listener, Set<Long> selectedIds) {
        super(context, null, listener);
        this.categoryType = categoryType;
        // The field holds the passed set itself, replacing the empty default, so a null argument
        // would fail later in isSelected and in the intersection.
        this.selectedIds = selectedIds;

    }

    @Override
    protected int getLayoutResource(Cursor c) {
        return R.layout.row_1or2lines_checkable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        final TextView title = (TextView) view.findViewById(R.id.title);
        ImageButton checkmark = (ImageButton) view.findViewById(R.id.checkmark);
        TextView selection = (TextView) view.findViewById(R.id.selection);
        View arrow = view.findViewById(R.id.arrow);

        long id = cursor.getLong(0);
        String name = cursor.getString(2);
        String imageUrl = cursor.getString(3);
        String tagIds = cursor.getString(5);
        Set<Long> tagIdSet = new HashSet<Long>();
        // Empty or "0" means no children. Otherwise every piece must parse as a long, or
        // Long.parseLong throws on bind.
        if (!TextUtils.isEmpty(tagIds) && !tagIds.equals("0")) {
            String[] tagIdsArray = TextUtils.split(tagIds, ",");
            for (String tagId : tagIdsArray) {
                tagIdSet.add(Long.parseLong(tagId));
            }
        }

        String colorString = cursor.getString(6);
        // Tagged with the plain id, which the click listener (on the content layout) reads back.
        setRowTag(view, Long.valueOf(id));

        // try to parse color, set to invisible if not available
        Integer color = ViewUtil.parseHexColor(colorString);
        if (color != null) {
            setBitmapOrDrawable(null, thumbnail, new ColorDrawable(color));
            thumbnail.setVisibility(View.VISIBLE);
        } else {
            thumbnail.setVisibility(View.GONE);
        }

        // bind title
        title.setText(name);

        // Counts how many of this row's child ids are currently selected. For example, children
        // 4,7,9 with 7 and 9 selected give 2.
        final int childIntersection = Util.intersect(selectedIds, tagIdSet).size();

        // Only leaves get a checkmark. Parents get an arrow or the counter, and the checkmark is
        // hidden for them.
        if(tagIdSet.isEmpty()) {
            // setup the checkbox
            checkmark.setImageDrawable(Theme.resolveDrawable(context, R.drawable.btn_checkmark));
            checkmark.setSelected(isSelected(id));
            checkmark.setVisibility(View.VISIBLE);
            // hide the selection counter
            selection.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
        } else {
            if(childIntersection == 0) {
                selection.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
            } else {
                // setup the selection counter
                String selectionText;
                // Continuing the example, 2 of 3 children shows "2", and all 3 of 3 shows the all
                // string.
                if(tagIdSet.size() == childIntersection) {
                    selectionText = context.getString(R.string.all);
                } else {
                    selectionText = Integer.toString(childIntersection);
                }

                // The text color and badge background come from the theme, falling back to the
                // default resources set here.
                final Theme.GetColor getColor = Theme.GetColor.of(context);
                getColor.setDefaultRes(R.color.filters_selection_textColor);
                final int selectionTextColor = getColor.asInteger();

                final Theme.DrawableBuilder drawable = Theme.DrawableBuilder.of(context);
                drawable.setDefaultRes(R.drawable.filters_selection_bg);

                selection.setText(selectionText);
                selection.setTextColor(selectionTextColor);
                Reflect.setBackground(selection, drawable.build());
                arrow.setVisibility(View.GONE);
                selection.setVisibility(View.VISIBLE);
            }
            checkmark.setVisibility(View.GONE);
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        // Stores the category type on each new row under its own tag key, so it stays next to the
        // id tag set in bindView.
        view.setTag(R.id.tag_category_type, categoryType);
        return view;
    }

    protected boolean isSelected(long id) {
        return selectedIds.contains(id);
    }


}

/*
 * Opens MultiEventPickerCategory_Activity for the chosen category. The category and the display
 * names of the three sorts go in as extras for the category pager.
 */
package com.selbero.azimov.multievent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selbero.azimov.MultiEventPickerCategory_Activity;
import com.selbero.azimov.model.baseDb.CachePidTable;

public class MultiEventCategorySelectedListener implements
        OnCategorySelectedListener {

    private Context context;

    public MultiEventCategorySelectedListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCategorySelected(int category) {
        Bundle args = new Bundle();

        args.putInt(
                "EXTRA_CATEGORY",
                category);

        // The order DATE, DISTANCE, NAME must match the positions that
        // MultiEventCategoryPagerAdapter.getItem maps to fragments.
        String[] names = new String[]{
                CachePidTable.SORT.DATE.getDisplayName(),
                CachePidTable.SORT.DISTANCE.getDisplayName(),
                CachePidTable.SORT.NAME.getDisplayName()
        };

        args.putStringArray(
                "KEY_ARRAY_NAMES",
                names);

        Intent i = new Intent(context, MultiEventPickerCategory_Activity.class);
        i.putExtras(args);
        context.startActivity(i);
    }
}

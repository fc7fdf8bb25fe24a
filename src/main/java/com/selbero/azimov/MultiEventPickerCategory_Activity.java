/*
 * Hosts the category tab fragment on top of the multi-event picker base. The launching intent's
 * extras are handed to the fragment as arguments, Up navigation is shown, and permission results
 * are passed on to the fragment. Each resume reports an analytics screen named after the category
 * title, or "all" when there is none.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.analytics.GenericAnalyticScreen;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.baseDb.CachePidCategoryTable;
import com.selbero.azimov.multievent.MultiEventCategoryTabs_F;

public class MultiEventPickerCategory_Activity extends MultiEventPicker_Activity {
    //==============================================================================================
    // ACTIVITY
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MultiEventCategoryTabs_F tabs = new MultiEventCategoryTabs_F();
        // The intent extras go to the fragment unchanged, so any category id it needs arrives
        // under the same keys.
        tabs.setArguments(getIntent().getExtras());

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Only a fresh creation adds the fragment, because after recreation the fragment manager
        // restores the one already in R.id.layout and adding again would stack a second copy. The
        // commit still runs, with an empty transaction, when nothing was added.
        if (savedInstanceState == null)
            ft.add(R.id.layout, tabs);
        ft.commit();

        // display the up menu
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The super call runs first. The result is then forwarded by hand to whatever fragment sits in
     * R.id.layout, so a permission request made by the tabs fragment reaches its own handler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // make sure this is delegated
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // get the current fragment
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.layout);
        if (fragment != null)
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Example: with no EXTRA_CATEGORY extra, category stays "" and becomes "all", giving the
        // screen name "Multi-Event Picker/category/all". An id whose title lookup is empty or null
        // ends the same way.
        String category = "";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("EXTRA_CATEGORY")) {
            int id = getIntent().getExtras().getInt("EXTRA_CATEGORY");
            category = CachePidCategoryTable.getInstance(this).getCategoryTitle(id);
        }

        category = TextUtils.isEmpty(category) ? "all" : category;
        Product.getInstance()
                .getAnalyticsManager()
                .trackScreen(new GenericAnalyticScreen("Multi-Event Picker/category/" + category));
    }
}

/*
 * Hosts the multi-event home screen. onCreate fetches the MEGComponent from the Product singleton,
 * themes the activity, installs the toolbar, turns on multi-event mode and builds the tabs. The
 * tabs come from the component's tab factory and are shown through a ViewPager. Its
 * MEGFragmentPagerAdapter creates one list fragment per tab, and each tab then gets a custom view
 * in the theme's text style. The options menu offers a search item that opens the search activity
 * with a shared-element transition anchored on the toolbar icon.
 */
package com.pritelor.multievent.view;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.activity.theme.ActivityThemer;
import com.pritelor.core.model.Product;
import com.pritelor.multievent.MEGActivityThemer;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.MEGTheme;
import com.pritelor.multievent.view.search.MEGSearchActivity;
import com.google.android.material.tabs.TabLayout;
import com.selbero.azimov.R;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.view.AzimovTextView;

import java.util.List;

/**
 * Activity showing the event list tabs in multi-event mode
 */
public class MEGActivity extends AppCompatActivity {
    private MEGComponent component;

    private Toolbar toolbar;

    private void setupTabs(MEGTheme theme) {
        List<EventListTab> tabs = this.component.createEventListTabFactory().createTabs();
        TabLayout layout = (TabLayout) findViewById(R.id.tl_tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_fragments);
        MEGFragmentPagerAdapter adapter = new MEGFragmentPagerAdapter(this.component, getSupportFragmentManager(), tabs);
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page, titled by getPageTitle, so the
        // custom views below can only be attached after this call.
        layout.setupWithViewPager(viewPager);

        final int textStyle = theme.getListTabTextStyle(this);

        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < layout.getTabCount(); i++) {
            TabLayout.Tab tab = layout.getTabAt(i);
            if (tab != null) {
                // Inflated with the TabLayout as parent for layout params but not attached;
                // setCustomView attaches it, and TabLayout puts the tab text into its
                // android.R.id.text1 view.
                View view = inflater.inflate(R.layout.meg_list_tab, layout, false);
                tab.setCustomView(view);

                AzimovTextView textView = (AzimovTextView) view.findViewById(android.R.id.text1);
                textView.setTypeface(null, textStyle);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Product product = Product.getInstance();
        this.component = product.getAppComponent(MEGComponent.class);
        // The themer is built before super.onCreate, but applyThemers runs only after
        // setContentView and setSupportActionBar, so the toolbar already serves as the action bar
        // when themes are applied.
        ActivityThemer themer = new MEGActivityThemer(this, this.component.getTheme());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meg);

        MultiEventMode.enableMultiEventMode(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.tb_actionbar);
        setSupportActionBar(toolbar);

        themer.applyThemers();

        themer.setActionBarTitle(getString(R.string.app_name_multievent));

        // Setup the tabs
        setupTabs(component.getTheme());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_meg, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Only the search item is handled here; any other item falls through to the superclass.
        if (id == R.id.menu_item_search) {
            // add shared element transition to search
            Bundle options = ActivityOptions.makeSceneTransitionAnimation(
                    this, toolbar.findViewById(R.id.menu_item_search),
                    getString(R.string.meg_transition_search_back)).toBundle();

            startActivityForResult(new Intent(this, MEGSearchActivity.class), 0, options);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

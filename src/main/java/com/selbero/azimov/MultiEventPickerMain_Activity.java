/*
 * Main multi-event picker screen. On first creation it builds the tab titles from resources and
 * adds the tabs fragment. All Events is always first, My Events follows when the my-events URL
 * string is non-empty, and Recently Viewed follows when a bool flag is set. When live
 * authentication is enabled, the options menu gains a login or logout action chosen by whether the
 * attendee API has a sync account. A local receiver, registered in onResume and unregistered in
 * onDestroy, invalidates the menu on the login broadcast so the action switches. Logout asks for
 * confirmation first.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritelor.analytics.GenericAnalyticScreen;
import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.multievent.MultiEventPickerMainTabs_F;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeApiWithUsernamePassword;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MultiEventPickerMain_Activity extends MultiEventPicker_Activity {
    //==============================================================================================
    // DATA
    //==============================================================================================
    
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        // Runs for each login broadcast matched by the filter registered in onResume. Invalidating
        // makes onCreateOptionsMenu run again, so the Login item is replaced by Logout once
        // hasSyncAccount reports an account.
        @Override
        public void onReceive(Context context, Intent intent) {
            // rebuild the menu to reflect the login state
            supportInvalidateOptionsMenu();
        }
    };
    
    //==============================================================================================
    // CREATE THE MENU ITEMS
    //==============================================================================================

    private void showLogoutDialog() {
        // The activity is captured in a final local so the anonymous click listeners can use it as
        // a Context and read its class.
        final Activity owner = this;
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                                 .setMessage(R.string.logout_prompt)
                                                 .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                     // Nothing happens here beyond the dialog closing, so
                                                     // cancelling leaves the login state and menu as they
                                                     // were.
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         // do nothing
                                                     }
                                                 })
                                                 .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                     // The order is: record the Logout analytics event,
                                                     // call AttendeeApi.logout, then hand this activity's
                                                     // runtime class to Util.navigateTo. For a subclass,
                                                     // that means navigating to the subclass rather than
                                                     // to MultiEventPickerMain_Activity.
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         // log the logout event
                                                         Product.getInstance()
                                                                .getAnalyticsManager()
                                                                .trackEvent(new GenericAnalyticEvent("Multi-Event Picker", "Logout", ""));

                                                         AttendeeApi.getInstance().logout(owner);
                                                         Util.navigateTo(owner, owner.getClass());
                                                     }
                                                 })
                                                 .create();
        alertDialog.show();
    }

    /**
     * Started with startActivity, not for a result. The menu refresh after a login therefore
     * depends on loginReceiver receiving the login broadcast.
     */
    private void startLogin() {
        Intent intent = new Intent(this, AttendeeAuthentication_Activity.class);
        startActivity(intent);
    }
    //==============================================================================================
    // ACTIVITY
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tabs are built only on a fresh creation. After recreation the fragment manager restores
        // the existing tabs fragment along with its titles.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ArrayList<String> tabTitles = new ArrayList<>();

            // Titles are uppercased and their order fixes the tab order. Example: a non-empty
            // my-events URL with the recently-viewed flag false gives [ALL EVENTS, MY EVENTS].
            tabTitles.add(getString(R.string.multievent_picker_main_all_events).toUpperCase());

            final String api = getResources().getString(R.string.API_myevents_url);
            // An empty API_myevents_url resource is what hides the My Events tab.
            if (api != null && !api.isEmpty())
                tabTitles.add(getString(R.string.multievent_picker_main_my_events).toUpperCase());

            final boolean enableRecentlyViewedTab = getResources().getBoolean(R.bool.CONFIG_multievent_main_show_recently_viewed);
            if (enableRecentlyViewedTab)
                tabTitles.add(getString(R.string.multievent_catalog_header_recently_viewed).toUpperCase());

            MultiEventPickerMainTabs_F tabs = createTabs(tabTitles);
            ft.add(R.id.layout, tabs);
            ft.commit();
        }
    }

    /**
     * Protected so a subclass can supply a different tabs fragment. The list is copied into an
     * array in the same order before being passed to newInstance.
     */
    protected MultiEventPickerMainTabs_F createTabs(List<String> tabTitles) {
		return MultiEventPickerMainTabs_F.newInstance(tabTitles.toArray(new String[tabTitles.size()]));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Records whether this class put a login or logout item into the menu, so the return value
        // can say the menu has content.
        boolean added = false;

        // add the login menu
        if (EbApiEndpoint.live_authenticate.isEnabled()) {
            // Login and logout are offered only when the custom flag is set or multi-profile
            // attendees are off, and also only when the API instance is the username/password
            // variant.
            if ((Product.getInstance().isCustomFlagSet() || !CONFIG.attendeeMultiProfile()) &&
                AttendeeApi.getInstance() instanceof AttendeeApiWithUsernamePassword) {
                added = true;

                // A sync account means someone is logged in, so Logout is shown; otherwise Login
                // is shown. Both are pinned to the action bar.
                if (AttendeeApi.getInstance().hasSyncAccount()) {
                    MenuItem item = menu.add(R.string.logout)
                                        .setIcon(R.drawable.ic_logout)
                                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                            public boolean onMenuItemClick(MenuItem item) {
                                                showLogoutDialog();
                                                return true;
                                            }
                                        });
                                        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                } else {
                    MenuItem item = menu.add(R.string.login)
                                        .setIcon(R.drawable.ic_login)
                                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                            public boolean onMenuItemClick(MenuItem item) {
                                                startLogin();
                                                return true;
                                            }
                                        });
                    MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                }
            }
        }

        // super is evaluated first, so the base About and Search items are always added. The base
        // version always returns true, so this expression is always true.
        return super.onCreateOptionsMenu(menu) || added;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // An IllegalArgumentException from unregistering is logged at info level and not rethrown,
        // so destruction continues.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        } catch (IllegalArgumentException e) {
            Log.info("MultiEventPickerMain_Activity", "onDestroy: " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register the login receiver so we can update the actionbar
        LocalBroadcastManager.getInstance(this)
                             .registerReceiver(loginReceiver,
                                               new IntentFilter("com.selbero.azimov.AttendeeAuthentication_Activity.INTENT_ACTION_LOGIN"));

        // The screen is reported on every resume, including returns from login, About or Search.
        Product.getInstance().getAnalyticsManager().trackScreen(new GenericAnalyticScreen("Multi-Event Picker"));
    }
}

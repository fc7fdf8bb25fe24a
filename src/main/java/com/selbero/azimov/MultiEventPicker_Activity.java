/*
 * Base activity for the multi-event screens. onCreate switches the app into multi-event mode, sets
 * the base content view, then styles the action bar: a custom-font title in the theme colour, an
 * optional logo found by resource name, and a background drawable by name with a colour fallback.
 * The options menu adds About and Search actions when their CONFIG flags allow. Up always leads to
 * MultiEventPickerMain_Activity. The subclasses shown call super.onCreate first, so the mode and
 * R.id.layout exist before they add their fragments.
 */
package com.selbero.azimov;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.multievent.MultiEventAbout_Activity;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.util.CustomFont;

/**
 * A simple activity that allows the user to choose which event they would like to participate
 * in.
 */
public class MultiEventPicker_Activity extends AzimovBase_Activity {
    //==============================================================================================
    // ACTIVITY
    //==============================================================================================
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // toggle multi event mode and rebuild ui
        MultiEventMode.enableMultiEventMode(this);
        // Runs after multi-event mode is enabled. Settings.resolveSetting checks
        // MultiEventMode.isMultiEventMode and skips its database lookups when it is set.
        setBaseContentView();

        // get the action bar
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            // get the title
            int textStyle = getResources().getInteger(R.integer.actionbar_textStyle);
            String title = getResources().getString(R.string.app_name_multievent);
            SpannableStringBuilder stylized = CustomFont.getInstance(getApplicationContext())
                    .createStyledText(title, textStyle);
            // The colour span covers the whole title from 0 to its length.
            // SPAN_EXCLUSIVE_INCLUSIVE also extends it to any text later appended at the end.
            stylized.setSpan(new ForegroundColorSpan(Theme.getColor(getApplicationContext(),
                    R.color.actionbar_textColor)),
                    0, title.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // set the actionbar title
            actionbar.setTitle(stylized);

            // Reflect looks the drawable up by name. Only a positive id is used; in that case the
            // icon is shown as a logo and the text title is hidden.
            int logoResourceId = Reflect.getIdentifier("drawable", "multievent_icon");
            if (logoResourceId > 0) {
                actionbar.setIcon(logoResourceId);
                actionbar.setDisplayShowTitleEnabled(false);
                actionbar.setDisplayUseLogoEnabled(true);
            }
        }

        // stylize actionbar
        int titleButtonId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

        // getIdentifier returns 0 when the platform has no action_bar_title id, so the custom font
        // is applied only when the id exists.
        if (titleButtonId > 0) {
            TextView yourTextView = (TextView) findViewById(titleButtonId);
            CustomFont.getInstance(this).applyCustomFont2(yourTextView);
        }

        // attempt to get the action bar drawable
        Drawable actionbar_bg = Reflect.getDrawable(this, "actionbar_me_bg");
        // A drawable named actionbar_me_bg takes priority. Without one, the background is a plain
        // colour from the resource of the same name.
        if (actionbar_bg == null) {
            actionbar_bg = new ColorDrawable(ContextCompat.getColor(this, R.color.actionbar_me_bg));
        }
        getSupportActionBar().setBackgroundDrawable(actionbar_bg);
    }
    
    //==============================================================================================
    // CREATE THE HELP MENU ITEMS
    //==============================================================================================
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // About is added only when the CONFIG flag allows it. It opens MultiEventAbout_Activity
        // and reports the click as handled.
        if (CONFIG.multieventPickerEnableAboutScreen()) {
            MenuItem item = menu.add(R.string.info).setIcon(R.drawable.ic_multievent_about).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    final Intent intent = new Intent(getBaseContext(), MultiEventAbout_Activity.class);
                    startActivity(intent);
                    return true;
                }
            });

            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        if (CONFIG.multiPickerEnableSearch()) {

            // mutate gives this menu icon its own drawable state, so changes made to it do not
            // spread to other users of ic_search.
            Drawable searchDrawable = ContextCompat.getDrawable(this, R.drawable.ic_search).mutate();
            MenuItem item = menu.add(R.string.Search).setIcon(searchDrawable).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    final Intent intent = new Intent(getBaseContext(), MultiEventPickerSearch_Activity.class);
                    startActivity(intent);
                    return true;
                }
            });
            // With the text flag, the Search label is shown beside the icon where the action bar
            // has room; otherwise only the icon is pinned.
            if (CONFIG.actionbarShowSearchText()) {
                MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
            } else {
                MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            }
        }

        // Returns true even when neither flag added an item. Subclasses combine this with their
        // own result.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up always targets the main picker, whichever screen of this family the user is
                // on.
                final Intent intent = new Intent(this, MultiEventPickerMain_Activity.class);

                // When the main picker belongs to another task, a fresh back stack is built with
                // it and this activity finishes. Otherwise navigateUpTo returns to the existing
                // instance in the current task.
                if (NavUtils.shouldUpRecreateTask(this, intent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntent(intent)
                            .startActivities();
                    finish();
                } else {
                    NavUtils.navigateUpTo(this, intent);
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

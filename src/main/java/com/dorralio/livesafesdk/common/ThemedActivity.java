/*
 * Base activity that reads a Theme from Prefs in onCreate and paints the action bar from it:
 * background in the primary color, title and back arrow in the secondary color, status bar in a
 * darkened primary. It also reports each screen to analytics under the name from getScreenName and
 * turns the home button into back navigation.
 */
package com.dorralio.livesafesdk.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.utils.AnalyticsUtils;
import com.dorralio.livesafesdk.utils.Prefs;

public abstract class ThemedActivity extends AppCompatActivity {

    protected Theme theme;

    private void customizeBackIcon(ActionBar appBar) {
        final Drawable upArrow = getResources().getDrawable(R.drawable.ls_ic_arrow_back);
        // SRC_ATOP tints the arrow's opaque pixels with the secondary color while keeping its
        // shape.
        upArrow.setColorFilter(theme.getSecondaryColor(), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    private void customizeBackground(ActionBar appBar) {
        appBar.setBackgroundDrawable(new ColorDrawable(theme.getPrimaryColor()));
    }

    private void customizeText(ActionBar appBar) {
        if (appBar.getTitle() == null) return;
        Spannable text = new SpannableString(appBar.getTitle());
        text.setSpan(new ForegroundColorSpan(theme.getSecondaryColor()), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        appBar.setTitle(text);
    }

    private int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales HSV brightness by 0.8, so a value of 1.0 becomes 0.8 with hue and saturation
        // unchanged.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    protected abstract void customize();

    public static boolean isZensaRixApp(final Context context) {
        String packageName = context.getPackageName();
        // Exact match against six fixed package names; PoweredByBar hides itself when this returns
        // true.
        return packageName.equals("com.zensarix.activities") ||
                packageName.equals("com.zensarix.application.develop") ||
                packageName.equals("com.zensarix.application.staging") ||
                packageName.equals("com.zensarix.application.qa") ||
                packageName.equals("com.zensarix.application.fed_prod") ||
                packageName.equals("com.zensarix.application.fed_stg");
    }

    /**
     * Null by default; subclasses override it to name the screen passed to
     * AnalyticsUtils.trackScreen.
     */
    protected String getScreenName() {
        return null;
    }

    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar gets the darkened primary only when it is not already exactly the
            // primary color; before Lollipop nothing changes.
            if (window.getStatusBarColor() != theme.getPrimaryColor())
                getWindow().setStatusBarColor(darken(theme.getPrimaryColor()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // theme must be set before updateActionBar, which reads it in every customize helper.
        theme = readTheme();
        updateActionBar();
        AnalyticsUtils.trackScreen(ZensaRixSDK.getInstance().getTracker(), getScreenName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // After onBackPressed, home still falls through to super.
        return super.onOptionsItemSelected(item);
    }

    protected Theme readTheme() {
        return Prefs.with(this).readTheme();
    }

    protected void updateActionBar() {
        ActionBar appBar = getSupportActionBar();
        if (appBar != null) {
            String title = theme.getTitle();
            // With the SDK instance and its organization present, the title is the theme title or,
            // when that is null, the organization name; otherwise it is the theme title even if
            // null.
            appBar.setTitle(ZensaRixSDK.getInstance() != null && ZensaRixSDK.getInstance().getOrganization() != null ? theme.getTitle() == null ? ZensaRixSDK.getInstance().getOrganization().getName() : theme.getTitle() : title);
            appBar.setDisplayHomeAsUpEnabled(true);
            customizeBackground(appBar);
            customizeText(appBar);
            customizeBackIcon(appBar);
            setStatusBarColor();
        }
    }
}

/*
 * Styles a PagerSlidingTabStrip from theme values: text colors, indicator height and color, tab
 * padding, text size, caps, background, text style and per-state tab backgrounds. Each value is
 * resolved through a Theme builder that is given a default resource. Colors and drawables also
 * receive the prefix; dimensions and integer flags are resolved without it.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.PagerSlidingTabStrip;

public class PagerStripUtil {

    public static void applyStyle(PagerSlidingTabStrip pagerSlidingTabStrip) {
        // Uses no prefix, the same as passing "".
        applyStyle(pagerSlidingTabStrip, null);
    }

    /**
     * Style a pager strip based on the theme.
     */
    public static void applyStyle(PagerSlidingTabStrip pagerStrip, String prefix) {

        // A null prefix is treated as "", so the builders always receive a string.
        if (null == prefix) {
            prefix = "";
        }

        final Context context = Controller.getAppContext();

        // The first matching state wins, so the selected color must come before the empty
        // catch-all spec.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{},
                },
                new int[]{
                        Theme.GetColor.of(context).setDefaultRes(R.color.tabpageindicator_color_selected).setPrefix(prefix).asInteger(),
                        Theme.GetColor.of(context).setDefaultRes(R.color.tabpageindicator_color_normal).setPrefix(prefix).asInteger()
                }
        );

        pagerStrip.setTextColor(colorStateList);

        int indicatorHeight = Theme.GetDimension.of(context).setDefaultRes(R.dimen.tabpageindicator_indicatorHeight).asInt();
        pagerStrip.setIndicatorHeight(indicatorHeight);

        pagerStrip.setUnderlineHeight(0);
        pagerStrip.setDividerColorResource(R.color.transparent);

        int tabPadding = Theme.GetDimension.of(context).setDefaultRes(R.dimen.tabpageindicator_tab_padding).asInt();
        pagerStrip.setTabPaddingLeftRight(tabPadding);

        int textSizeDp = Theme.GetDimension.of(context).setDefaultRes(R.dimen.tabpageindicator_textSize).asInt();
        pagerStrip.setTextSize(textSizeDp);

        int uppercase = Theme.GetDimension.of(context).setDefaultRes(R.integer.tabpageindicator_textUppercase).resolveInteger().intValue();
        // Caps are on only when the resolved integer is exactly 1; any other value leaves them
        // off.
        pagerStrip.setAllCaps(uppercase == 1);

        Integer underlineColor = Theme.GetColor.of(context)
                .setDefaultRes(R.color.tabpageindicator_underline)
                .setPrefix(prefix)
                .asInteger();

        // The indicator color, the background color and the text style are set only when they
        // resolve; a null keeps the strip's current value.
        if (null != underlineColor) {
            pagerStrip.setIndicatorColor(underlineColor);
        }

        Integer bgColor = Theme.GetColor.of(context)
                .setDefaultRes(R.color.tabpageindicator_bg)
                .setPrefix(prefix)
                .asInteger();

        if (null != bgColor) {
            pagerStrip.setBackgroundColor(bgColor);
        }

        Integer textStyle = Theme.GetDimension.of(context)
                .setDefaultRes(R.integer.tabpageindicator_textStyle)
                .resolveInteger();

        if (null != textStyle) {
            pagerStrip.setTextStyle(textStyle);
        }

        Drawable pressed = Theme.DrawableBuilder.of(context)
                .setDefaultRes(R.color.tabpageindicator_tab_bg_pressed)
                .setPrefix(prefix)
                .build();

        Drawable selected = Theme.DrawableBuilder.of(context)
                .setDefaultRes(R.color.tabpageindicator_tab_bg_selected)
                .setPrefix(prefix)
                .build();

        Drawable normal = Theme.DrawableBuilder.of(context)
                .setDefaultRes(R.color.tabpageindicator_tab_bg_normal)
                .setPrefix(prefix)
                .build();

        // Built from the same resource as normal, but as a separate drawable for the catch-all
        // state.
        Drawable defaultDrawable = Theme.DrawableBuilder.of(context)
                .setDefaultRes(R.color.tabpageindicator_tab_bg_normal)
                .setPrefix(prefix)
                .build();

        StateListDrawable drawable = new StateListDrawable();
        // States are checked in order, so a tab that is both pressed and selected shows the
        // pressed drawable. The empty spec at the end matches any state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{android.R.attr.state_empty}, normal);
        drawable.addState(new int[]{}, defaultDrawable);

        pagerStrip.setTabBackgroundStateListDrawable(drawable);
    }
}

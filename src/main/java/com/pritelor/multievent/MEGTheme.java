/*
 * Resolves colors, drawables and text styles for the multi-event screens from the resources of the
 * context passed to each method. The class holds no state, so one instance can serve any context.
 */
package com.pritelor.multievent;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;

public class MEGTheme {

    public Drawable getActionBarBackground(Context context) {
        // A drawable found by name takes precedence; when the lookup gives null, a plain
        // ColorDrawable of actionbar_me_bg is built instead, so a missing drawable does not make
        // this method return null.
        Drawable drawable = Reflect.getDrawable(context, "actionbar_me_bg");

        if (drawable == null) {
            drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.actionbar_me_bg));
        }

        return drawable;
    }

    @ColorInt
    public int getActionBarColor(Context context) {
        // Uses the same color resource as the background fallback above.
        return ContextCompat.getColor(context, R.color.actionbar_me_bg);
    }

    public Drawable getIcon(Context context) {
        // Unlike the action bar background there is no fallback here, so a null from the lookup
        // reaches the caller.
        return Reflect.getDrawable(context, "multievent_icon");
    }

    public int getListTabTextStyle(Context context) {
        return context.getResources().getInteger(R.integer.meg_list_tab_textStyle);
    }

    @ColorInt
    public int getSearchHintTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.meg_search_hint_textColor);
    }

    @ColorInt
    public int getSearchTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.meg_search_textColor);
    }

    public Drawable getSortButtonBackground(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.meg_sort_button_bg);
    }

    @ColorInt
    public int getSortButtonSelectedTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.meg_sort_button_textColor_selected);
    }

    @ColorInt
    public int getSortButtonNormalTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.meg_sort_button_textColor_normal);
    }

    public int getSortButtonTextStyle(Context context) {
        return context.getResources().getInteger(R.integer.meg_sort_button_textStyle);
    }

}

package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import com.selbero.azimov.util.CustomFont;

/**
 * Azimov switch just loads a custom font
 *
 */
public class AzimovSwitch extends Switch {

    /**
     * Convenience constructor
     *
     * @param context the context
     */
    public AzimovSwitch(final Context context) {
        // Every constructor applies the font after super(), so switches inflated from XML get it
        // too.
        super(context);
        initFont(context);
    }

    /**
     * Convenience constructor
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public AzimovSwitch(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initFont(context);
    }

    /**
     * Convenience constructor
     *
     * @param context  the context
     * @param attrs    the attributes
     * @param defStyle the def style
     */
    public AzimovSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(context);
    }

    /**
     * Initialises the custom font
     *
     * @param context the context
     */
    private void initFont(final Context context) {
        // In the layout editor CustomFont is skipped and the switch keeps its default font.
        if (isInEditMode()) {
            return;
        } else {
            CustomFont.getInstance(context).applyCustomFont2(this);
        }
    }
}

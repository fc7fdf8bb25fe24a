package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

import com.selbero.azimov.util.CustomFont;

/**
 * A text view which loads a custom font (using a style to support sublcassing)
 *
 */
public class AzimovTextView extends AppCompatTextView implements Checkable {

    /**
     * The permitted drawable states
     */
    private static final int[] checkedState = new int[]{android.R.attr.state_checked};

    /**
     * True if checked
     */
    private boolean checked = false;

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked, which is merged in below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedState);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // nothing to do if the state is unchanged
        if (this.checked == checked) {
            // Skipping an unchanged state avoids a needless drawable refresh.
            return;
        }

        // draw the state
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        // Unlike setChecked, toggle always flips the state and refreshes.
        checked = !checked;
        refreshDrawableState();
    }

    /**
     * Convenience constructor
     *
     * @param context the context
     * @param style   the style
     */
    public AzimovTextView(final Context context, final int style) {
        super(context);
        // The style goes through the overridden setTypeface, so CustomFont picks the matching
        // custom face instead of initFont's default.
        setTypeface(null, style);
    }

    /**
     * Convenience constructor
     *
     * @param context the context
     */
    public AzimovTextView(final Context context) {
        super(context);
        initFont(context);
    }

    /**
     * Convenience constructor
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public AzimovTextView(final Context context, final AttributeSet attrs) {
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
    public AzimovTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(context);
    }

    /**
     * Initialises the custom font
     *
     * @param context the context
     */
    private void initFont(final Context context) {
        if (isInEditMode()) {
            return;
        }

        CustomFont.getInstance(context).applyCustomFont2(this);
    }


    @Override
    public void setTypeface(Typeface tf, int style) {
        // In the layout editor CustomFont is never touched.
        if (isInEditMode()) {
            super.setTypeface(tf, style);
        } else {
            // set the correct styles
            final boolean custom = CustomFont.getInstance(getContext()).applyCustomFontStyle(this, style, true);
            // custom font applied
            if (custom) {
                // When CustomFont reports that it applied a font for this style, super is skipped
                // so that font is not replaced.
                return;
            }
            // else set the typeface as normal
            super.setTypeface(tf, style);
        }

    }
}

/*
 * Builds a section header from a title text and an underline view inflated into this vertical
 * LinearLayout. applyTheme styles both from theme lookups keyed by an identifier prefix and a
 * variant suffix, each with a default resource. It sets the background, the underline color and
 * height, and the title's caps, style, color, gravity, size and maximum lines. The other setters
 * adjust padding, the title text and its top margin.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

public class HeaderView extends LinearLayout {

    private TextView titleView;
    private View underline;
    private View container;

    public HeaderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        setOrientation(LinearLayout.VERTICAL);
        // With attachToRoot true, inflate returns this view, so container is the header itself and
        // its padding and clickability are those of the whole header.
        container = inflater.inflate(R.layout.section_header_merge, this, true);
        titleView = (TextView) container.findViewById(R.id.detail_item_title);
        underline = container.findViewById(R.id.underline);
        container.setClickable(false);
        container.setFocusable(false);
    }

    /**
     * Set side padding
     */
    public void setSidePadding(int padding) {
        // Only left and right change; top and bottom padding are read back and kept.
        container.setPadding(padding, container.getPaddingTop(), padding, container.getPaddingBottom());
    }

    /**
     * Set the title of this header
     *
     * @param title
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * Set the top margin in pixels
     *
     * @param topMargin
     */
    public void setTopMargin(int topMargin) {
        // The margin is set only when the title sits in LinearLayout params; otherwise the call
        // does nothing.
        if (this.titleView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) this.titleView.getLayoutParams()).topMargin = topMargin;
        }
    }

    public void applyTheme(String identifier, String variant) {

        // Null arguments become empty strings before they reach the theme builders.
        identifier = identifier == null ? "" : identifier;
        variant = variant == null ? "" : variant;

        Context context = getContext();

        // Applies the theme background
        Reflect.setBackground(container, Theme.DrawableBuilder.of(context)
                .setPrefix(identifier)
                .setSuffix(variant)
                .setDefaultRes(R.drawable.section_header_bg)
                .build());

        // theme the divider color
        Integer dividerColor = Theme.GetColor.of(context)
                .setPrefix(identifier)
                .setSuffix(variant)
                .setDefaultRes(R.color.section_header_underlineColor)
                .asInteger();

        // With no color resolved the underline keeps its current background.
        if (dividerColor != null) {
            underline.setBackgroundColor(dividerColor);
        }

        // theme the divider height
        Integer dividerHeight = Theme.GetDimension.of(context)
                .setPrefix(identifier)
                .setSuffix(variant)
                .setDefaultRes(R.dimen.section_header_height)
                .asFloat()
                .intValue();

        // The height is written into the existing params object; the float dimension is truncated
        // by intValue, so 1.5 becomes 1.
        ViewGroup.LayoutParams p = underline.getLayoutParams();
        p.height = dividerHeight;


        Integer textUppercase = Theme.GetDimension.of(context)
                .setPrefix(identifier)
                .setSuffix(variant)
                .setDefaultRes(R.integer.section_header_textUppercase)
                .resolveInteger();

        // Only the value 1 turns caps on; any other value leaves the current caps setting as it
        // is.
        if (textUppercase == 1) {
            titleView.setAllCaps(true);
        }

        Integer textStyle = Theme.GetDimension.of(context)
                .setPrefix(identifier)
                .setSuffix(variant)
                .setDefaultRes(R.integer.section_header_textStyle)
                .resolveInteger();

        // A null typeface with a style makes the TextView use the default typeface in that style.
        titleView.setTypeface((Typeface) null, textStyle);

        Integer textColor = Theme.GetColor.of(context)
                .setPrefix(identifier)
                .setSuffix(variant)
                .setDefaultRes(R.color.section_header_textColor)
                .asInteger();

        if (textColor != null) {
            titleView.setTextColor(textColor);
        }

        titleView.setGravity(Theme.GetDimension.of(context)
                .setPrefix(identifier)
                .setSuffix(variant)
                .setDefaultRes(R.integer.section_header_textGravity)
                .resolveInteger());

        // The float overload of setTextSize reads the value as scaled pixels.
        titleView.setTextSize(Theme.GetDimension.of(context)
                .setPrefix(identifier)
                .setSuffix(variant)
                .setDefaultRes(R.dimen.section_header_textSize)
                .resolveFloat());

        Integer maxLines = Theme.GetDimension.of(context)
                .setPrefix(identifier)
                .setSuffix(variant)
                .setDefaultRes(R.integer.section_header_maxLines)
                .resolveInteger();

        // A negative value means no limit: -1 becomes Integer.MAX_VALUE, while 0 is passed on
        // unchanged.
        if (maxLines < 0) {
            maxLines = Integer.MAX_VALUE;
        }

        titleView.setMaxLines(maxLines);
    }
}

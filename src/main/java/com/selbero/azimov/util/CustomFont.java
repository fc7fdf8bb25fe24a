/*
 * Loads up to four font files once from the app's assets "fonts" folder into a process-wide
 * instance, then applies them by style to TextViews or to spannable text. getInstance creates the
 * instance on first use, and later calls ignore their Context. Each view that receives a font is
 * tagged under R.id.tag_custom_font_applied, and calls without override skip tagged views. A font
 * file missing from the assets leaves its field null, and the style methods then leave that view's
 * typeface as it was.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.AzimovTypeFaceSpan;

import java.io.File;

/**
 * Utility class around custom fonts
 */
public class CustomFont {
    /**
     * Created lazily by getInstance while holding the class lock, and never reset afterwards.
     */
    private static CustomFont instance;

    /**
     * Each typeface stays null when its file is absent or loading failed, so getTypeface and
     * applyCustomFontStyle test for null before use.
     */
    public Typeface normalTypeface;
    public Typeface boldItalicTypeface;
    public Typeface boldTypeface;
    public Typeface italicTypeface;

    /**
     * Extra spacing that applyCustomFont passes to setLineSpacing, with a multiplier of 1.0.
     */
    private float lineSpacing;

    private CustomFont(Context context) {
        Theme.GetDimension gd = Theme.GetDimension.of(context);
        gd.setDefaultRes(R.dimen.line_space_extra);
        lineSpacing = gd.asFloat();


        try {
            AssetManager assets = context.getAssets();
            if (assets != null) {
                // Only the four exact, case-sensitive names matched below are loaded, and any
                // other file in the folder is ignored.
                String[] fontsList = assets.list("fonts");

                if (fontsList != null)
                    for (String f : fontsList) {
                        switch (f) {
                            case "normal.ttf":
                                normalTypeface = Typeface.createFromAsset(assets, "fonts" + File.separator + "normal.ttf");
                                break;
                            case "bold.ttf":
                                boldTypeface = Typeface.createFromAsset(assets, "fonts" + File.separator + "bold.ttf");
                                break;
                            case "italic.ttf":
                                italicTypeface = Typeface.createFromAsset(assets, "fonts" + File.separator + "italic.ttf");
                                break;
                            case "bolditalic.ttf":
                                boldItalicTypeface = Typeface.createFromAsset(assets, "fonts" + File.separator + "bolditalic.ttf");
                                break;
                        }
                    }

            }
        } catch (Exception e) {
            // A failure is only logged, so fields not yet loaded stay null and the instance is
            // still created.
            Log.error("CustomFont", "CustomFont", e);
        }
    }

    public synchronized static CustomFont getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the cached singleton does not keep the caller's
            // Context, such as an Activity, alive.
            instance = new CustomFont(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * @deprecated use {@link #applyCustomFont(TextView)}
     */
    @Deprecated
    public void applyCustomFont2(TextView tv) {
        applyCustomFont(tv);
    }

    /**
     * @deprecated use {@link #applyCustomFontStyle(TextView, int)}
     */
    @Deprecated
    public void applyCustomFontStyle2(TextView tv, int style) {
        applyCustomFontStyle(tv, style);
    }

    /**
     * @deprecated use {@link #applyCustomFontStyle(TextView, int, boolean)}
     */
    @Deprecated
    public void applyCustomFontStyle2(TextView tv, int style, boolean force) {
        applyCustomFontStyle(tv, style, force);
    }


    /**
     * Apply custom font from {@link Typeface#getStyle()} style if found in views
     */
    public void applyCustomFont(TextView tv) {
        // Views in the layout editor and views already carrying the marker are skipped entirely,
        // including the line spacing and the paint flag.
        if (tv != null && !tv.isInEditMode()
                && tv.getTag(R.id.tag_custom_font_applied) != "CUSTOM_FONT_APPLIED") {
            Typeface tf = tv.getTypeface();
            int style = Typeface.NORMAL;
            if (tf != null) style = tf.getStyle();

            // The view's current typeface style picks the file: a bold TextView gets boldTypeface,
            // and a view with no typeface is treated as NORMAL.
            applyCustomFontStyle(tv, style, false);
            // Line spacing and the subpixel flag are set even when no matching font file was
            // loaded.
            tv.setLineSpacing(lineSpacing, 1.0f);
            tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }


    /**
     * Apply custom font from {@link Typeface#getStyle()} style
     */
    public boolean applyCustomFontStyle(TextView view, int style) {
        return applyCustomFontStyle(view, style, false);
    }

    /**
     * @param view     view to apply the font to
     * @param style    normal,bold,italic,bolditalic ranges 0..3
     * @param override apply even if the tag "CUSTOM_FONT_APPLIED" is already set
     * @return true if applied Typeface
     */
    public boolean applyCustomFontStyle(TextView view, int style, boolean override) {
        // Starts as true, so the method also returns true when the view is null, or is already
        // tagged and override is false, since no branch runs then.
        boolean applied = true;

        if (view != null
                && (override || view.getTag(R.id.tag_custom_font_applied) != "CUSTOM_FONT_APPLIED")) {
            // Any style other than BOLD, ITALIC or BOLD_ITALIC falls to the normal font, the same
            // as in getTypeface.
            switch (style) {
                case Typeface.BOLD:
                    if (boldTypeface != null) view.setTypeface(boldTypeface);
                    else applied = false;
                    break;
                case Typeface.ITALIC:
                    if (italicTypeface != null) view.setTypeface(italicTypeface);
                    else applied = false;
                    break;
                case Typeface.BOLD_ITALIC:
                    if (boldItalicTypeface != null) view.setTypeface(boldItalicTypeface);
                    else applied = false;
                    break;
                case Typeface.NORMAL:
                default:
                    if (normalTypeface != null) view.setTypeface(normalTypeface);
                    else applied = false;
            }
            if (applied){
                // The marker is set only on success, so a view left without a font can be retried
                // later.
                view.setTag(R.id.tag_custom_font_applied, "CUSTOM_FONT_APPLIED");
                view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }

        return applied;
    }


    /**
     * Creates a SpannableStringBuilder for the raw text. If a custom font is present then it is applied to the entire text
     * @param rawText the text you want to display in a custom font
     * @param style the style to use @see {@link #getTypeface(int)}
     */
    public SpannableStringBuilder createStyledText(CharSequence rawText, int style) {
        SpannableStringBuilder formattedText = new SpannableStringBuilder(rawText);
        //attempt to set our custom font
        Typeface appliedFont = getTypeface(style);
        if (appliedFont != null) {
            // SPAN_EXCLUSIVE_INCLUSIVE extends the span over text later appended at the end of the
            // builder, but not over text inserted at the start.
            formattedText.setSpan(new AzimovTypeFaceSpan("", appliedFont), 0, rawText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return formattedText;
    }


    /**
     * Returns the loaded typeface for a style, or null when that file was not loaded; for example,
     * style 3 gives boldItalicTypeface and an unknown value such as 7 gives normalTypeface.
     */
    public Typeface getTypeface(int style) {
        switch (style) {
            case Typeface.BOLD:
                return boldTypeface;
            case Typeface.ITALIC:
                return italicTypeface;
            case Typeface.BOLD_ITALIC:
                return boldItalicTypeface;
            case Typeface.NORMAL:
            default:
                return normalTypeface;
        }
    }
}

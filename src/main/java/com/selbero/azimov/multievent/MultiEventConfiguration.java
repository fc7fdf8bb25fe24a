/*
 * Reads the multi-event picker's look and behaviour on demand. Switches, line counts, alignments
 * and shadow sizes come from CONFIG, colours from Theme.getColor, drawables from Theme by name,
 * and sizes from dimension resources through Theme.GetDimension. Nothing is cached, so each call
 * reads its source again. The context is used only for the colour and dimension lookups.
 */
package com.selbero.azimov.multievent;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;

public class MultiEventConfiguration {

    private Context context;


    public MultiEventConfiguration(Context context) {
        this.context = context;
    }

    /**
     * The tile subtitles are upper-cased
     */
    public boolean isTileSubtitleUppercase() {
        return CONFIG.multiEventTileSubtitleUppercase();
    }

    /**
     * The tile titles are upper-cased
     */
    public boolean isTileTitleUppercase() {
        return CONFIG.multiEventTileTitleUppercase();
    }

    /**
     * The section header titles are upper-cased
     */
    public boolean isSectionHeaderTitleUppercase() {
        return CONFIG.multiEventTileSectionHeaderTitleUppercase();
    }

    /**
     * The required height of a tile.
     */
    public int getTileHeight(boolean tablet) {
        // Tablet and phone each have their own dimension resource, and the caller decides which
        // one applies.
        if (tablet) {
            return dimenToPixels(R.dimen.multi_event_tile_height_tablet);
        } else {
            return dimenToPixels(R.dimen.multi_event_tile_height_phone);
        }
    }

    public Drawable getBackground() {
        // Looked up through Theme by a name string rather than an R id.
        return Theme.loadDrawable(
                "multi_event_background",
                true
        );
    }

    /**
     * Gets the gravity of the section header titles
     */
    public int getSectionHeaderTitleAlignment() {
        return CONFIG.multiEventTileSectionHeaderTitleAlignment();
    }

    /**
     * Get the background of the separator between search results
     */
    public Drawable getSectionHeaderBackground() {
        return Theme.loadDrawable(
                "multi_event_tile_section_header_background",
                true
        );
    }

    /**
     * Section header sizes resolve to whole-number values through dimenToPixels.
     */
    public int getSectionHeaderHeight() {
        return dimenToPixels(R.dimen.multi_event_tile_section_header_height);
    }

    public int getSectionHeaderTitleIndent() {
        return dimenToPixels(R.dimen.multi_event_tile_section_header_title_indent);
    }

    /**
     * Title and shadow colours come from colour resources through Theme, while the shadow offset
     * and radius come from CONFIG.
     */
    public int getSectionHeaderTitleColor() {
        return Theme.getColor(context,
                R.color.multi_event_tile_section_header_title_color);
    }

    public int getSectionHeaderTitleShadowColor() {
        return Theme.getColor(context,
                R.color.multi_event_tile_section_header_title_shadow_color);
    }

    /**
     * The offset of the section header title shadow
     */
    public float getSectionHeaderTitleShadowOffset() {
        return CONFIG.multiEventTileSectionHeaderTitleShadowOffset();
    }

    /**
     * The radius of the section header title shadow
     */
    public float getSectionHeaderTitleShadowRadius() {
        return CONFIG.multiEventTileSectionHeaderTitleShadowRadius();
    }

    /**
     * Font sizes use dimenToFloat and keep fractions, while the size and padding getters use the
     * int form.
     */
    public float getSectionHeaderTitleFont() {
        return dimenToFloat(R.dimen.multi_event_tile_section_header_title_font);
    }

    public int getTileSubtitleAlignment() {
        return CONFIG.multiEventTileSubtitleAlignment();
    }

    public int getTileIconSize() {
        return dimenToPixels(R.dimen.multi_event_tile_icon_size);
    }

    public int getTileInnerPadding() {
        return dimenToPixels(R.dimen.multi_event_tile_inner_padding);
    }

    public int getTilePadding() {
        return dimenToPixels(R.dimen.multi_event_tile_padding);
    }

    public int getTileSubtitleColor() {
        return Theme.getColor(context,
                R.color.multi_event_tile_subtitle_color);
    }

    public float getTileSubtitleFont() {
        return dimenToFloat(R.dimen.multi_event_tile_subtitle_font);
    }

    public int getTileSubtitleLines() {
        return CONFIG.multiEventTileSubtitleLines();
    }

    public int getTileTitleColor() {
        return Theme.getColor(context,
                R.color.multi_event_tile_title_color);
    }

    public float getTileTitleFont() {
        return dimenToFloat(R.dimen.multi_event_tile_title_font);
    }

    public int getTileTitleLines() {
        return CONFIG.multiEventTileTitleLines();
    }

    /**
     * The boolean switches below return their CONFIG values unchanged on every call.
     */
    public boolean isDirectLaunch() {
        return CONFIG.multiEventDirectLaunch();
    }

    public boolean isTileIconVisible() {
        return CONFIG.multiEventTileShowIcon();
    }

    public boolean isSortTabsShown() {
        return CONFIG.multiEventShowSorts();
    }

    public boolean isTileSubtitleVisible() {
        return CONFIG.multiEventTileShowSubtitle();
    }

    public boolean isTileTitleVisible() {
        return CONFIG.multiEventTileShowTitle();
    }

    /**
     * Converts the resource dimension to float value
     */
    private float dimenToFloat(int id) {
        // A new GetDimension is built from the context on each call, with id passed as its default
        // resource.
        Theme.GetDimension g = Theme.GetDimension.of(context);
        g.setDefaultRes(id);
        return g.resolveFloat();
    }

    /**
     * Gets the gravity of the tile titles
     */
    public int getTileTitleAlignment() {
        return CONFIG.multiEventTileTitleAlignment();
    }

    /**
     * Converts the resource dimension to pixels
     */
    private int dimenToPixels(int id) {
        // Does the same lookup as dimenToFloat, but asInt returns an int, which the heights, sizes
        // and paddings use.
        Theme.GetDimension g = Theme.GetDimension.of(context);
        g.setDefaultRes(id);
        return g.asInt();
    }
}

/*
 * Reads the visual settings for compound items once, when constructed, and hands them out through
 * the CompoundItemTheme getters. These settings are the tile background, title and subtitle
 * colors, text sizes and styles, and the corner radius. Colors are read with the context and a
 * color resource; sizes, styles and the radius are looked up by a key together with a resource id.
 * Later theme changes are not seen by an existing instance.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.content.Context;

import com.pritelor.library.feature.bot.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Util;

public class ChatCompoundItemTheme implements CompoundItemTheme {

  private final int backgroundColor;
  private final int titleColor;
  private final float titleTextSize;
  private final int titleTextStyle;
  private final int subtitleColor;
  private final float subtitleTextSize;
  private final int subtitleTextStyle;
  /**
   * Stored as an int after conversion, so getCornerRadius returns a whole number widened to float.
   */
  private final int cornerRadius;

  public ChatCompoundItemTheme(Context context) {
    Theme.getCachedFloat("chat_rich_tile_image_ratio", true);

    backgroundColor = Theme
        .getColor(context, R.color.chat_rich_tile_bg);

    titleColor = Theme
        .getColor(context, R.color.chat_rich_tile_title_textColor);

    titleTextSize = Theme
        .getDimension("chat_rich_tile_title_textSize", R.dimen.chat_rich_tile_title_textSize);

    titleTextStyle = Theme.getIntegerFromResource("chat_rich_tile_title_textStyle", R.integer.chat_rich_tile_title_textStyle);

    subtitleColor = Theme
        .getColor(context, R.color.chat_rich_tile_subtitle_textColor);

    subtitleTextSize = Theme
        .getDimension("chat_rich_tile_subtitle_textSize", R.dimen.chat_rich_tile_subtitle_textSize);

    subtitleTextStyle = Theme
        .getIntegerFromResource("chat_rich_tile_subtitle_textStyle", R.integer.chat_rich_tile_subtitle_textStyle);

    // The configured radius integer passes through Util.dipToPixels before it is stored.
    cornerRadius = Util.dipToPixels(Theme.getIntegerFromResource("chat_rich_tile_corner_radius", R.integer.chat_rich_tile_corner_radius));
  }

  @Override
  public int getSubtitleColor() {
    return subtitleColor;
  }

  @Override
  public int getTitleColor() {
    return titleColor;
  }

  @Override
  public int getSubtitleTextStyle() {
    return subtitleTextStyle;
  }

  @Override
  public int getBackgroundColor() {
    return backgroundColor;
  }

  @Override
  public float getTitleTextSize() {
    return titleTextSize;
  }

  @Override
  public int getTitleTextStyle() {
    return titleTextStyle;
  }

  @Override
  public float getCornerRadius() {
    return cornerRadius;
  }

  @Override
  public float getSubtitleTextSize() {
    return subtitleTextSize;
  }
}

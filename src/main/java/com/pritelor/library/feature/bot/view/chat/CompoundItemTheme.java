package com.pritelor.library.feature.bot.view.chat;

/**
 * Colours, text sizes and styles of the cards in a compound chat message.
 */
public interface CompoundItemTheme {
  int getBackgroundColor();

  int getTitleColor();

  float getTitleTextSize();

  int getTitleTextStyle();

  int getSubtitleColor();

  float getSubtitleTextSize();

  int getSubtitleTextStyle();

  float getCornerRadius();
}

/*
 * Base for chat messages shown as tappable cards: the text is not selectable, the card's elevation
 * rises while pressed and falls on release or cancel, and the click listener is attached in only
 * one display state. The base holder's applyState chooses which of collapseContent, showContent or
 * fadeOutContent runs.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.pritelor.library.feature.bot.view.chat.theme.ActionMessageTheme;

public abstract class ButtonChatMessageViewHolder extends TextChatMessageViewHolder implements
    View.OnClickListener {

  @SuppressLint("ClickableViewAccessibility")
  ButtonChatMessageViewHolder(View contentView,
      ActionMessageTheme theme) {
    super(contentView, theme);
    messageText.setTextIsSelectable(false);
    cardView.setCardElevation(theme.getElevation());
    cardView.setForeground(theme.getSelectableBackground(contentView.getContext()));
    // Each press starts a new animator from resting to focused elevation, and release or cancel
    // animates back. Returning false leaves the event unconsumed, so the card's own click handling
    // still receives it.
    cardView.setOnTouchListener((v, event) -> {
      int action = event.getAction();
      switch (action) {
        case MotionEvent.ACTION_DOWN:
          ValueAnimator vaDown = ValueAnimator
              .ofFloat(theme.getElevation(), theme.getFocusedElevation());
          vaDown.addUpdateListener(
              valueAnimator -> cardView.setCardElevation((float) valueAnimator.getAnimatedValue()));
          vaDown.start();
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          ValueAnimator vaUp = ValueAnimator
              .ofFloat(theme.getFocusedElevation(), theme.getElevation());
          vaUp.addUpdateListener(
              animation -> cardView.setCardElevation((float) animation.getAnimatedValue()));
          vaUp.start();
          break;
      }
      return false;
    });
  }

  @Override
  protected void fadeOutContent(float progress) {
    retryView.setVisibility(View.GONE);
    cardView.setAlpha(progress);
    // This is the only state in which the card is clickable; the other two states clear the
    // listener, so taps do nothing.
    cardView.setOnClickListener(this);
  }

  @Override
  public void bindMessage(ChatMessage message) {
    messageText.setText(message.getText());
  }

  @Override
  protected void collapseContent(float progress) {
    retryView.setVisibility(View.GONE);
    cardView.setAlpha(progress);
    cardView.setOnClickListener(null);
  }

  @Override
  protected void showContent(float progress) {
    retryView.setVisibility(View.VISIBLE);
    cardView.setAlpha(progress);
    cardView.setOnClickListener(null);
  }

  @Override
  protected void bindData(ChatMessageData data) {
    // Does not call super, so data updates change the text without re-applying the data's state.
    messageText.setText(data.getText());
  }
}

/*
 * Shows a chat message whose card carries an arrow icon and, when tapped, reports the message and
 * a URI to an action listener. The URI comes from the data stream through bindData, while the
 * message is read from the content layout's tag, which the adapter sets before binding.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.pritelor.library.feature.bot.view.chat.theme.ActionMessageTheme;
import com.selbero.azimov.util.Util;

@Deprecated
class ActionChatMessageViewHolder extends ButtonChatMessageViewHolder {

  private ChatMessageAdapter.OnActionListener actionListener;

  private Uri actionUri;

  ActionChatMessageViewHolder(
      View contentView,
      ActionMessageTheme theme) {
    super(contentView, theme);
    // Keeps the existing left, top and bottom drawables; only the right slot (index 2) is replaced
    // with the arrow.
    Drawable[] drawables = messageText.getCompoundDrawables();

    int actionIconSize = Util.dipToPixels(24);

    Drawable actionDrawable = theme.getActionArrow();

    if (actionDrawable != null) {
      // setCompoundDrawables expects bounds to be set already, so the arrow is sized to a 24dp
      // square here.
      actionDrawable.setBounds(0, 0, actionIconSize, actionIconSize);
    }

    messageText.setCompoundDrawables(
        drawables[0],
        drawables[1],
        actionDrawable,
        drawables[3]
    );
  }

  @Override
  protected void bindData(ChatMessageData data) {
    super.bindData(data);
    if (data instanceof ActionMessageData) {
      // Only ActionMessageData supplies a URI; other data leaves the previous value in place.
      actionUri = ((ActionMessageData) data).getUri();
    }
  }

  @Override
  public void onClick(View v) {
    if (actionListener != null) {
      Object tag = contentLayout.getTag();
      if (tag instanceof ChatMessage) {
        // A tap is reported only when a listener, a ChatMessage tag and a URI are all present;
        // otherwise it is ignored.
        if (actionUri != null) {
          actionListener.onAction((ChatMessage) tag, actionUri);
        }
      }
    }
  }

  void setActionListener(ChatMessageAdapter.OnActionListener listener) {
    this.actionListener = listener;
  }
}

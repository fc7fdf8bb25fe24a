/*
 * Shows a text message with a horizontal list of compound items, driven by an item adapter from
 * the chat module. Binding a message clears the items. The list is filled when
 * CompoundChatMessageData arrives on the data stream, and any other data type clears it again.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.library.feature.bot.R;
import com.pritelor.library.feature.bot.view.chat.theme.TextMessageTheme;

class CompoundChatMessageViewHolder extends TextChatMessageViewHolder {

  private CompoundItemAdapter itemAdapter;

  CompoundChatMessageViewHolder(Activity activity, View contentView,
      ChatModule chatModule, TextMessageTheme theme) {
    super(contentView, theme);

    RecyclerView recyclerView = contentView.findViewById(R.id.rv_compound_items);

    itemAdapter = chatModule.createCompoundItemAdapter(activity);

    RecyclerView.LayoutManager lm = new LinearLayoutManager(contentView.getContext(),
        LinearLayoutManager.HORIZONTAL, false);

    // Lets the nested horizontal list prepare items ahead while the outer list scrolls.
    lm.setItemPrefetchEnabled(true);

    recyclerView.setLayoutManager(lm);

    recyclerView
        .setAdapter(itemAdapter);
  }

  @Override
  public void bindMessage(ChatMessage message) {
    super.bindMessage(message);

    itemAdapter.clear();
  }

  @Override
  protected void bindData(ChatMessageData data) {
    super.bindData(data);

    if (data instanceof CompoundChatMessageData) {
      itemAdapter.updateItems(((CompoundChatMessageData) data).getItems());
    } else {
      itemAdapter.clear(); // Unexpected scenario, clear everything
    }

  }
}

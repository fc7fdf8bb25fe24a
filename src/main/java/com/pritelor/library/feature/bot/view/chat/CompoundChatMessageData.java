/*
 * Chat message data carrying a list of compound items. A null list is replaced by an empty one, so
 * getItems never returns null.
 */
package com.pritelor.library.feature.bot.view.chat;

import java.util.ArrayList;
import java.util.List;

public class CompoundChatMessageData extends ChatMessageData {

  private List<CompoundItem> items = new ArrayList<>();

  public CompoundChatMessageData(String id, int viewType, List<CompoundItem> items) {
    super(id, viewType);
    if (items != null) {
      this.items = items;
    }
  }

  public List<CompoundItem> getItems() {
    return items;
  }
}

/*
 * Describes one chat row without setters: id, sender, avatar resource and optional image URI,
 * text, view type, state, and a Flowable of data updates that the view holder subscribes to when
 * bound. Identity is the id alone, and the adapter relies on it to find a message to update or
 * remove.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.net.Uri;

import io.reactivex.Flowable;

public class ChatMessage {

  private final String id;
  private final String senderName;
  private final Uri imageUri;
  private final int avatarResId;
  private final String text;
  private int viewType;
  private final int state;
  private final Flowable<ChatMessageData> data;

  public ChatMessage(String id,
      String senderName, Uri imageUri, int avatarResId, int viewType, String text,
      int state, Flowable<ChatMessageData> messageDataFlowable) {
    this.id = id;
    this.senderName = senderName;
    this.imageUri = imageUri;
    this.avatarResId = avatarResId;
    this.viewType = viewType;
    this.text = text;
    this.state = state;
    this.data = messageDataFlowable;
  }

  public String getId() {
    return id;
  }

  public Flowable<ChatMessageData> getData() {
    return data;
  }

  public int getState() {
    return state;
  }

  public Uri getImageUri() {
    return imageUri;
  }

  public String getSenderName() {
    return senderName;
  }

  @Override
  public boolean equals(Object obj) {
    // Two messages with the same id are equal even if their text or state differ; getId must not
    // be null.
    return obj == this || (obj != null && obj instanceof ChatMessage && this.getId()
        .equals(((ChatMessage) obj).getId()));
  }

  public int getAvatarResId() {
    return avatarResId;
  }

  public String getText() {
    return text;
  }

  public int getViewType() {
    return viewType;
  }
}

/*
 * Chat message data that also carries the URI an action message reports when tapped.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.net.Uri;

@Deprecated
public class ActionMessageData extends ChatMessageData {

  private final Uri uri;

  public ActionMessageData(String id, int viewType, Uri uri) {
    super(id, viewType);
    this.uri = uri;
  }

  public Uri getUri() {
    return uri;
  }
}

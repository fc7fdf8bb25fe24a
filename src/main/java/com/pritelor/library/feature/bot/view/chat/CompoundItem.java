/*
 * One entry of a compound message: a title, an optional subtitle and image, a count and an action
 * URI. equals and hashCode cover all five fields, so items compare by value.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.net.Uri;

public class CompoundItem {

  private final String title;
  private final String subtitle;
  private final Uri imageUri;
  private final Uri actionUri;
  private final int count;

  public CompoundItem(String title,
      String subtitle,
      Uri imageUri,
      int count,
      Uri actionUri) {
    this.title = title;
    this.subtitle = subtitle;
    this.imageUri = imageUri;
    this.actionUri = actionUri;
    this.count = count;
  }

  public Uri getActionUri() {
    return actionUri;
  }

  public Uri getImageUri() {
    return imageUri;
  }

  public int getCount() {
    return count;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    CompoundItem that = (CompoundItem) o;

    if (count != that.count) {
      return false;
    }
    // title and actionUri are compared directly and must not be null; subtitle and imageUri may be
    // null on either side.
    if (!title.equals(that.title)) {
      return false;
    }
    if (subtitle != null ? !subtitle.equals(that.subtitle) : that.subtitle != null) {
      return false;
    }
    if (imageUri != null ? !imageUri.equals(that.imageUri) : that.imageUri != null) {
      return false;
    }
    return actionUri.equals(that.actionUri);

  }

  @Override
  public int hashCode() {
    // Combines the same fields that equals uses with the multiplier 31, and a null subtitle or
    // image contributes 0, so equal items get equal hashes.
    int result = title.hashCode();
    result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
    result = 31 * result + (imageUri != null ? imageUri.hashCode() : 0);
    result = 31 * result + count;
    result = 31 * result + actionUri.hashCode();
    return result;
  }
}

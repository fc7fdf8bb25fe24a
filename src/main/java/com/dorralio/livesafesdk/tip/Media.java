/*
 * Describes one media file attached to a tip: its server id, tip id, local path, upload status,
 * type and local row id. Gson maps filePath to the "fileName" key. The Parcel constructor reads
 * the fields in the exact order writeToParcel writes them, so the two must change together.
 * isOnDevice and contentType are not parceled and come back at their defaults.
 */
package com.dorralio.livesafesdk.tip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorralio.livesafesdk.common.UploadStatus;

/**
 * The  Media object.
 *
 * Allowed values for the mediaType are MediaType.AUDIO, MediaType.VIDEO, and MediaType.PHOTO.
 *
 * The file path is serialized under the "fileName" key.
 */
public final class Media implements Parcelable {

  @SerializedName("mediaId")
  private int mediaId;

  private int tipId;

  @SerializedName("fileName")
  private String filePath;

  /**
   * Starts as QUEUED; only the five-argument constructor sets another status.
   */
  private UploadStatus status = UploadStatus.QUEUED;

  private MediaType mediaType;

  private boolean isOnDevice = false;

  private long rowId;

  private String contentType;

  public Media() {
  }

  public Media(int mediaId, int tipId, String filePath, MediaType mediaType, UploadStatus status) {
    this.mediaId = mediaId;
    this.tipId = tipId;
    this.filePath = filePath;
    this.status = status;
    this.mediaType = mediaType;
  }

  public Media(MediaType mediaType, String filePath){
    this.mediaType = mediaType;
    this.filePath = filePath;
  }

  /**
   * mediaType stays null here, and writeToParcel and getMediaTypeDesc both dereference it, so a
   * type must be set before either is used.
   */
  public Media(String filePath) {
    this.filePath = filePath;
  }

  /**
   * Used to create object from parcel
   */
  public Media(Parcel in) {
    mediaId = in.readInt();
    tipId = in.readInt();
    // Same order as writeToParcel: mediaId, tipId, status, type, path, row id.
    status = UploadStatus.from(in.readInt());
    mediaType = MediaType.from(in.readInt());
    filePath = in.readString();
    rowId = in.readLong();
  }

  public enum MediaType {
    AUDIO(1),
    PHOTO(2),
    VIDEO(3);

    private int value;

    MediaType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /**
     * Only 1 and 3 are matched explicitly; every other id maps to PHOTO, e.g. from(2) and from(7)
     * both return PHOTO.
     */
    public static MediaType from(int mediaTypeId) {
      MediaType mediaType;
      switch (mediaTypeId) {
        case 1:
          mediaType = AUDIO;
          break;
        case 3:
          mediaType = VIDEO;
          break;
        default:
          mediaType = PHOTO;
      }
      return mediaType;
    }
  }

  public String getContentType() {
    return contentType;
  }

  public String getFileName(){
    // Takes the text after the last slash, e.g. "/sdcard/a/b.jpg" gives "b.jpg"; a path with no
    // slash comes back whole because lastIndexOf returns -1.
    return filePath.substring(filePath.lastIndexOf("/") + 1);
  }

  public String getFilePath(){
    return filePath;
  }

  public int getMediaId() {
    return mediaId;
  }

  public MediaType getMediaType() {
    return mediaType;
  }

  public String getMediaTypeDesc(){
    String result;

    switch (this.mediaType) {
      case PHOTO:
        result = "Photo";
        break;
      case VIDEO:
        result = "Video";
        break;
      case AUDIO:
        result = "Audio";
        break;
      default:
        result = "Unknown";
    }

    return result;
  }

  public long getRowId() {
    return rowId;
  }

  public UploadStatus getStatus() {
    return status;
  }

  public int getTipId() {
    return tipId;
  }

  public boolean isOnDevice() {
    return this.isOnDevice;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public void setOnDevice(boolean isOnDevice) {
    this.isOnDevice = isOnDevice;
  }

  public void setRowId(long rowId) {
    this.rowId = rowId;
  }

  public void setTipId(int tipId) {
    this.tipId = tipId;
  }

  /**
   * Chooses by substring: "audio/mpeg" gives AUDIO, "video/mp4" gives VIDEO, anything else PHOTO.
   * contentType has no default, so it must be set first.
   */
  public void updateMediaType(){
    if (contentType.contains("audio")) {
      this.mediaType = MediaType.AUDIO;
    } else if (contentType.contains("video")) {
      this.mediaType = MediaType.VIDEO;
    } else {
      this.mediaType = MediaType.PHOTO;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mediaId);
    dest.writeInt(tipId);
    // status and mediaType travel as their int values and must be non-null here.
    dest.writeInt(status.getValue());
    dest.writeInt(mediaType.getValue());
    dest.writeString(filePath);
    dest.writeLong(rowId);
  }

  public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
    @Override
    public Media createFromParcel(Parcel in) {
      return new Media(in);
    }

    @Override
    public Media[] newArray(int size) {
      return new Media[size];
    }
  };

}

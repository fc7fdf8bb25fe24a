/*
 * Shows three counters for a tip's photos, videos and audio. Each counter's number lives only in
 * its text view: counts are read back from the text and the view is hidden at zero. On attach it
 * subscribes to the media table's upload-success stream and, for a tip with a positive id, loads
 * that tip's succeeded media; on detach it unsubscribes. A success event for the current tip
 * reloads the list, recounts it and passes it to the tip. The counters survive recreation only
 * through the save and restore methods, which the host must call.
 */
package com.dorralio.livesafesdk.tip;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.common.UploadStatus;
import com.dorralio.livesafesdk.view.custom.SVGTextView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public final class MediaIndicatorView extends LinearLayout {

  private SVGTextView pictureIndicator;

  private SVGTextView videoIndicator;

  private SVGTextView audioIndicator;

  private Subscription onTipUploadSuccessSubscription;

  private Tip tip;

  private List<Media> mediaList;

  public MediaIndicatorView(Context context) {
    super(context);
    init(null);
  }

  public MediaIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public MediaIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  /**
   * Empty text counts as 0; any other text must be an integer, as written by updateView or
   * restored from saved text.
   */
  private int getCurrentCount(TextView view) {
    String currentText = view.getText().toString();
    return TextUtils.isEmpty(currentText) ? 0 : Integer.parseInt(currentText);
  }

  private void init(AttributeSet attrs) {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.ls_media_indicator, this, true);
    setOrientation(LinearLayout.HORIZONTAL);
    pictureIndicator = (SVGTextView) findViewById(R.id.pictureIndicator);
    videoIndicator = (SVGTextView) findViewById(R.id.videoIndicator);
    audioIndicator = (SVGTextView) findViewById(R.id.audioIndicator);
    mediaList = new ArrayList<>();
  }

  private void unsubscribe() {
    if (onTipUploadSuccessSubscription != null && !onTipUploadSuccessSubscription.isUnsubscribed()) {
      onTipUploadSuccessSubscription.unsubscribe();
    }
  }

  /**
   * Hidden at zero; otherwise shown with the count as text, e.g. 2 becomes "2".
   */
  private void updateView(TextView view, int count) {
    if (count == 0) {
      view.setVisibility(GONE);
    } else {
      view.setVisibility(VISIBLE);
      view.setText(Integer.toString(count));
    }
  }

  /**
   * Adds to the number already shown: with text "2", addAudio(1) shows "3".
   */
  void addAudio(int count) {
    updateView(audioIndicator, getCurrentCount(audioIndicator) + count);
  }

  void addPhotos(int count) {
    updateView(pictureIndicator, getCurrentCount(pictureIndicator) + count);
  }

  void addVideos(int count) {
    updateView(videoIndicator, getCurrentCount(videoIndicator) + count);
  }

  public List<Media> getMedia() {
    return mediaList;
  }

  /**
   * Sums the counter texts rather than mediaList, so it reflects what is displayed.
   */
  public boolean hasMedia() {
    return getCurrentCount(audioIndicator) + getCurrentCount(pictureIndicator) + getCurrentCount(
        videoIndicator) > 0;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    registerObservableOnMedia();

    // A tip id of 0 or below skips the table lookup, leaving the counters as they are.
    if (tip != null && tip.getId() > 0) {
      updateAll(MediaTable.init(getContext()).getByTipIdAndStatus(tip.getId(), UploadStatus.SUCCEEDED));
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    unsubscribe();
  }

  void onRestoreInstanceState(Bundle bundle) {
    if (bundle != null) {
      pictureIndicator.setText(bundle.getString("picture"));
      videoIndicator.setText(bundle.getString("ls_video"));
      audioIndicator.setText(bundle.getString("ls_audio"));

      // Adding zero rereads each restored text and sets its visibility to match, because setText
      // alone does not change whether a view is shown.
      addPhotos(0);
      addVideos(0);
      addAudio(0);
    }
  }

  /**
   * Keys must match those read in onRestoreInstanceState.
   */
  void onSaveInstanceState(Bundle bundle) {
    bundle.putString("picture", pictureIndicator.getText().toString());
    bundle.putString("ls_video", videoIndicator.getText().toString());
    bundle.putString("ls_audio", audioIndicator.getText().toString());
  }

  /**
   * Subscribed on attach and released on detach. setTip must be called first, because each
   * success event reads tip. A success for this tip reloads its succeeded media and hands the list
   * to the tip.
   */
  void registerObservableOnMedia() {
    MediaTable.init(getContext());
    onTipUploadSuccessSubscription = MediaTable.getInstance()
        .getUploadSuccessObservable()
        .subscribe(new Action1<Media>() {
          @Override
          public void call(Media media) {
            if (media.getTipId() == tip.getId()) {
              MediaIndicatorView.this.mediaList.clear();
              // The list is cleared and refilled in place, then that same object goes to updateAll
              // and to the tip, so the view and the tip share one list.
              MediaIndicatorView.this.mediaList.addAll(
                  MediaTable.getInstance().getByTipIdAndStatus(tip.getId(), UploadStatus.SUCCEEDED));
              updateAll(MediaIndicatorView.this.mediaList);
              tip.setMedia(MediaIndicatorView.this.mediaList);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            throwable.printStackTrace();
          }
        });
  }

  public void setTip(Tip tip) {
    this.tip = tip;
  }

  /**
   * Keeps the given list itself, not a copy. An empty list leaves the counters untouched.
   * Otherwise each counter is reset to "0" and hidden, then raised by one per media of its type;
   * e.g. two photos and one video show "2" and "1", with audio hidden.
   */
  public void updateAll(List<Media> mediaList) {
    this.mediaList = mediaList;

    if (!mediaList.isEmpty()) {
      audioIndicator.setText("0");
      videoIndicator.setText("0");
      pictureIndicator.setText("0");
      audioIndicator.setVisibility(GONE);
      videoIndicator.setVisibility(GONE);
      pictureIndicator.setVisibility(GONE);

      for (Media media : mediaList) {
        switch (media.getMediaType()) {
          case AUDIO:
            addAudio(1);
            break;
          case VIDEO:
            addVideos(1);
            break;
          case PHOTO:
            addPhotos(1);
            break;
        }
      }
    }

  }

}

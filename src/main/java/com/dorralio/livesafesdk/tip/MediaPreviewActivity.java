/*
 * Shows a tip's media in a three-column grid. A tap opens an item in an outside viewer, and when
 * enabled a long press deletes it. The list arrives as Gson JSON in the intent, and entries
 * without a file path are swapped for the stored entry from the media table before the adapter is
 * built. After a delete, the activity returns RESULT_OK with the remaining media that have a path,
 * as a parcel list under the same key; otherwise the result stays RESULT_CANCELED.
 */
package com.dorralio.livesafesdk.tip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.common.ThemedActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class MediaPreviewActivity extends ThemedActivity implements MediaPreviewAdapter.MediaItemClickedDelegate {

  /**
   * One key serves three uses: a JSON string in the launch intent, and a parcel list in the result
   * and in the saved state.
   */
  public static final String FILES_EXTRA = "filesExtra";

  public static final String DELETE_EXTRA = "deleteExtra";

  private ArrayList<Media> mediaList;

  private boolean deleteEnabled = true;

  private RecyclerView rvMedia;

  private MediaPreviewAdapter mediaPreviewAdapter;

  /**
   * The list travels as JSON, so fields cross as Gson names them, e.g. filePath under "fileName".
   */
  public static Intent createIntent(Context context, List<Media> mediaList, boolean enableDelete) {
    Intent intent = new Intent(context, MediaPreviewActivity.class);
    intent.putExtra(FILES_EXTRA, new Gson().toJson(mediaList));
    intent.putExtra(DELETE_EXTRA, enableDelete);
    return intent;
  }

  private void initRecyclerView() {
    mediaPreviewAdapter = new MediaPreviewAdapter(this, this, mediaList);

    // Three columns; header positions span all three, and other items take one.
    final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        return mediaPreviewAdapter.isPositionHeader(position) ? layoutManager.getSpanCount() : 1;
      }
    });

    rvMedia.setLayoutManager(layoutManager);
    rvMedia.setAdapter(mediaPreviewAdapter);
  }

  private void initView() {
    setContentView(R.layout.ls_activity_media_preview);
    rvMedia = (RecyclerView) findViewById(R.id.rvMedia);

    Type listType = new TypeToken<List<Media>>() {}.getType();
    mediaList = (new Gson()).fromJson(getIntent().getStringExtra(FILES_EXTRA), listType);
    // A missing extra disables delete, overriding the field's initial true.
    deleteEnabled = getIntent().getBooleanExtra(DELETE_EXTRA, false);

    // Replace media without a file path by the entry stored in the media table
    final MediaTable mediaTbl = MediaTable.init(this);

    // Iterates a copy, because doOnNext removes from and adds to mediaList while the stream runs.
    Observable.from(new ArrayList<>(mediaList))
        .filter(new Func1<Media, Boolean>() {
          @Override
          public Boolean call(Media media) {
            return TextUtils.isEmpty(media.getFilePath());
          }
        })
        .doOnNext(new Action1<Media>() {
          @Override
          public void call(Media media) {
            mediaList.remove(media);
            // The stored entry is appended, so each replaced item moves to the end of the list.
            mediaList.add(mediaTbl.getByMediaId(media.getMediaId()));
          }
        })
        .doOnCompleted(new Action0() {
          @Override
          public void call() {
            initRecyclerView();
          }
        })
        .doOnError(new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            initRecyclerView();
          }
        })
        .subscribe(new Action1<Media>() {
          @Override
          public void call(Media media) {
            // Ignore onNext
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            throwable.printStackTrace();
          }
        });
  }

  @Override
  public void mediaItemClicked(Media media) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    File file = new File(media.getFilePath());
    // Each type gets its MIME wildcard. The content URI comes from a FileProvider with authority
    // package name plus ".provider", which must match a provider declared for the app.
    switch (media.getMediaType()) {
      case VIDEO:
        intent.setDataAndType(
            FileProvider.getUriForFile(MediaPreviewActivity.this, getApplicationContext().getPackageName() + ".provider",
                file), "video/*");
        break;
      case AUDIO:
        intent.setDataAndType(
            FileProvider.getUriForFile(MediaPreviewActivity.this, getApplicationContext().getPackageName() + ".provider",
                file), "audio/*");
        break;
      case PHOTO:
        intent.setDataAndType(
            FileProvider.getUriForFile(MediaPreviewActivity.this, getApplicationContext().getPackageName() + ".provider",
                file), "image/*");
        break;
    }

    // Lets the chosen app read the content URI without needing its own file access.
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    startActivity(Intent.createChooser(intent, null));
  }

  @Override
  public void mediaItemLongClicked(final Media media) {
    if (deleteEnabled) {

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(
          String.format("%s %s?", getString(R.string.activity_media_preview_delete), media.getMediaTypeDesc()))
          .setCancelable(true)
          .setPositiveButton(getString(R.string.activity_media_preview_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              // The file on disk is removed before its entry leaves the list.
              File file = new File(media.getFilePath());
              file.delete();
              mediaList.remove(media);

              // Create a copy without the media that have no file path
              ArrayList<Media> newMediaList = (ArrayList<Media>) mediaList.clone();
              Iterator<Media> iterator = newMediaList.iterator();
              while (iterator.hasNext()) {
                Media mediaItem = iterator.next();
                if (mediaItem.getFilePath() == null) {
                  iterator.remove();
                }
              }

              // Redraws the grid after the list has changed.
              mediaPreviewAdapter.notifyDataSetChanged();
              // The launch intent is reused as the result; the parcel list replaces its JSON
              // string under the same key.
              Intent resultIntent = getIntent();
              resultIntent.putParcelableArrayListExtra(FILES_EXTRA, newMediaList);
              // Each delete sets the result again, so the caller receives the list from the last
              // delete.
              setResult(RESULT_OK, resultIntent);
            }
          })
          .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
            }
          });
      AlertDialog alert = builder.create();
      alert.show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
    customize();
    // Set after initView, so the result is CANCELED unless a later delete sets OK.
    setResult(RESULT_CANCELED);
  }

  @Override
  public void customize() {

  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Runs after onCreate has loaded the intent list, so the saved list, including any deletes,
    // takes its place.
    if (savedInstanceState != null) {
      mediaList.clear();
      mediaList.addAll(savedInstanceState.<Media>getParcelableArrayList(FILES_EXTRA));
      mediaPreviewAdapter.notifyDataSetChanged();
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Saved as parcels, so only the fields Media writes to a parcel survive recreation;
    // contentType and isOnDevice reset.
    outState.putParcelableArrayList(FILES_EXTRA, mediaList);
    super.onSaveInstanceState(outState);
  }
}

/*
 * Shows a list of Media in a RecyclerView grid, grouped by media type, with a title row in front
 * of each type group. The constructor and setData sort the list in place and call insertHeaders,
 * which adds a Media with a null file path in front of each group. isPositionHeader and
 * getItemViewType then treat any entry with an empty or null path as a header. For an item whose
 * file is not on disk, onBindViewHolder shows a loading indicator, downloads the file through
 * TipWebService into the cache directory, and fills the row once the file is written.
 * populateItemView picks the thumbnail by type and sends clicks and long clicks to the delegate.
 */
package com.dorralio.livesafesdk.tip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import rx.functions.Action1;

/**
 * Adapter that shows media items grouped under a header per media type
 */
final class MediaPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder to choose
     * between the header layout and the grid item layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * The list passed in by the caller is kept, sorted and has headers inserted in place, so the
     * caller's list holds the header entries too; positions in it are adapter positions.
     */
    private ArrayList<Media> mediaList;
    private Context mContext;
    private MediaItemClickedDelegate delegate;
    /**
     * Set once per type by insertHeaders and cleared by setData, so each type gets at most one
     * header per data set.
     */
    private boolean picAdded = false;
    private boolean vidAdded = false;
    private boolean audioAdded = false;

    /**
     * Holds the single title view that onBindViewHolder fills with the type description of a
     * header entry.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Holds the thumbnail and its progress bar; populateItemView shows exactly one of the two,
     * depending on whether the media is on the device.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        ProgressBar loadingIndicator;

        public ItemViewHolder(View itemView) {
            super(itemView);
            loadingIndicator = (ProgressBar) itemView.findViewById(R.id.image_loading_unique);
            ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
        }
    }

    /**
     * Both callbacks receive the Media found at the row's bound position when the thumbnail is
     * clicked or long-pressed.
     */
    public interface MediaItemClickedDelegate {

        public void mediaItemClicked(Media media);

        public void mediaItemLongClicked(Media media);
    }

    /**
     * Compares by the enum's natural order, so all entries of one type end up next to each other,
     * which insertHeaders needs so that one header heads the whole group.
     */
    public class MediaTypeSort implements Comparator<Media> {
        @Override
        public int compare(Media lhs, Media rhs) {
            return lhs.getMediaType().compareTo(rhs.getMediaType());
        }
    }

    /**
     * Sorting must come before insertHeaders: a header goes in front of the first entry of each
     * type, and only heads every entry of that type once the group is contiguous. The three flags
     * start false, so each type present gets its header.
     */
    public MediaPreviewAdapter(Context context, MediaItemClickedDelegate delegate, ArrayList<Media> mediaList) {
        this.mContext = context;
        this.delegate = delegate;
        this.mediaList = mediaList;

        Collections.sort(this.mediaList, new MediaTypeSort());
        insertHeaders(mediaList);
    }

    /**
     * getItemViewType only yields TYPE_HEADER or TYPE_ITEM, so one of the two inflation branches
     * runs for each row.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ls_view_media_header, parent, false);
            return new HeaderViewHolder(itemView);
        } else if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ls_view_media_grid_item, parent, false);
            return new ItemViewHolder(itemView);
        }
        return null;
    }

    /**
     * The decision is made from the data itself, so a real item with an empty path would also be
     * drawn as a header.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    /**
     * Sorts the new list in place and inserts a header in front of each type group.
     */
    void setData(ArrayList<Media> mediaList) {
        this.mediaList = mediaList;
        Collections.sort(this.mediaList, new MediaTypeSort());
        picAdded = false;
        vidAdded = false;
        audioAdded = false;
        insertHeaders(this.mediaList);
    }

    /**
     * Walks the list once. On the first entry of a type, previous() steps back over it, add()
     * inserts the header in front of it, and next() moves past the entry again so it is not
     * handled twice. For example, [P1, P2, V1] becomes [P-header, P1, P2, V-header, V1]. A flag
     * that is already true stops a second header, and a type outside the three cases gets no
     * header.
     */
    void insertHeaders(ArrayList<Media> mediaList) {
        ListIterator<Media> iterator = mediaList.listIterator();
        while (iterator.hasNext()) {
            Media media = iterator.next();
            switch (media.getMediaType()) {
                case PHOTO:
                    if (!picAdded) {
                        picAdded = true;
                        iterator.previous();
                        iterator.add(new Media(Media.MediaType.PHOTO, null));
                        iterator.next();
                    }
                    break;
                case VIDEO:
                    if (!vidAdded) {
                        vidAdded = true;
                        iterator.previous();
                        iterator.add(new Media(Media.MediaType.VIDEO, null));
                        iterator.next();
                    }
                    break;
                case AUDIO:
                    if (!audioAdded) {
                        audioAdded = true;
                        iterator.previous();
                        iterator.add(new Media(Media.MediaType.AUDIO, null));
                        iterator.next();
                    }
                    break;
            }
        }
    }

    /**
     * Header entries are built with a null path, which TextUtils.isEmpty treats the same as an
     * empty string.
     */
    public boolean isPositionHeader(int position) {
        return TextUtils.isEmpty(mediaList.get(position).getFilePath());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Media media = mediaList.get(position);
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            vh.tvTitle.setText(media.getMediaTypeDesc());
        } else if (holder instanceof ItemViewHolder) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // A missing path or a file no longer on disk marks the media as off-device, so the
            // first populateItemView call shows only the loading indicator while the download
            // runs.
            if (TextUtils.isEmpty(media.getFilePath()) || !new File(media.getFilePath()).exists()) {
                media.setOnDevice(false);
                populateItemView(viewHolder, position, media);
                TipWebService tipWebService = new TipWebService(mContext);
                tipWebService.downloadMedia(media).subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        // The file is named after the current time in milliseconds plus an
                        // extension derived from the content type, such as "<millis>.jpg", in the
                        // app's cache directory.
                        File destinationFile = new File(mContext.getCacheDir(), String.format("%d.%s", System.currentTimeMillis(), FileUtils.getFileExtFromMimeType(media.getContentType())));
                        // The path is stored on the Media before writing, so later binds of this
                        // row look for the cache file instead of downloading again.
                        media.setFilePath(destinationFile.getPath());
                        BufferedSink sink = null;
                        try {
                            sink = Okio.buffer(Okio.sink(destinationFile));
                            sink.writeAll(responseBody.source());
                            // Closing flushes the buffered bytes before the media is marked as
                            // on-device; the finally block closes again in case the write threw
                            // first.
                            sink.close();
                            media.setOnDevice(true);
                            // The holder may have been recycled for another row during the
                            // download, so it is only refilled when it still sits at the position
                            // it was bound for.
                            if (viewHolder.getAdapterPosition() == position) {
                                populateItemView(viewHolder, position, media);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A partly written file is removed so that a later bind does not find
                            // it and treat it as on-device.
                            destinationFile.delete();
                        } finally {
                            if (sink != null) {
                                try {
                                    sink.close();
                                } catch (IOException ignored) {
                                }
                            }
                            // The response body is released whether the write succeeded or failed.
                            responseBody.close();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
            } else {
                media.setOnDevice(true);
                populateItemView(viewHolder, position, media);
            }
        }
    }

    /**
     * Fills a grid item for one media entry: a fixed icon for audio, a micro thumbnail for video,
     * and a Glide-loaded, cropped image for photos. Click handlers are only attached once the
     * media is on the device.
     */
    private void populateItemView(ItemViewHolder holder, final int position, Media media) {
        if (media.isOnDevice()) {
            holder.loadingIndicator.setVisibility(View.GONE);
            holder.ivImage.setVisibility(View.VISIBLE);
            switch (media.getMediaType()) {
                case AUDIO:
                    holder.ivImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ls_audio_added));
                    break;
                case VIDEO:
                    // createVideoThumbnail returns null when the frame cannot be decoded, in which
                    // case the generic video icon is used.
                    Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(media.getFilePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                    if (videoThumbnail == null) {
                        holder.ivImage.setImageResource(R.drawable.ls_video_added);
                    } else {
                        holder.ivImage.setImageBitmap(videoThumbnail);
                    }
                    break;
                case PHOTO:
                    int imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.pic_preview_size);
                    // Loads a square image of pic_preview_size pixels, center-cropped, without
                    // using Glide's memory cache. Both listener methods return false, so Glide
                    // still updates the ImageView as usual on success or failure.
                    Glide.with(mContext).load(new File(media.getFilePath())).apply(new RequestOptions().override(imageSize, imageSize).skipMemoryCache(true).centerCrop()).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(holder.ivImage);
                    break;
            }
            // The listeners read mediaList at the position captured during binding, at the moment
            // of the click.
            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.mediaItemClicked(mediaList.get(position));
                }
            });
            holder.ivImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    delegate.mediaItemLongClicked(mediaList.get(position));
                    return true;
                }
            });
        } else {
            // Off-device media shows only the spinner; no click listeners are set in this branch.
            holder.loadingIndicator.setVisibility(View.VISIBLE);
            holder.ivImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the inserted header entries, since they live in the same list.
        return mediaList.size();
    }
}

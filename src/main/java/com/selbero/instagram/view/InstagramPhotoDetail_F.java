/*
 * A single page of the gallery pager. It reads its GalleryPhoto from the argument Bundle and fills
 * the caption, author and like labels. It loads the full-size image into an ImageView each time it
 * starts and clears it again when stopped.
 */
package com.selbero.instagram.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.instagram.model.GalleryPhoto;

/**
 *
 * Shows the given instagram photo with its details
 *
 */
public class InstagramPhotoDetail_F extends Azimov_F {


    public static final String EXTRA_PHOTO = "InstagramPhotoDetail_F.EXTRA_PHOTO";
    private GalleryPhoto photo;
    private ImageView imageView;
    private Bitmap bitmap;

    @Override
    protected void onInitState(Bundle savedInstanceState) {
        photo = (GalleryPhoto) getArguments().getSerializable(EXTRA_PHOTO);
        final View view = getView();
        // Labels and imageView are set only when the view exists. If it does not, imageView stays
        // null even though onStart uses it.
        if (view != null) {
            ViewUtil.setTextOrHide(((TextView) view.findViewById(R.id.description)), photo.getDescription());

            String author = photo.getAuthor();
            // A null or empty author becomes an empty string for setTextOrHide; an author "x"
            // becomes "Photo by x".
            author = TextUtils.isEmpty(author) ? "" : "Photo by " + author;
            ViewUtil.setTextOrHide(((TextView) view.findViewById(R.id.author)), author);

            // With zero or negative likes the likes label is left as the layout defines it; 12
            // likes gives "12 likes".
            if (photo.getLikes() > 0) {
                String likes = photo.getLikes() + " likes";
                ViewUtil.setTextOrHide(((TextView) view.findViewById(R.id.likes)), likes);
            }

            imageView = (ImageView) view.findViewById(R.id.fullImage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.instagram_fragment_gallery_photo_detail, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This relies on onInitState having already set photo and imageView. The image loads with
        // fading turned off.
        ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.create(imageView, photo.getFullUrl());
        populateImageView.setNoFade(true);
        populateImageView.load();
    }

    @Override
    public void onStop() {
        Log.verbose("gallery.photodetail", "onStop()");
        // The image is dropped on stop so a page that is no longer started does not keep showing
        // it; onStart loads it again.
        imageView.setImageBitmap(null);
        if (bitmap != null) {
            bitmap = null;
        }
        super.onStop();
    }
}

/*
 * Preview screen that shows the configured hashtag as a title above a grid of thumbnails.
 * onInitState wires grid taps and calls loadPhotos. loadPhotos asks InstagramGalleryConnect for
 * photos, then on the UI thread shows any message in a snackbar and replaces the grid adapter.
 * Tapping a thumbnail navigates to "/instagram" with the gallery-thumbnails flag and the tapped
 * position. The gallery pager uses these to show the same list opened at that photo. The menu
 * offers Load More, which reruns loadPhotos, and, unless the config hides it, a button that opens
 * Instagram or its store page.
 */
package com.selbero.instagram.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.API;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.util.alert.IAlertBuilder;
import com.selbero.instagram.connect.InstagramConnect;
import com.selbero.instagram.connect.InstagramGalleryConnect;
import com.selbero.instagram.model.GalleryPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * preview of instagram feed posts in a grid
 *
 */
public class InstagramPreview_Fragment extends Azimov_F {


    /**
     * Assigned in onViewCreated and used by onInitState and by the load callbacks.
     */
    private GridView gridView;

    /**
     * The grid index becomes the pager's selected tab, so both screens must index the same list.
     * Both read InstagramGalleryConnect's photos.
     */
    private void openPhoto(int position) {
        //open instagram page
        Nav nav = new Nav("/instagram");
        nav.setGalleryThumbnails(true);
        nav.setSelectedTab(position);
        ReplaceInfoUtil.handleNav(nav);

    }

    /**
     * This is called on first init and on every Load More tap; each successful callback replaces
     * the grid adapter with a new one.
     */
    public void loadPhotos() {

        InstagramGalleryConnect.getInstance(
                getAppContext()
        ).loadPhotos(getActivity(), new InstagramConnect.PhotosLoadListener() {
            @Override
            public void onPhotosLoaded(final ArrayList<GalleryPhoto> photos, final String message) {

                // The callback can arrive after the fragment is detached. With no activity there
                // is nowhere to post UI work, so the result is dropped.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Snackbar and grid changes are posted to the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A non-empty message is shown even when photos arrived, and only while
                        // the fragment still has a view.
                        if (!TextUtils.isEmpty(message)) {
                            View view = getView();
                            if (view != null) {
                                IActionableAlertBuilder alertBuilder = AlertUtil.newSnackbarBuilder(view);
                                alertBuilder.setText(message);
                                alertBuilder.setDuration(IAlertBuilder.Duration.SHORT);
                                alertBuilder.show();
                            }
                        }

                        // A null list leaves the current grid untouched. Any non-null list, even
                        // an empty one, replaces the adapter.
                        if (photos != null) {
                            gridView.setAdapter(new GalleryPreviewPhotoAdapter(activity, photos));
                        }
                    }
                });

            }

            @Override
            public void onErrorMessage(final String message) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View view = getView();
                        if (view != null) {

                            // The connect's own message is preferred; a null or empty one falls
                            // back to the generic load-failure string.
                            if (!TextUtils.isEmpty(message)) {
                                IActionableAlertBuilder alertBuilder = AlertUtil.newSnackbarBuilder(view);
                                alertBuilder.setText(message);
                                alertBuilder.setDuration(IAlertBuilder.Duration.SHORT);
                                alertBuilder.show();
                            } else {
                                IActionableAlertBuilder alertBuilder = AlertUtil.newSnackbarBuilder(view);
                                alertBuilder.setText(R.string.instagram_load_failure);
                                alertBuilder.setDuration(IAlertBuilder.Duration.SHORT);
                                alertBuilder.show();
                            }
                        }
                    }
                });
            }

            // This callback gives no feedback on screen.
            @Override
            public void onError() {
            }


        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this onCreateOptionsMenu is never called and the buttons never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


        //add load more button
        Drawable iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.instagram_refresh);
        //tint the icon with the actionbar foreground color
        Theme.applyTint(this.getAppContext(), iconDrawable, R.color.actionbar_icon);

        MenuItem postItem = menu.add("Load More");
        postItem.setIcon(iconDrawable);
        postItem
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // This event is tagged with getNav(), whereas the gallery pager tags its
                        // event with its tag field.
                        trackEvent(new GenericAnalyticEvent(getNav(), "Load More", ""));
                        // Loads the photos again into this fragment's grid.
                        loadPhotos();
                        return true;
                    }
                });
        // MenuItem.SHOW_AS_ACTION_ALWAYS keeps the button in the action bar.
        MenuItemCompat.setShowAsAction(postItem, MenuItem.SHOW_AS_ACTION_ALWAYS);


        // This is the same post-button logic as the gallery pager, with a PICTURE_POST game action
        // recorded before leaving the app.
        if (!CONFIG.instagramHideCameraButton()) {
            //add submit photo button
            iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.instagram_upload);
            //tint the icon with the actionbar foreground color
            Theme.applyTint(this.getAppContext(), iconDrawable, R.color.actionbar_icon);

            postItem = menu.add("Post Image");
            postItem.setIcon(iconDrawable);
            postItem
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            trackEvent(new GenericAnalyticEvent(getNav(), "Post Photo", ""));
                            GameApi.getInstance().trackAction(GameActionType.PICTURE_POST);
                            // Opens the installed Instagram app if there is one, otherwise its
                            // store listing.
                            if (InstagramGalleryConnect.isInstagramInstalled(getAppContext())) {
                                InstagramGalleryConnect.launchInstagram(getActivity());
                            } else {
                                InstagramGalleryConnect.openInstagramStore(getAppContext());
                            }
                            return true;
                        }
                    });
            MenuItemCompat.setShowAsAction(postItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.instagram_fragment_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //use the row list header text color for the title
        Theme.GetColor themeColor = Theme.GetColor.of(getActivity());
        // The theme color is used with row_list_header_textColor as the default. If no color
        // resolves, the title keeps its layout color.
        themeColor.setDefaultRes(R.color.row_list_header_textColor);
        Integer color = themeColor.asInteger();
        if (color != null) {
            ((TextView) view.findViewById(R.id.instagram_preview_hash_title)).setTextColor(color);
        }

        ((TextView) view.findViewById(R.id.instagram_preview_hash_title)).setText(String.format("#%s", API.getInstagramHashtag()));

        // onInitState dereferences gridView, so it relies on this assignment having already run.
        gridView = (GridView) view.findViewById(R.id.instagram_preview_gridview);

    }

    @Override
    protected void onInitState(Bundle savedInstanceState) {
        // Only the position is passed on; openPhoto turns it into the pager's starting page.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openPhoto(position);
            }
        });


        // This is the initial load; the Load More button repeats it.
        loadPhotos();
    }

    /**
     * Grid adapter over a copy of the loaded list. Each cell shows a progress view until its
     * thumbnail finishes loading.
     */
    private class GalleryPreviewPhotoAdapter extends BaseAdapter {

        private ArrayList<GalleryPhoto> photos;
        private LayoutInflater inflater;
        private Activity activity;

        public GalleryPreviewPhotoAdapter(Activity activity, List<GalleryPhoto> photos) {
            // Copying keeps the grid's contents fixed even if the caller's list changes later.
            this.photos = new ArrayList<GalleryPhoto>(photos);
            this.activity = activity;
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.photos == null ? 0 : this.photos.size();
        }

        @Override
        public Object getItem(int position) {
            return this.photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as the item id. Ids change on reload, but the click handler uses
            // only the position.
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // A recycled row is reused when one is given; a new row is inflated only when none is.
            if (row == null) {
                row = inflater.inflate(R.layout.gallery_preview_thumb, parent, false);
            }

            GalleryPhoto photo = (GalleryPhoto) getItem(position);
            final ImageView image = ((ImageView) row.findViewById(R.id.thumbImage));
            final View progress = row.findViewById(R.id.progress);


            String imageUrl = photo.getThumbUrl();
            // Recycled rows are reset as well, so the spinner shows and the old image is hidden
            // until this row's load completes.
            progress.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);


            ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.create(image, imageUrl);
            populateImageView.setOnCompleteListener(new OnFinishListener() {
                @Override
                public void onFinish(Boolean val) {
                    progress.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }
            });

            populateImageView.load();

            return row;
        }
    }

}

/*
 * Full-screen photo browser built on a ViewPager with one InstagramPhotoDetail_F page per
 * GalleryPhoto. On view creation it reads the current Nav to decide which connect's already-loaded
 * photo list to show and which page to open first. It then starts a background thread that
 * prefetches each uncached full-size image into FileCache while online. Unless the config hides
 * it, the options menu adds a button that opens the Instagram app, or its store page when the app
 * is missing.
 */
package com.selbero.instagram.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.instagram.connect.InstagramGalleryConnect;
import com.selbero.instagram.connect.InstagramThumbnailsConnect;
import com.selbero.instagram.model.GalleryPhoto;

import java.util.ArrayList;

/**
 *
 * Instagram feed viewer in pager form, with each page being an instance of {@link InstagramPhotoDetail_F}
 *
 */
public class InstagramGallery_Fragment extends Azimov_F {


    private ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the post button never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // When the config hides the camera button, nothing is added here beyond what the
        // superclass adds.
        if (!CONFIG.instagramHideCameraButton()) {
            //add submit photo button
            Drawable iconDrawable = getResources().getDrawable(R.drawable.instagram_upload);
            //tint the icon with the actionbar foreground color
            Theme.applyTint(this.getAppContext(), iconDrawable, R.color.actionbar_icon);

            MenuItem postItem = menu.add("Post Image");
            postItem.setIcon(iconDrawable);
            postItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    trackEvent(new GenericAnalyticEvent(tag, "Post Image", ""));
                    if (InstagramGalleryConnect.isInstagramInstalled(getAppContext())) {
                        InstagramGalleryConnect.launchInstagram(getActivity());
                    } else {
                        InstagramGalleryConnect.openInstagramStore(getAppContext());
                    }
                    return true;
                }
            });

            // MenuItem.SHOW_AS_ACTION_ALWAYS keeps the button in the action bar rather than the
            // overflow menu.
            MenuItemCompat.setShowAsAction(postItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.instagram_fragment_gallery_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get the cached photos from the connect
        Nav nav = this.getNavigation();
        pager = (ViewPager) view.findViewById(R.id.gallery_pager);

        final ArrayList<GalleryPhoto> photos;
        // The preview grid's openPhoto sets this flag, so photos opened from the grid come from
        // InstagramGalleryConnect's list, the same list the grid indexed. Otherwise the photos
        // come from InstagramThumbnailsConnect, built with the shared serial executor.
        if (nav.isGalleryThumbnails()) {
            photos = InstagramGalleryConnect.getInstance(getAppContext()).getPhotos();
        } else {
            photos = InstagramThumbnailsConnect.getInstance(getAppContext(), ThreadManager.serialManager().getExecutorService()).getPhotos();
        }
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        GalleryPhotoPagerAdapter adapter = new GalleryPhotoPagerAdapter(getChildFragmentManager(), photos);
        pager.setAdapter(adapter);

        // select the current photo
        int selectedTab = nav.getSelectedTab();
        // A negative tab is clamped to 0, so -1 opens the first photo.
        selectedTab = selectedTab < 0 ? 0 : selectedTab;
        pager.setCurrentItem(selectedTab);


        // cache each full-size photo in the background
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                getAppContext();
                // Prefetching is skipped entirely when offline; each page still loads its own
                // image in onStart.
                if (NetworkUtil.isOnline()) {
                    for (GalleryPhoto photo : photos) {
                        // URLs already in FileCache are skipped. The fetch passes no listener,
                        // because it is started only to fill the cache and nothing here reads its
                        // result.
                        if (!FileCache.getInstance().isCached(photo.getFullUrl())) {
                            FileCache.getInstance().getFileAsync(photo.getFullUrl(), null);
                        }
                    }
                }

            }
        });

        // The loop runs off the main thread. The thread is not kept, so it runs to the end even if
        // the fragment goes away.
        thread.start();


    }

    /**
     * The state pager adapter creates a detail fragment per position on demand and may destroy
     * off-screen ones. This keeps memory bounded for a long feed.
     */
    public static class GalleryPhotoPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<GalleryPhoto> photos;

        public GalleryPhotoPagerAdapter(FragmentManager fm, ArrayList<GalleryPhoto> photos) {
            super(fm);
            this.photos = photos;
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager instead of an exception.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new InstagramPhotoDetail_F();
            Bundle bundle = new Bundle();
            // InstagramPhotoDetail_F reads the photo back from this key in onInitState.
            bundle.putSerializable(InstagramPhotoDetail_F.EXTRA_PHOTO, photos.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

    }


}

package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.AdOld;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.AdGallery;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.ArrayList;

/**
 * Fragments that hosts the ads banners PLUS a merge adapter so that sub-classes
 * don't have to worry about creating just their row adapters
 */
public abstract class ListWithAdBanners_F extends AzimovList_F {

    private FrameLayout adContainer;

    private EmptyView emptyView;

    /**
     * A merge adapter that can be extended
     */
    @Nullable
    protected MergeAdapter mergeAdapter;

    /**
     * The header spacer view
     */
    private View headerSpacer;

    /**
     * Add the view to the activity
     */
    private void setupAdBanners() {

        final ArrayList<IBanner> banners = AdOld.getBannersForPage(getAppContext(),
                this);

        // With no banners nothing below runs: adGallery stays null, no spacer header or scroll
        // listener is added, and onStart, onStop and updateHeaderHeight skip it. The flip duration
        // is converted from seconds to milliseconds, e.g. 5 s becomes 5000.
        if (banners.size() > 0) {
            // make it gallery to scroll through more than one
            adGallery = new AdGallery(this, banners, (int) (CONFIG.whatsonBannerDurationSec() * 1000), new AdGallery
                    .LoadListener
                    () {
                @Override
                public void onLoaded(View gallery) {
                    // the ad gallery is loaded, so update the header height
                    updateHeaderHeight();
                }
            });

            // Only one spacer is added per list view. onDestroyView nulls it, so a recreated view
            // gets a new header instead of reusing one that belongs to the old list.
            if (headerSpacer == null) {
                // create a spacer view so we don't overlap the list with the ad gallery
                headerSpacer = new View(getActivity());

                // This runs from setupContent before the adapter is set. Older Android versions
                // reject addHeaderView after setAdapter.
                getListView().addHeaderView(headerSpacer);
            }

            // make sure to listen for layout changes to update the height
            adGallery.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                // Only width or height changes trigger an update. A move with the same size keeps
                // the spacer height as it is.
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int
                        bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    // update only if changed
                    if (right - left != oldRight - oldLeft ||
                            bottom - top != oldBottom - oldTop) {
                        // something changed in the size of the layout
                        updateHeaderHeight();
                    }
                }

            });

            adGallery.setVisibility(View.VISIBLE);

            // add the ad to the frame layout
            adContainer.addView(adGallery);
            adContainer.setVisibility(View.VISIBLE);

            // Loaded once and reused for every hide. Only the show animation is loaded fresh on
            // each scroll up.
            final Animation outAnimation = AnimationUtils.loadAnimation
                    (getAppContext(), R.anim.ad_slide_out_top);

            // attach listener for animation to set invisible
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE keeps the container's layout space, so hiding the banner does not
                    // resize the gallery or the spacer.
                    adContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // attach list listener to hide and show the header based on the scroll of the activity
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

                // keep track of whether the header banner is visible
                boolean bannerVisible = true;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // Direction comes from the first visible row index, not pixels. Moving from
                    // row 3 to row 2 shows the banner, 2 to 3 hides it, and scrolling within one
                    // row does nothing. lastScrollY starts at 0.
                    if (firstVisibleItem - lastScrollY < 0) {
                        // scrolling up
                        if (!bannerVisible) {

                            final Animation inAnim = AnimationUtils.loadAnimation
                                    (getAppContext(), R.anim.ad_slide_in_top);

                            // The out animation left the container INVISIBLE, so it must be made
                            // visible again here.
                            adContainer.startAnimation(inAnim);
                            adContainer.setVisibility(View.VISIBLE);

                            // start the auto-flipping
                            adGallery.startAutoFlip();

                            // now visible
                            bannerVisible = true;
                        }

                    } else if (firstVisibleItem - lastScrollY > 0) {
                        // scrolling down
                        if (bannerVisible) {

                            // now hidden
                            bannerVisible = false;
                            // The container only becomes INVISIBLE when this animation ends, in
                            // the listener above.
                            adContainer.startAnimation(outAnimation);

                            // stop the auto-flipping of ads
                            adGallery.pauseAutoFlip();
                        }
                    }

                    lastScrollY = firstVisibleItem;
                }
            });


        }
    }

    /**
     * Keep track of the last scroll position
     */
    private double lastScrollY;


    /**
     * The ad gallery view that manages the flipping between ads
     */
    private AdGallery adGallery;

    @Override
    protected void setupContent() {
        mergeAdapter = new MergeAdapter();
        // setupAdBanners must run before setAdapter so the spacer header is already in place.
        // mergeAdapter is created first so subclasses can fill it.
        setupAdBanners();
        getListView().setAdapter(mergeAdapter);
    }

    /**
     * Defaults to no button. Overriding this to true makes configureEmptyView add a button using
     * createLoginClickListener and getLoginButtonText.
     */
    protected boolean isLoginButtonShown() {
        return false;
    }

    protected View.OnClickListener createLoginClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // login the user
                AttendeeApi.getInstance().activate(getActivity(), (AttendeeApi.OnAttendeeActivatedListener) null);
            }
        };
    }

    protected String getLoginButtonText() {
        return getString(R.string.login);
    }

    public void setEmptyStateShown(boolean shown) {
        setListShown(shown);
    }

    public Drawable createMegaphoneDrawable() {
        Theme.DrawableBuilder drawableBuilder = Theme.DrawableBuilder.of(getAppContext());
        drawableBuilder.setDefaultRes(R.drawable.megaphone);
        return drawableBuilder.build();
    }

    /**
     * The flag means the data has rows. true hides the empty view; false shows it in state 0.
     * Nothing happens before onViewCreated has found the view.
     */
    protected void setEmptyViewVisible(boolean visible) {
        // toggle the empty view

        if (emptyView != null) {
            if (visible) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setState(0);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Get the empty view
     *
     * @return a {@link com.selbero.azimov.view.emptyview.EmptyView} or
     * null if not set yet
     */
    @Nullable
    public EmptyView getEmptyView() {
        return emptyView;
    }

    /**
     * Show the empty view in its default state
     */
    protected void hideEmptyView() {
        // Passing false shows the empty view, in state 0.
        setEmptyViewVisible(false);
    }

    /**
     * Update the header height so the list aligns under it properly
     */
    protected void updateHeaderHeight() {
        // ensure we've got everything
        if (adGallery == null) {
            // adGallery is null when the page had no banners.
            return;
        }

        // post to the ad gallery to read its height later
        adGallery.post(new Runnable() {
            @Override
            public void run() {
                // The view may have been destroyed between post and run, and onDestroyView nulls
                // the spacer.
                if (null == headerSpacer) {
                    return;
                }

                // This runs after posting, so the gallery has been laid out and reports its real
                // height.
                final int height = adGallery.getHeight();
                // A height of 0 before layout is skipped, so the spacer keeps its last height
                // instead of collapsing.
                if (height > 0) {
                    // avoid invalid heights
                    headerSpacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView
                            .LayoutParams.MATCH_PARENT, height));
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_list_with_ad_banners, container, false);
    }

    @Override
    public void onDestroyView() {
        // clear the adapter
        getListView().setAdapter(null);
        super.onDestroyView();
        // Cleared after super so the next setupAdBanners adds a fresh header to the new list view.
        headerSpacer = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto-flip follows the visible lifecycle: it starts on start and pauses on stop. This is
        // skipped when there are no banners.
        if (adGallery != null) {
            adGallery.startAutoFlip();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adGallery != null) {
            adGallery.pauseAutoFlip();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views must be found before configureEmptyView, which uses emptyView. setListShown
        // also needs listView.
        adContainer = (FrameLayout) view.findViewById(R.id.banner_ad);
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        listView = view.findViewById(android.R.id.list);
        configureEmptyView(view);
    }

    /**
     * The list view
     */
    private View listView;

    @Override
    public void setListShown(boolean listShown) {
        // Before onViewCreated this is a no-op.
        if (emptyView == null || listView == null) {
            return;
        }
        if (!listShown) {
            // show the empty view
            listView.setVisibility(View.GONE);
            // The empty view uses state 1 here, while setEmptyViewVisible uses state 0.
            emptyView.setState(1);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    protected void configureEmptyView(View view) {
        if (emptyView != null) {
            // The empty view starts hidden; it is shown only through setListShown or
            // setEmptyViewVisible.
            emptyView.setVisibility(View.GONE);

            EmptyView.Builder emptyBuilder = EmptyView.Builder.of(emptyView);
            emptyBuilder.setTitle(getTbaTitle());
            emptyBuilder.setSubtitle(getTbaSubtitle());
            emptyBuilder.setIcon(createMegaphoneDrawable());
            if (isLoginButtonShown()) {
                emptyBuilder.setButton(createLoginClickListener(),
                        getLoginButtonText());
            }
            emptyBuilder.build();
        }
    }

    /**
     * Get the TBA Subtitle
     */
    public String getTbaSubtitle() {
        return getString(R.string.tba_subtitle);
    }

    /**
     * Get the tba title
     */
    public String getTbaTitle() {
        return getString(R.string.tba_title);
    }

    /**
     * Update the empty state
     *
     * @param cursorLoader The cursor loader that loaded the data
     * @param data         The data
     */
    public void updateEmptyStateForCursor(Loader<Cursor> cursorLoader, Cursor data) {
        // A null cursor counts as empty, so the empty view is shown.
        final boolean showing = data != null && data.getCount() > 0;
        setEmptyViewVisible(showing);
    }

}

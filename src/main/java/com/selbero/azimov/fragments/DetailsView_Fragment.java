/*
 * Shows one data object's details as a collapsible header above a view pager of section tabs, and
 * lets the attendee change their profile picture. onViewCreated loads the sections on a serial
 * background thread, then back on the main thread builds the header and registers a pre-draw
 * listener. That listener measures the header height, builds the pager and restores the header
 * position, so pager page offsets and the header's translation both rely on headerHeight being
 * measured first. Scroll events from the first tab arrive over the event bus and slide and fade
 * the header; moving to any other tab collapses it. Gallery picks and camera shots return through
 * onActivityResult, are decoded off the main thread, shown in the header with a blurred
 * background, and then uploaded.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.detail.DetailScreenComponent;
import com.pritelor.util.KeyboardListener;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.controllers.MediaPlayerControllerImpl;
import com.selbero.azimov.controllers.ShareControllerImpl;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.analytics.DetailsScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.DetailsController;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsTabController;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.interfaces.ShareController;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.DetailsTabControllerImpl;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.OnDetailListScrollEvent;
import com.selbero.azimov.otto.RefreshDetailSections;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.otto.RefreshPagerTitles;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.AlphaForegroundColorSpan;
import com.selbero.azimov.view.AzimovScrollView;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The fragment present details. This fragment uses a module to determine which
 * sections to show
 */
public class DetailsView_Fragment extends AzimovFragmentImpl implements DetailsView {

    /**
     * Static field to mark that sections on details should be reloaded when resumed
     */
    public static boolean pendingSectionRefresh = false;

    /**
     * Header container that is moved with translationY as the first tab scrolls; its measured
     * height becomes headerHeight.
     */
    private View headerView;
    /**
     * This header shall contain any details specific header view.
     */
    private ViewGroup headerContent;
    /**
     * Receives the blurred bitmap built by createBlurRunnable.
     */
    private ImageView headerBackground;
    /**
     * Zero until the pre-draw listener measures the header; the translation limit and the pager
     * page offsets are derived from it.
     */
    private int headerHeight;
    private View tabsMarginView;
    /**
     * Hidden in setupDetailsView whenever shouldShowHeader is false.
     */
    private View actionBarPaddingView;
    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private PagerAdapter pagerAdapter;

    private ShareController shareController;
    private DetailsController detailsController;
    /**
     * Created in onViewCreated and nulled in onDestroy; it owns the tab views and the section list
     * that DetailsPager reads.
     */
    private DetailsTabController tabController;
	private AtomicBoolean sectionsLoaded = new AtomicBoolean();
    /**
     * Carries work from the serial loading thread back to the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected DetailScreenComponent detailComponent;
    /**
     * Holds the root view of this fragment
     */
    private View rootView;
    /**
     * Measures the header and sets up the pager before the first draw
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * Rebuilt on every onResume and released in onPause, so at most one is active while the
     * fragment is resumed.
     */
    private KeyboardListener keyboardListener;
    /**
     * Mask marking if keyboard is seen.
     */
    private boolean keyboardShown;

    /**
     * Each helper's requestPermissionsWithMessage call passes a request code that
     * onRequestPermissionsResult answers (8 for camera; 6 and 7 for storage).
     */
    private DangerousPermissionHelper cameraPermission = new DangerousPermissionHelper(Manifest.permission.CAMERA);
    private DangerousPermissionHelper storagePermission = new DangerousPermissionHelper(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * Location of profile picture
     */
    private String profilePicturePath;
    /**
     * Written on the serial thread in onActivityResult and read by uploadProfilePicture on that
     * same thread.
     */
    private Bitmap pendingBitmap;
    /**
     * Camera output file. Its path is saved under "state_temp_image_path" so it survives
     * recreation, and it is deleted only after a successful upload.
     */
    private File tempImageFile;

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.SLAVE;
    }

    @Override
    public BottomBarView getBottomBar() {
        return BottomBarUtil.findBottomBar(getView(), R.id.bbv_bottom_bar);
    }

    /**
     * Returns null when the view has not been created yet or has already been destroyed.
     */
    @Override
    public IBinder getWindowToken() {
        View view = getView();
        return view == null ? null : view.getWindowToken();
    }

    /**
     * Logs only when both a nav and a context exist. It is called from onResume, so every resume
     * logs one screen view.
     */
    protected void logScreenView() {
        if (getNav() != null && getContext() != null)
            ScreenViewUtil.trackDetailScreenView(new DetailsScreenView(getNav(), new WeakReference<>(getActivity())));
    }

    /**
     * Resets the header scroll position.
     */
    private void resetScrollPosition() {
        final View view = tabController.getTabView(0);
        if (view instanceof AzimovScrollView) {
            final AzimovScrollView scroll = (AzimovScrollView) view;
            // Scrolls the first tab to the offset that matches a fully collapsed header. Example:
            // with a limit of -496 the tab scrolls to y = 496.
            scroll.scrollTo(scroll.getScrollX(), -getHeaderTranslationLimit());
        }
    }

    /**
     * Gets the limit of the header translation
     *
     * @return the translation limit
     */
    private int getHeaderTranslationLimit() {
        int toolBar = 0, tabStrip = 0;
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            toolBar = actionBar.getHeight();
        // Toolbar height only counts when the header is shown
        toolBar = !shouldShowHeader() ? 0 : toolBar;
        // Add tabstrip height, if visible
        tabStrip = this.tabStrip.isShown() ? Util.dipToPixels(48) : 0;

        // How far up the header may move while the toolbar and tab strip stay visible. Example:
        // header 900px, toolbar 168px with the header shown, and a strip where 48dp equals 144px
        // gives -900 + 168 + 144 = -588. If the strip is hidden, its term drops out and the limit
        // becomes -732.
        return -headerHeight + toolBar + tabStrip;

    }

    @Override
    public CharSequence getTitle() {
        // Falls back to the data object's name only when the superclass gives no title.
        CharSequence title = super.getTitle();
        final Nav nav = getNav();
        if (title == null && nav != null) {
            final DataObject dO = nav.getDataObject();
            title = dO == null ? null : dO.name();
        }
        return title;
    }

    /**
     * Creates a pager adapter
     *
     * @return the adapter
     */
    private PagerAdapter createPagerAdapter() {
        return new DetailsPager(this);
    }

    /**
     * Sets the details background.
     */
    private void setDetailsBackground() {
        // Posted rather than run inline, so it always runs after the current main-thread message.
        // It builds the drawable from the application context, so the queued work does not hold
        // the Activity.
        mainHandler.post(() -> {
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(Controller.getAppContext());
            builder.setDefaultRes(R.color.details_bg);
            Reflect.setBackground(rootView, builder.build());
        });
    }

    /**
     * Initializes the details view components
     */
    private void setupDetailsView() {
        // Runs from a posted runnable after the asynchronous load, by which time the view may
        // already be destroyed.
        if (getView() == null)
            return;

        // The tab margin view is hidden whenever tabController.getCurrentTab() is below 2.
        if (tabController.getCurrentTab() < 2)
            tabsMarginView.setVisibility(View.GONE);

        if (!shouldShowHeader())
            actionBarPaddingView.setVisibility(View.GONE);

        final View headerView = this.headerView;
        // header
        Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(getActivity());
        builder.setDefaultRes(R.color.details_header_bg);
        headerView.setBackground(builder.build());

        // header sections
        final DetailsSection hS = detailsController.getHeader();
        if (hS != null) {
            // A non-null file here means a camera shot was restored in onCreate. It is decoded on
            // the serial thread and shown in the header together with its blur.
            if (tempImageFile != null) {
                ThreadManager.serialManager().execute(() -> {
                    Bitmap b = ImageUtil.loadBitmap(tempImageFile);
                    this.setHeaderBitmap(b);
                    this.applyBlurBackground(tempImageFile.getPath(), b);
                });
            }
            // add view
            final View hV = hS.createView(headerContent);
            // Inserts at index 1, so headerContent must already hold at least one child or
            // ViewGroup.addView throws.
            headerContent.addView(hV, 1);
            loadHeaderBlur(hS);
            // lifecycle
            if (hS instanceof LifeCycleObserver) {
                final LifeCycleObserver observer = (LifeCycleObserver) hS;
                // Resumed once by hand before registration, so the section is resumed even if the
                // fragment's own onResume has already run.
                observer.onResume();
                addLifeCycleObserver(observer);
            }

        }

        // listener
        headerView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Configures the media player
     */
    private void setupMediaPlayer() {
        addLifeCycleObserver(new MediaPlayerControllerImpl(getView(), getActivity()));
    }

    /**
     * Setups the sharing controller
     */
    private void setupShareController() {
        // Needs detailsController, so it must run after the controller is created in
        // onViewCreated. setHasOptionsMenu makes onCreateOptionsMenu run so the share items get
        // added.
        shareController = new ShareControllerImpl(detailsController.getDataObject());
        setHasOptionsMenu(true);
    }

    /**
     * Configures the view pager and its tabs
     */
    private synchronized void setupPager() {
        Theme.GetDimension dimension = Theme.GetDimension.of(getAppContext());
        dimension.setDefaultRes(R.integer.sliding_tab_event_textUppercase);
        // Text is upper-cased only when the themed integer resolves to exactly 1.
        tabStrip.setAllCaps(dimension.resolveInteger() == 1);
        pagerAdapter = createPagerAdapter();
        // Set adapter
        pager.setAdapter(pagerAdapter);

        // no need for a tabstrip with fewer than two pages
        if (pagerAdapter.getCount() < 2) {
            // A hidden strip also drops out of getHeaderTranslationLimit, because isShown becomes
            // false.
            tabStrip.setVisibility(View.GONE);
        } else {
            // set pager tab strip style
            PagerStripUtil.applyStyle(tabStrip, "details_");
            // set view pager and view pager listeners
            tabStrip.setViewPager(pager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // No op
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // No op
                }

                @Override
                public void onPageSelected(int position) {
                    // Leaving the first page collapses the header. Returning to it re-expands the
                    // header only when the first tab cannot scroll; otherwise scroll events
                    // restore the header.
                    if (position > 0)
                        hideHeader();
                    else showHeader();
                    tabController.selectTab(position);
                }
            });
        }
        tabStrip.setShouldExpand(true);
        final Nav nav = getNav();
        int startTab = 0;
        final String navTab = nav == null ? null : nav.getTab();
        // A nav tab is honoured only when it is non-empty and all digits; getTabIndex then maps it
        // to a pager index.
        if (!TextUtils.isEmpty(navTab) && TextUtils.isDigitsOnly(navTab)) {
            startTab = tabController.getTabIndex(navTab);
        }

        // ViewPager reports a selection only when the item actually changes. A start tab above 0
        // therefore reaches selectTab through the page-change listener, while tab 0 has to be
        // selected directly.
        if (startTab > 0)
            pager.setCurrentItem(startTab);
        else tabController.selectTab(0);
    }

    /**
     * Checks if the version of the module we have uses the new config options for
     * showing a header.
     *
     * @return true if the config options should affects the header
     */
    private boolean shouldShowHeader() {
        // False when the fragment is detached, on the slave side, or when the transparent action
        // bar is disabled in config.
        return getActivity() != null && !this.isSlaveSide() && CONFIG.detailsTransparentActionBarEnabled();
    }

    /**
     * Opens the camera to take a profile picture.
     */
    private void takePhoto() {
        final ImageUtil.OpenCameraResult result = ImageUtil.openCameraIntent(requireContext(), getString(R.string.cache_profile));
        // If either the intent or the target file is missing, the camera is not opened and the
        // helper's error message is shown instead.
        if (result.intent == null || result.file == null) {
            AlertUtil.newToastBuilder().setText(result.errorMessage).show();
        } else {
            // Kept so the 13242 result branch can decode the shot and onSaveInstanceState can
            // preserve its path.
            tempImageFile = result.file;
            this.startActivityForResult(result.intent, 13242);
        }
    }

    /**
     * Reloads the sections by remaking the sections view, without recreating the fragment.
     */
    private synchronized void reloadSections() {
        // Runs on the calling thread. The header blur is requested first, then the data is
        // reloaded, and the tabs receive the new section list.
        loadHeaderBlur(detailsController.getHeader());

        // Release sections to pick up new session state, and reapply section views
        detailsController.loadData();
        tabController.setSections(detailsController.getSections());
    }

    /**
     * Shows the header, if scroll not available.
     */
    private void showHeader() {
        final View tabView0 = tabController.getTabView(0);

        // Show header, if 0th page is not scrollable. If scrollable, the scroll listener will do this for us.
        if (tabView0 instanceof AzimovScrollView) {
            final AzimovScrollView tab = (AzimovScrollView) tabView0;
            // Animates only when the header has been moved up (translationY below 0).
            if (!tab.isScrollable() && headerView.getTranslationY() < 0) {
                headerView.animate().translationY(0).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
                headerContent.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
                // The action bar title is hidden while the full header is visible.
                setTitleAlpha(0);
            }
        }
    }

    /**
     * Applies the hidden header state if the pager is not on the first tab. This is done just after the pager has been
     * created, and is a direct application of the current visual state.
     */
    private void restoreHeaderState() {
        // If pager, and state != 0, we are on a non-details tab
        if (pager != null && pager.getCurrentItem() > 0) {
            // Applied instantly rather than animated, because the pager has just been created on a
            // tab other than the first.
            headerView.setTranslationY(getHeaderTranslationLimit());
            headerContent.setAlpha(0.0f);
            resetScrollPosition();
            setTitleAlpha(1);
        }
    }

    /**
     * Hides the header
     */
    private void hideHeader() {
        // The same 300 ms collapse that restoreHeaderState applies without animation.
        headerView.animate().translationY(getHeaderTranslationLimit()).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
        headerContent.animate().alpha(0).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
        // The first tab is scrolled to match the collapsed header, so returning to it does not
        // jump.
        resetScrollPosition();
        setTitleAlpha(1);
    }

    private void uploadProfilePicture() {
        // Does nothing when decoding failed. Otherwise the new picture is shown locally before the
        // upload result is known.
        if (pendingBitmap != null) {
            this.setHeaderBitmap(pendingBitmap);
            this.applyBlurBackground(profilePicturePath, pendingBitmap);
            AttendeeApi.getInstance().uploadProfileImage(profilePicturePath, success -> {
                // Detach fragment due to async action? Don't try to do anything
                if (getActivity() != null) {
                    if (success != null && success) {
                        // The temporary camera file is removed only after a successful upload; on
                        // failure it is kept.
                        if (tempImageFile != null) {
                            tempImageFile.delete();
                            tempImageFile = null;
                        }
                    } else {
                        // The callback thread is not assumed to be the main thread, so the failure
                        // dialog is posted there.
                        Util.runOnMainThread(() ->
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(R.string.attendee_saving_failed)
                                        .setNeutralButton(R.string.close, (dialog, which) -> dialog.dismiss())
                                        .create()
                                        .show()
                        );
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 63 carries an action choice in resultCode. Each branch either starts a
        // gallery pick, starts a camera shot, links a social network picture, or resets the
        // picture to the default.
        if (requestCode == 63) {
            if (resultCode == 24525) {
                if (storagePermission.arePermissionsGranted())
                    ImageUtil.pickImage(this, 1223);
                else
                    storagePermission.requestPermissionsWithMessage(R.string.error_message_gallery_storage, this, 7);
                // Launch camera
            } else if (resultCode == 644) {
                // Without camera permission, both camera (8) and storage (6) permissions are
                // requested. Only the camera answer leads on to takePhoto.
                if (cameraPermission.arePermissionsGranted())
                    takePhoto();
                else {
                    cameraPermission.requestPermissionsWithMessage(R.string.error_message_camera_take_photo, this, 8);
                    storagePermission.requestPermissionsWithMessage(R.string.error_message_camera_storage, this, 6);
                }
            } else if (resultCode == 9453) {
                if (data != null) {
                    final String networkStr = data.getType();
                    if (networkStr != null) {
                        try {
                            // The intent's type holds the network name, upper-cased with Locale.US
                            // to match an enum constant. An unknown name throws
                            // IllegalArgumentException, which is only logged, so no spinner is
                            // shown.
                            SocialNetwork network = SocialNetwork.valueOf(networkStr.toUpperCase(Locale.US));
                            DialogFragment spinner = DialogController.showBlankProgressDialog();
                            AttendeeApi.getInstance().linkSocialProfileImage(getActivity(), network, result -> {
                                if (result != null && result) {
                                    AlertUtil.newToastBuilder().setText(R.string.change_photo_import_success).show();
                                }
                                // The spinner is dismissed whether linking succeeded or not; only
                                // success shows a toast.
                                if (spinner != null)
                                    spinner.dismiss();
                            });
                        } catch (IllegalArgumentException e) {
                            Log.verbose("DetailsView_Fragment", "onActivityResult: " + e.getMessage());
                        }
                    }
                }
            } else if (resultCode == 734) {
                if (NetworkUtil.isOnline()) {
                    // The placeholder is applied before the request completes. On success, both
                    // stored external picture URLs are overwritten with empty strings.
                    final HeaderSectionImpl header = detailsController.getHeader();
                    if (header != null)
                        header.updatePlaceholder();
                    AttendeeApi.getInstance().syncWithDefaultProfile(success -> {
                        boolean result = success != null && success;
                        if (result) {
                            Preference prefs = Sync.getExternalPrefs();
                            prefs.putString("external_user_picture_url", "");
                            prefs.putString("external_user_picture_big_url", "");
                        }

                        Util.runOnMainThread(() -> {
                            if (result) {
                                AlertUtil.newToastBuilder().setText(R.string.change_photo_remove_success).show();
                            }
                        });
                    });
                } else
                    AlertUtil.newToastBuilder().setText(R.string.error_no_internet).show();
            }
        }

        // Load image in thread
        ThreadManager.serialManager()
                .execute(() -> {

                    // Runs on the serial thread for every activity result. Only a gallery pick
                    // (1223 with data) or a camera shot (13242 with RESULT_OK) does any work, and
                    // both end in uploadProfilePicture on this same thread.
                    File f;
                    if (requestCode == 1223 && data != null) {
                        Uri selectedImage = data.getData();
                        profilePicturePath = ImageUtil.getGalleryPath(selectedImage);
                        if (profilePicturePath != null) {
                            f = new File(profilePicturePath);
                            pendingBitmap = ImageUtil.loadBitmap(f);
                        } else {
                            // When the gallery gives no file path, the image is decoded from its
                            // URI and, if storage permission is held, written to a file to obtain
                            // an upload path. Without that permission the denial is reported
                            // instead.
                            pendingBitmap = ImageUtil.loadBitmapFromUri(selectedImage);
                            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                storagePermission.handleResult(new int[]{PackageManager.PERMISSION_DENIED}, getActivity());
                            } else {
                                profilePicturePath = ImageUtil.saveBitmapToFile(pendingBitmap);
                            }
                        }


                        // File successfully loaded. Save and set it.
                        if (pendingBitmap != null) {
                            // The analytics event is sent only when decoding produced a bitmap.
                            trackEvent(new GenericAnalyticEvent(getNav(), "Picked PSN Post Image", "from library"));
                        }

                        uploadProfilePicture();
                    } else if (requestCode == 13242 && resultCode == Activity.RESULT_OK) {
                        if (tempImageFile != null) {
                            try {
                                pendingBitmap = ImageUtil.loadBitmap(tempImageFile);

                                // Only portrait shots are cropped. Example: a 3000x4000 bitmap
                                // becomes a rounded square, while a 4000x3000 or square one is
                                // used as is.
                                if (pendingBitmap != null && pendingBitmap.getHeight() > pendingBitmap.getWidth()) {
                                    pendingBitmap = ImageUtil.cropToRoundedSquare(pendingBitmap);
                                }
                                profilePicturePath = tempImageFile.getPath();
                                uploadProfilePicture();
                            } catch (IllegalArgumentException e) {
                                Log.verbose("DetailsView_Fragment", e.getMessage());
                            }
                        }
                    }
                });
    }

    @Subscribe
    public void onAttendeeProfileUpdate(AttendeeApi.OnAttendeeProfileUpdated event) {

        final Nav nav = getNav();

        // Reloads only when the shown nav's serial equals the signed-in attendee id. Bus events
        // arrive only between onResume and onPause.
        if (nav != null && nav.getSerialInt() == AttendeeApi.getInstance().getAttendeeId()) {
            reloadSections();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            String tempPath = savedInstanceState.getString("state_temp_image_path");
            if (Util.isNotEmpty(tempPath)) {
                // A saved camera path is restored only if the file still exists on disk.
                tempImageFile = new File(tempPath);
                if (!tempImageFile.exists())
                    tempImageFile = null;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // shareController and detailsController are null until onViewCreated.
        // invalidateOptionsMenu, called after loading, runs this method again with them set.
        super.onCreateOptionsMenu(menu, inflater);


        // add to menu
        if (shareController != null)
            shareController.createShareMenu(menu, inflater);

        // Add any menu items specific to a certain details section.
        if (detailsController != null) {
            detailsController.setupMenu(menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_details, container, false);
    }

    @Override
    public void onDestroyView() {
        // Removes the pre-draw listener in case the first draw never happened: from the header's
        // observer and from the window's, which holds it once the header was in the window.
        if (headerView != null && headerView.getViewTreeObserver() != null) {
            headerView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        super.onDestroyView();
    }

    /**
     * Releases and nulls the controllers. The background load and setHeaderBitmap check
     * detailsController for null, so late callbacks become no-ops or a RefreshDetailSections post.
     */
    @Override
    public void onDestroy() {
        if (detailsController != null)
            detailsController.release();

        if (tabController != null)
            tabController.clearTabs();

        detailsController = null;
        tabController = null;
        shareController = null;
        pagerAdapter = null;
        keyboardListener = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, which pairs with the registration in onResume.
        BusProvider.unregister(this);
        super.onPause();
        if (keyboardListener != null) {
            keyboardListener.release();
        }
    }

    @Subscribe
    public void onRefreshPagerTitles(RefreshPagerTitles event) {
        // The strip is refreshed only once the pager has an adapter, that is after the first
        // pre-draw pass.
        if (tabStrip != null && pager != null && pager.getAdapter() != null) {
            tabStrip.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 8 (camera) takes the photo and code 7 (storage) opens the gallery picker. Code 6
        // (storage, asked alongside the camera) only reports a denial and starts nothing.
        if (requestCode == 8) {
            if (cameraPermission.allGranted(grantResults))
                takePhoto();
            else
                cameraPermission.handleResult(grantResults, getActivity());
        } else if (requestCode == 7) {
            if (storagePermission.allGranted(grantResults))
                ImageUtil.pickImage(this, 1223);
            else storagePermission.handleResult(grantResults, getActivity());
        } else if (requestCode == 6) {
            if (!storagePermission.allGranted(grantResults))
                storagePermission.handleResult(grantResults, getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        BusProvider.register(this);
        // The flag is static and shared by all instances, so the first instance to resume consumes
        // it and clears it.
        if (pendingSectionRefresh) {
            reloadSections();
            pendingSectionRefresh = false;
        }
        View view = getView();
        if (view != null) {
            setupKeyboardListener(view);
        }
        logScreenView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (tempImageFile != null) {
            // Only a pending camera file is saved; onCreate restores it if the file still exists.
            outState.putString("state_temp_image_path", tempImageFile.getPath());
        }
    }

    @Subscribe
    public void onScrollChanged(OnDetailListScrollEvent event) {
        // Only for the details tab
        if (pager.getCurrentItem() == 0 && !keyboardShown) {
            final int limit = getHeaderTranslationLimit();
            // reverse when scroll is positive
            final int clampedScroll = MathUtil.clamp(-event.getPosition(), limit, 0);
            headerView.setTranslationY(clampedScroll);

            // fading out the header when scrolling to top
            float scrollPercentage = MathUtil.clamp(headerView.getTranslationY() / limit, 0.0F, 1.0F);

            headerContent.setAlpha(1 - scrollPercentage);
            // The title fades in only over the last fifth of the collapse. Example: percentage 0.9
            // gives 5 * 0.9 - 4 = 0.5.
            setTitleAlpha(MathUtil.clamp(5 * scrollPercentage - 4, 0.0F, 1.0F));

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (shouldShowHeader())
            getDualPanelActivity().showMaster();

        // Paired with detach in onStop. It relies on setupShareController having run synchronously
        // in onViewCreated.
        shareController.attach(getActivity());

    }

    @Override
    public void onStop() {
        shareController.detach();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The screen component supplies the details controller that decides the header and
        // sections.
        detailComponent = Product.getInstance().getScreenComponent(DetailScreenComponent.class);

        // get views
        rootView = view.findViewById(R.id.rl_details_view);
        headerView = view.findViewById(R.id.detail_header);
        headerContent = view.findViewById(R.id.detail_header_content);
        headerBackground = headerView.findViewById(R.id.detail_header_background);
        tabsMarginView = view.findViewById(R.id.detail_tabs_margin_view);
        actionBarPaddingView = view.findViewById(R.id.detail_header_action_bar_padding);
        tabStrip = view.findViewById(R.id.detail_tabs);
        pager = view.findViewById(R.id.detail_pager_sections);

        // controller for tabs and related views
        detailsController = detailComponent.createController(this);
        tabController = new DetailsTabControllerImpl();

        // Create pre draw listener for header view
        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Measure header
                headerHeight = headerView.getHeight();
                // Set up pager
                setupPager();
                // Set position
                restoreHeaderState();

                headerView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        };

        // lets do all this workload on an async thread
        ThreadManager.serialManager().execute(() -> {
            // make sure we have what we need
            if (getActivity() == null || Database.getDatabase() == null
                    || detailsController == null) {
                return;
            }
            // load sections
            detailsController.refresh();
            // Runs on the serial thread. A missing activity, database or controller returns early,
            // and then neither header nor pager is ever built.
            tabController.selectTabByName(detailsController.getTitle());
            tabController.setSections(detailsController.getSections());

            // back on ui thread to present views
            mainHandler.post(() -> {
                // just bail out if activity is gone
                if (getActivity() == null) {
                    // The activity may be gone by the time this posted work runs.
                    return;
                }

                // setup details view
                setupDetailsView();
                sectionsLoaded.set(true);
                // set background
                setDetailsBackground();

                // in case this view is added after menu creation.
                getActivity().invalidateOptionsMenu();
            });
        });
        // Done synchronously, without waiting for the asynchronous load, so onStart always finds a
        // share controller.
        setupShareController();
        setupMediaPlayer();
        // The title starts hidden because the header starts fully expanded.
        setTitleAlpha(0.0f);
    }

    @Subscribe
    public void refreshSections(RefreshDetailSections event) {
        // Also reached through setHeaderBitmap, which posts this event when its controller is
        // gone.
        reloadSections();
    }

    /**
     * Generates an URL to be used for the blurred background.
     *
     * @param isLarge If the large picture should be used
     * @return URL of blur picture.
     */
    private String getBlurPictureUrl(boolean isLarge) {
        // Reads whichever picture URL the header section asks for.
        DataObject object = detailsController.getDataObject();
        if (isLarge) {
            return object.getPictureBigUrl();
        } else {
            return object.getPictureUrl();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        getBottomBar().setVisibility(View.VISIBLE);
    }

	private void setupKeyboardListener(View view) {
        // The title becomes fully visible when the keyboard appears. keyboardShown then freezes
        // header scrolling in onScrollChanged.
        final KeyboardListener.SoftKeyboardToggleListener actionToPerform = visible -> {
            if(visible && ! keyboardShown) {
                setTitleAlpha(1.0F);
            }
            keyboardShown = visible;
        };
        if(view.getViewTreeObserver() != null) {
            this.keyboardListener = new KeyboardListener(view, requireActivity(), actionToPerform);
        }
    }

    @Override
    public WeakReference<Fragment> getFragmentRef() {
        // A new weak reference is returned on each call.
        return new WeakReference<>(this);
    }

    /**
     * Loads a blurred bitmap for the header
     *
     * @param header the header section
     */
    private void loadHeaderBlur(DetailsSection header) {
        // Load the picture if we want to have a blured background
		if (! CONFIG.detailsEnableBlurredBg() || header == null) {
			return;
		}

		// Load the blurred bitmap
		final boolean useLarge = header.getJson().optString("blur_picture_big", "0").equals("1");
		// Only the value "1" for blur_picture_big selects the big picture; a missing key or any
		// other value uses the normal one.
		final String url = getBlurPictureUrl(useLarge);
		if (Util.isNotEmpty(url)) {
            // Held weakly so a pending download does not keep a destroyed header view alive.
            final WeakReference<View> headerViewRef = new WeakReference<>(headerView);
			final ImageUtil.LoadBitmapFromUrl loadBitmapFromUrl = ImageUtil.LoadBitmapFromUrl.create(url, (url1, bitmap, fromCache) -> {
				View headerView = headerViewRef.get();
				if (bitmap == null || headerView == null) {
					return;
				}
				final Activity activity = getActivity();

				// We are already detached, just bail out
				if (activity == null) {
					return;
				}

				final Runnable runner = createBlurRunnable(url, bitmap, Controller.getAppContext());
				// A cached bitmap is blurred on the callback's thread; a downloaded one is blurred
				// on the disk thread.
				if (fromCache) {
					runner.run();
				} else {
					ThreadManager.diskManager().execute(runner);
				}
			});
			// The download target is the header's measured size, which is 0 before the header has
			// been measured.
			loadBitmapFromUrl.setSize(headerView.getMeasuredWidth(),
					headerView.getMeasuredHeight());
			loadBitmapFromUrl.load();
		}
	}

    /**
     * Set the bitmap in the Header Section
     *
     * @param b Bitmap to be set in the Header Section
     */
    private void setHeaderBitmap(final Bitmap b){
        final Runnable actionToPerform = () -> {
            // A null controller means the fragment was destroyed. The event lets a visible details
            // screen reload instead.
            if (detailsController == null) {
                // Controller has gone away and therefore so has the fragment. We will post an event so
                // that any view that is on the foreground can pick up the image.
                BusProvider.post(new RefreshDetailSections());
            } else {
                final HeaderSectionImpl header = detailsController.getHeader();
                if (header != null)
                    header.setBitmap(b);
            }
        };

        // Callers include the serial thread, so the header is updated on the main thread either
        // directly or through a post.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper())
                    .post(actionToPerform);
        } else {
            actionToPerform.run();
        }
    }

    /**
     * Applies a blurred background to the header view
     *
     * @param url        the url of the original image
     * @param blurSource a bitmap
     */
    private void applyBlurBackground(String url, Bitmap blurSource) {
        // Get header section
        final HeaderSectionImpl header = detailsController.getHeader();
        // Nothing happens without a bitmap, without a header section, or when blurred backgrounds
        // are disabled in config.
        if (blurSource == null || header == null || !CONFIG.detailsEnableBlurredBg()) {
            return;
        }
        ThreadManager.diskManager().execute(createBlurRunnable(url, blurSource, Controller.getAppContext()));
    }

    /**
     * Creates a runnable that blurs the image and applies it to the header background.
     *
     * @param url    the url of the blur source image
     * @param image  the bitmap used as source
     * @param appCtx the app context
     * @return a runnable that can be run - optimally, this would be posted to a background thread
     */
    private Runnable createBlurRunnable(String url, final Bitmap image, final Context appCtx) {
        // Views are held weakly so a blur that finishes late does not keep a destroyed view alive.
        final WeakReference<View> headerView = new WeakReference<>(this.headerView);

        final WeakReference<ImageView> backgroundView = new WeakReference<>(this.headerBackground);

        return () -> {
            // Get blurTint and blurAlpha
            Integer blurTint;
            Integer blurAlpha;

            Theme.GetDimension radiusDimension = Theme.GetDimension.of(appCtx);
            radiusDimension.setDefaultRes(R.integer.details_blurred_bg_blur_radius);
            // blurTint receives the themed blur radius and is passed as the radius argument of
            // blurBitmap.
            blurTint = radiusDimension.resolveInteger();
            Theme.GetDimension alphaDimension = Theme.GetDimension.of(appCtx);
            alphaDimension.setDefaultRes(R.integer.details_blurred_bg_alpha);
            blurAlpha = alphaDimension.resolveInteger();

            final Bitmap blurred = ImageUtil.blurBitmap(appCtx, image, url, blurTint);
            Theme.GetColor colorGetter = Theme.GetColor.of(appCtx);
            colorGetter.setDefaultRes(R.color.details_blurred_bg);
            Integer backgroundColor = colorGetter.asInteger();
            // When blurring fails or the result is recycled, only the themed background colour is
            // applied.
            if (blurred == null || blurred.isRecycled()) {
                Util.runOnMainThread(() -> {
                    final View header = headerView.get();
                    if (header != null && backgroundColor != null) {
                        header.setBackgroundColor(backgroundColor);
                    }
                });
                return;
            }

            Util.runOnMainThread(() -> {
                final View header = headerView.get();
                final ImageView view = backgroundView.get();
                if (header == null || view == null) {
                    return;
                }

                if (backgroundColor != null) {
                    header.setBackgroundColor(backgroundColor);
                }
                final BitmapDrawable drawable = new BitmapDrawable(appCtx.getResources(), blurred);
                drawable.setAlpha(blurAlpha);
                // Width is set to match the parent and height is fixed at the view's current
                // height before the drawable is set.
                view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, view.getHeight()));
                view.setImageDrawable(drawable);
            });
        };
    }

    /**
     * Sets the alpha of the header title.
     * <p>
     * This does nothing unless the header is shown.
     *
     * @param alpha the intended alpha
     */
    private void setTitleAlpha(float alpha) {
        // The styled title is rebuilt on every call, with one alpha span covering the whole text.
        if (shouldShowHeader()) {
            final CharSequence title = getTitle();
            if (title == null) {
                return;
            }
            int titleStyle = getResources().getInteger(R.integer.actionbar_textStyle);
            final CustomFont customFont = CustomFont.getInstance(getAppContext());
            SpannableStringBuilder spannable = customFont.createStyledText(title, titleStyle);
            int color = Theme.getColor(getAppContext(), R.color.actionbar_textColor);
            AlphaForegroundColorSpan span = new AlphaForegroundColorSpan(color);
            span.setAlpha(alpha);
            spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(spannable);
            }
        }
    }

    /**
     * The pager handle the section views. Each pager page is a scrollview, so each section is a view
     * in this scroll view.
     */
    private static class DetailsPager extends PagerAdapter {

        /**
         * Fixed when the adapter is built; getCount never asks the tab controller again.
         */
        int pageCount = 0;
        private WeakReference<DetailsView_Fragment> fragmentRef;

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns an empty title once the fragment has been collected.
            DetailsView_Fragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                return fragment.tabController.getTabName(position);
            }
            return "";
        }

        private DetailsPager(final DetailsView_Fragment fragment) {
            if (fragment.tabController != null)
                this.pageCount = fragment.tabController.getCurrentTab();
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            DetailsView_Fragment fragment = this.fragmentRef.get();

            if (fragment != null) {
                int offsetY;

                if (position == 0) {
                    offsetY = fragment.headerHeight;
                } else {
                    // Pages after the first are offset by the toolbar plus strip height. Example:
                    // header 600 with limit -496 gives an offset of 104, while the first page gets
                    // 600.
                    offsetY = fragment.getHeaderTranslationLimit() + fragment.headerHeight;
                }
                View view = fragment.tabController.createTabView(fragment.requireContext(), position, offsetY);

                // Aligns the header with the first page's initial scroll as soon as the page is
                // created.
                if (position == 0)
                    fragment.onScrollChanged(new OnDetailListScrollEvent(view.getScrollY()));

                container.addView(view);
                return view;
            }


            // Returns a placeholder object if the fragment is gone.
            return new Object();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}

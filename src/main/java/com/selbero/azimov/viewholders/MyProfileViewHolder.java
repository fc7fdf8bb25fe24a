package com.selbero.azimov.viewholders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.listeners.EmptyOnFinishListener;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Profile;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

/**
 * Populates the attendee header view of the profile screen.
 */
public class MyProfileViewHolder extends RecyclerView.ViewHolder {
    public static final int headerLayout = R.layout.my_profile_header;
    private View headerView;
    private ImageView backgroundView;
    private RoundedImageView thumbView;
    private TextView titleView;
    private TextView subtitleView;
    private Button loginButton;
    private FragmentActivity activity;
    private View loadingView;
    // Flag that sets whether to show a blurred background or not
    private boolean blurBackground;
    // Flag that sets whether to show a thumb or not
    private boolean showThumb;
    // Blur radius to use
    private Integer blurRadius;
    // Blur background color to use
    private Integer blurBackgroundColor;
    // Background alpha for blur effect
    private Integer blurAlpha;
    // Placeholder
    private Drawable placeholderDrawable;

    /**
     * Constructor
     *
     * @param activity     the activity
     * @param headerLayout the header layout
     */
    public MyProfileViewHolder(FragmentActivity activity, View headerLayout) {
        super(headerLayout);

        this.activity = activity;

        // Find views
        headerView = headerLayout.findViewById(R.id.my_profile_header);
        loginButton = headerView.findViewById(R.id.my_profile_btn);
        loadingView = headerLayout.findViewById(R.id.pb_loading);
        titleView = headerView.findViewById(R.id.title);
        subtitleView = headerView.findViewById(R.id.subtitle);
        thumbView = headerView.findViewById(R.id.thumb);
        backgroundView = headerView.findViewById(R.id.background);

        // Set default drawable
        Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(Controller.getAppContext());
        builder.setDefaultRes(R.drawable.my_profile_bg);
        // The default background stays until a blurred profile image replaces it. loadConfig must
        // run before applyTheme, which reads showThumb and blurBackground.
        backgroundView.setImageDrawable(builder.build());

        // Load config
        loadConfig();

        // Theme this
        applyTheme();
    }

    /**
     * Update visibility for the loading view
     */
    private void updateLoading() {
        boolean hasAttendees = AttendeeApi.getInstance().canViewAttendeeList();

        // Loading is shown only while waiting for the attendee database: profile setup is done,
        // the list is viewable, and the database is not present yet.
        setLoadingVisible(!AttendeeApi.getInstance().needsProfileSetup() && hasAttendees && !AttendeeApi.getInstance().isDbPresent());
    }

    /**
     * Populate profile
     */
    private void populateProfile() {
        final Context ctx = Controller.getAppContext();

        // Hide login button
        loginButton.setVisibility(View.GONE);

        // Show or hide loading
        updateLoading();

        // Get api
        final AttendeeApi api = AttendeeApi.getInstance();

        // Grab profile
        Profile profile = api.getProfile();

        // Setup title and subtitle with profile info
        String title = profile.getName();
        // A null or empty name falls back to the configured default title.
        if (TextUtils.isEmpty(title)) {
            title = SEMANTICS.myProfileDefaultTitle();
        }
        String subtitle = null;

        String thumb = profile.getThumbUrl();
        final String fullImage = profile.getImageUrl();

        // Check for a current attendee
        if (api.getAttendee() != null) {
            // Attendee found, show its subtitle
            subtitle = SEMANTICS.myProfileAttendeeSubtitle();

            // Trigger a navigation when we click here
            headerView.setOnClickListener(v -> {
                // The database check runs at click time, not bind time, so clicks do nothing until
                // the database arrives.
                if (AttendeeApi.getInstance().isDbPresent()) {
                    // Open attendee profile
                    Attendee.openProfile(api.getAttendeeId());
                }
            });
        } else {
            // With no attendee, the button reappears with the activate text only if profile setup
            // is still needed.
            showActivateBadgeButton(ctx);
        }

        if (showThumb) {
            // Build image view populate
            String url = TextUtils.isEmpty(thumb) ? fullImage : thumb;
            ImageUtil.PopulateImageView view = ImageUtil.PopulateImageView.create(thumbView, url);
            view.setPlaceholder(placeholderDrawable);
            view.load();
        }

        // Check if we can blur image
        if (blurBackground && Util.isNotEmpty(fullImage)) {
            // Load bitmap and blur it
            ImageUtil.LoadBitmapFromUrl
                .create(fullImage, (url, bitmap, result) -> {
                    // Blur image
                    final Bitmap blurredBitmap = ImageUtil
                        .blurBitmap(ctx, bitmap, fullImage, blurRadius);

                    // Populate image
                    Runnable r = () -> {
                        // If loading or blurring yields null, the default background and color
                        // stay unchanged.
                        if (bitmap != null && blurredBitmap != null) {
                            // Update background color for the header
                            headerView.setBackgroundColor(blurBackgroundColor);

                            // Update image
                            Drawable d = new BitmapDrawable(ctx.getResources(), blurredBitmap);
                            // blurAlpha, blurRadius and blurBackgroundColor are unboxed here. They
                            // are set only when blurBackground is true, which also gates this
                            // path.
                            d.setAlpha(blurAlpha);
                            backgroundView.setImageDrawable(d);
                        }
                    };

                    // Run this on UI Thread
                    if (result) {
                        // When result is true the view update is posted to the main thread;
                        // otherwise it runs on the calling thread.
                        Util.runOnMainThread(r);
                    } else {
                        r.run();
                    }

                }).load();
        }

        // Text is set right away and does not wait for the image loads above.
        titleView.setText(title);
        ViewUtil.setTextOrHide(subtitleView, subtitle);
    }

    /**
     * Start login to show or create the Badge of the current user
     */
    private void startLogin() {
        // Initializes the header
        resetState();

        // Start activation
        AttendeeApi.getInstance().activate(this.activity, new AttendeeApi.OnAttendeeActivatedListener() {
            // Both setters post to the main thread, so these callbacks may arrive on any thread.
            private void showLoginState() {
                setLoginButtonVisible(true);
                setLoadingVisible(false);
            }

            @Override
            public void onActivated(boolean hasAccount) {
                // Verify if an account is set on the device
                if (AttendeeApi.getInstance().hasSyncAccount()) {
                    // Loading is hidden before the posted populateProfile runs; its updateLoading
                    // may show it again.
                    setLoadingVisible(false);
                    Util.runOnMainThread(() -> {
                        populateProfile();

                        // Check if we need to show the activate badge button
                        if (!showActivateBadgeButton(Controller.getAppContext())) {
                            setLoginButtonVisible(false);
                        }
                    });
                } else {
                    // Show that login is required but no account was found
                    showLoginState();
                }
            }

            @Override
            public void onCancel() {
                showLoginState();
            }

            @Override
            public void onDeclined() {
                showLoginState();
            }
        });
    }

    /**
     * Refresh view state based on the current attendee
     */
    public void refresh() {
        // Get context
        Context ctx = Controller.getAppContext();

        boolean hasAccount = AttendeeApi.getInstance().hasSyncAccount();
        if (hasAccount) {
            // Loading is shown first; populateProfile's updateLoading then decides the final
            // state.
            setLoadingVisible(true);

            // Populate profile here
            populateProfile();
        } else {
            titleView.setText(SEMANTICS.myProfileLoginTitle());
            ViewUtil.setTextOrHide(subtitleView, SEMANTICS.myProfileLoginSubtitle());
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setText(ctx.getString(R.string.login));
            // Login goes through startLogin, which resets the header to loading before activation.
            loginButton.setOnClickListener(v -> startLogin());

            // Show a clean thumb
            if (showThumb) {
                thumbView.setImageDrawable(placeholderDrawable);
            }
        }
    }

    /**
     * Reset the state view
     */
    public void resetState() {
        // While activation runs, the login button is hidden and the spinner is shown.
        setLoginButtonVisible(false);
        setLoadingVisible(true);
    }

    /**
     * Apply theme
     */
    public void applyTheme() {
        // Get context
        Context ctx = Controller.getAppContext();

        // Hide the thumb if we don't show one
        if (!showThumb) {
            thumbView.setVisibility(View.GONE);
        }

        // Update color of the border
        thumbView.setBorderColor(Theme.getColor(Controller.getAppContext(), R.color.my_profile_header_border_color));

        // Set title color
        titleView.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.my_profile_header_textColor));

        // Set subtitle color
        subtitleView.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.my_profile_header_subtitle_textColor));

        // Create a drawable from this
        Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(ctx);
        builder.setDefaultRes(R.drawable.profile_placeholder);
        placeholderDrawable = builder.build();

        // The blur values are resolved only when blur is enabled and stay null otherwise. If
        // loadConfig enables blur later without applyTheme, the blur path unboxes null.
        if (blurBackground) {
            // Get blur radius
            Theme.GetDimension d = Theme.GetDimension.of(ctx);
            d.setDefaultRes(R.integer.details_blurred_bg_blur_radius);

            // get blur radius
            blurRadius = d.resolveInteger();

            // get background color
            Theme.GetColor c = Theme.GetColor.of(ctx);
            c.setDefaultRes(R.color.details_blurred_bg);
            blurBackgroundColor = c.asInteger();

            // Get alpha value
            Theme.GetDimension aD = Theme.GetDimension.of(ctx);
            aD.setDefaultRes(R.integer.details_blurred_bg_alpha);

            // get alpha
            blurAlpha = aD.resolveInteger();
        }
    }

    /**
     * Load config
     */
    public void loadConfig() {
        // Set visibility of thumb
        showThumb = CONFIG.userProfilePhotoEnabled();

        // Set if we need to show a blurred image as a background
        blurBackground = CONFIG.userProfileBlurredBgEnabled();
    }

    /**
     * Function to set the login button
     *
     * @param enabled the enabled flag
     */
    public void setLoginButtonVisible(final boolean enabled) {
        // Run on main thread
        Util.runOnMainThread(() -> {
            // Null if the layout lacks the id; the update is then skipped instead of throwing.
            if (loginButton != null) {
                // Set visible
                if (enabled) {
                    loginButton.setVisibility(View.VISIBLE);
                } else {
                    loginButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Function to set the loading
     *
     * @param enabled the enabled flag
     */
    public void setLoadingVisible(final boolean enabled) {
        // Run on main thread
        Util.runOnMainThread(() -> {
            if (loadingView != null) {
                // Set visible
                if (enabled) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Helper to show a badge button that activates a badge
     * @param ctx the custom context
     * @return true if shown
     */
    private boolean showActivateBadgeButton(Context ctx) {
        // Check if we need to show the activate badge button
        if (AttendeeApi.getInstance().needsProfileSetup()) {
            // Change screen to the proper text
            loginButton.setText(ctx.getString(R.string.attendee_my_profile_activate_badge));
            loginButton.setVisibility(View.VISIBLE);
            // Shown instead of login when the attendee still needs profile setup.
            loginButton.setOnClickListener(v -> {
                // Start the profile setup
                AttendeeApi.getInstance().onAttendeeActivity((Activity) activity, new EmptyOnFinishListener());
            });


            return true;
        } else {
            return false;
        }
    }
}

/*
 * Builds and refreshes the top header of a details screen: picture, title, subtitle, an optional
 * coloured category tag and play button and, on the signed-in attendee's own profile, an
 * edit-profile button and a change-photo overlay. The "type" style option picks the header layout
 * and which view ids are looked up. createSectionView builds a new header, while show resets the
 * data object's loaded state and runs setupHeader again on the existing view. setupHeader stores
 * pictureView and zoomView in fields that loadImage, setBitmap and updatePlaceholder read, so it
 * must run before them. Linking a social network from the edit chooser calls show again on the
 * main thread.
 */
package com.selbero.azimov.pojo.sections;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.enums.HeaderType;
import com.selbero.azimov.fragments.ChangeProfileImageDialogFragment;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.IndexCategory;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * styleOptions, view, activityRef and dataObject used below are inherited from DetailsSectionImpl.
 */
public class HeaderSectionImpl extends DetailsSectionImpl {

    /**
     * Assigned by setupHeader for the chosen layout and set to null for TITLE headers, which have
     * no picture.
     */
    protected ImageView pictureView;
    /**
     * Zoom icon over the picture, shown by bindZoomClick only when the caller enables it and the
     * config flag is on.
     */
    protected ImageView zoomView;
    /**
     * Once set through setBitmap, loadImage skips loading from URLs, so later setup passes do not
     * overwrite this picture.
     */
    private Bitmap bitmap;
    /**
     * Target fragment that receives the result of the change-photo dialog.
     */
    private WeakReference<Fragment> fragmentRef;

    /**
     * Values are matched in lowercase against the entries of the import-profile config and, apart
     * from MANUAL, by name against SocialNetwork constants.
     */
    private enum EditProfileSource {

        MANUAL,
        FACEBOOK,
        LINKEDIN
    }
    
    /**
     * Keeps the controller's fragment reference so the change-photo dialog can be given a target
     * fragment later.
     */
    public HeaderSectionImpl(Cursor cursor, DetailsView detailsController, DataObject dataObject) {
        super(cursor, detailsController, dataObject);
        this.fragmentRef = detailsController.getFragmentRef();
    }

    /**
     * Builds a text placeholder chosen by the data type, passing the "details_" prefix to
     * ViewUtil.
     */
    private Drawable getPlaceholderDrawable() {
        ViewUtil.PLACEHOLDER_TYPE placeholderType = getPlaceholderType();
        Drawable placeholderDrawable = ViewUtil.createPlaceholderWithText(getContext(), placeholderType, "details_");
        return placeholderDrawable;
    }

    /**
     * Casts dataObject to Attendee, so callers must first check that it is an attendee, as both
     * callers do. The result is true when its serial equals the attendee id held by AttendeeApi.
     */
    private boolean isOwnProfile() {
        Attendee attendee = (Attendee) dataObject;
        long accountId = AttendeeApi.getInstance().getAttendeeId();
        return attendee.getSerial() == accountId;
    }

    /**
     * Only a config value of exactly "manual" (after trimming) opens the editor directly. Any
     * other value, e.g. "manual,facebook", is treated as a list and shown as a chooser.
     */
    private void startEditProfile() {
        String importProfileSources = CONFIG.importProfileSources().trim();

        if (importProfileSources.equals(EditProfileSource.MANUAL.toString().toLowerCase())) {
            openManualEditProfile();
        } else {
            parseStyleOptions(importProfileSources);
        }
    }

    /**
     * Navigates to the same data object with the editing flag set.
     */
    private void openManualEditProfile() {
        Nav nav = new Nav(dataObject);
        nav.setEditing(true);
        ReplaceInfoUtil.handleNav(nav);
    }

    /**
     * Needs pictureView from setupHeader.
     */
    public void updatePlaceholder() {
        Drawable placeholderDrawable = getPlaceholderDrawable();
        pictureView.setImageDrawable(placeholderDrawable);
    }

    protected String getEditButtonLabel() {
        return SEMANTICS.editButton();
    }

    /**
     * Checks EVENT, INDEX, VENUE and ATTENDEE in that order and falls back to GENERIC.
     */
    public ViewUtil.PLACEHOLDER_TYPE getPlaceholderType() {
        if (isType(DetailsType.EVENT)) {
            return ViewUtil.PLACEHOLDER_TYPE.EVENT;
        } else if (isType(DetailsType.INDEX)) {
            return ViewUtil.PLACEHOLDER_TYPE.INDEX;
        } else if (isType(DetailsType.VENUE)) {
            return ViewUtil.PLACEHOLDER_TYPE.VENUE;
        } else if (isType(DetailsType.ATTENDEE)) {
            return ViewUtil.PLACEHOLDER_TYPE.ATTENDEE;
        }
        return ViewUtil.PLACEHOLDER_TYPE.GENERIC;
    }

    /**
     * The "type" option is uppercased with Locale.US so that, e.g., "wide" maps to WIDE on any
     * device locale. Missing options give DEFAULT, and unknown names are logged and also give
     * DEFAULT.
     */
    protected HeaderType getHeaderType() {
        if (this.styleOptions == null) {
            return HeaderType.DEFAULT;
        }

        String type = this.styleOptions.optString("type", "default");
        HeaderType headerType;
        try {
            headerType = HeaderType.valueOf(type.toUpperCase(Locale.US));
        } catch (IllegalArgumentException ex) {
            Log.info("HeaderSectionImpl", "Unknown HeaderType " + this.styleOptions.optString("type"), ex);
            headerType = HeaderType.DEFAULT;
        }

        return headerType;
    }

    @Override
    protected View createSectionView(ViewGroup parentViewGroup) {
        // The header type decides both the inflated layout and the default text gravity.
        HeaderType headerType = getHeaderType();
        View v = ViewUtil.createDetailsHeader(getActivity(), headerType);
        int gravity = getTextGravity(headerType);

        return setupHeader(headerType, v, gravity);
    }

    @Override
    public void show() {
        // Resets the loaded state before refreshing, so data changed since the last pass, such as
        // after linking a social network, is shown.
        dataObject.resetLoaded();

        // Refreshes the view already in place. The view setupHeader returns is ignored here, since
        // an attached view is never wrapped.
        if (view != null) {
            HeaderType headerType = getHeaderType();
            int gravity = getTextGravity(headerType);
            setupHeader(headerType, view, gravity);
        }

        super.show();
    }

    @Override
    protected boolean shouldApplyGrouping() {
        return false;
    }

    /**
     * Wraps the header in a vertical LinearLayout with the edit button below it, but only on the
     * signed-in attendee's own profile when profile editing is enabled. The caller must use the
     * returned view in place of v.
     */
    private View wrapWithEditProfileButton(View v) {
        if (CONFIG.attendeesEnableProfileEditing() && dataObject.isType("attendee") && isOwnProfile()) {
            // The tag marks a header that was already wrapped, so a second pass does not nest
            // another wrapper.
            if (!"HEADER_WITH_EDIT_PROFILE".equals(v.getTag())) {
                LinearLayout llParent = new LinearLayout(v.getContext());
                llParent.setTag("HEADER_WITH_EDIT_PROFILE");
                llParent.setOrientation(LinearLayout.VERTICAL);
                llParent.addView(v);
                addEditProfileButton(llParent);
                v = llParent;
            }
        }
        return v;
    }

    /**
     * Fills the header in order: view lookup for the layout, category tag, play button, name and
     * subtitle, picture, edit button wrapper, photo overlay and theming. It returns v, or its
     * wrapper on the first pass.
     */
    protected View setupHeader(HeaderType headerType, View v, int gravity) {
        TextView subtitle;
        TextView headerName;
        ImageView headerPlay;

        if (headerType == HeaderType.WIDE) {
            pictureView = (ImageView) v.findViewById(R.id.detail_wide_picture);
            zoomView = (ImageView) v.findViewById(R.id.header_wide_thumb_zoom);
            headerPlay = (ImageView) v.findViewById(R.id.header_wide_play);
            headerName = (TextView) v.findViewById(R.id.header_name);
            subtitle = (TextView) v.findViewById(R.id.subtitle);
        } else {
            if (headerType == HeaderType.TITLE) {
                // With no pictureView, loadImage does nothing for TITLE headers.
                pictureView = null;
                v.findViewById(R.id.detail_picture_bg).setVisibility(View.GONE);
                v.findViewById(R.id.detail_header_text_padding).setVisibility(View.GONE);
            } else {
                pictureView = (ImageView) v.findViewById(R.id.thumb);
                zoomView = (ImageView) v.findViewById(R.id.thumb_zoom);
            }

            headerPlay = (ImageView) v.findViewById(R.id.header_play);
            headerName = (TextView) v.findViewById(R.id.header_name);
            subtitle = (TextView) v.findViewById(R.id.subtitle);
        }

        // Events get a category tag only when the config flag is on, while index entries always
        // get one when a coloured category exists. Both need non-empty background and text
        // colours. A colour that fails to parse keeps the layout's colour, but the text is still
        // set and the tag shown.
        if (isType(DetailsType.EVENT)) {
            if (CONFIG.enableDetailsHeaderCategoryColor()) {
                Event event = (Event) this.dataObject;
                EventCategory category = event.getCategoryWithColor();
                if (category != null) {
                    String bgColor = category.getBackgroundColor();
                    String textColor = category.getTextColor();

                    if (!TextUtils.isEmpty(bgColor) && !TextUtils.isEmpty(textColor)) {
                        // Layouts without this view skip the tag.
                        TextView catTag = (TextView) v.findViewById(R.id.details_header_text_category);

                        if (catTag != null) {
                            Integer bgColorValue = ViewUtil.parseHexColor(bgColor);
                            if (bgColorValue != null) {
                                catTag.setBackgroundColor(bgColorValue);
                            }

                            Integer textColorValue = ViewUtil.parseHexColor(textColor);
                            if (textColorValue != null) {
                                catTag.setTextColor(textColorValue);
                            }

                            catTag.setText(category.name());
                            catTag.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else if (isType(DetailsType.INDEX)) {
            Index index = (Index) this.dataObject;
            IndexCategory category = index.getCategoryWithColor(getContext());
            if (category != null) {
                String bgColor = category.getBackgroundColor();
                String textColor = category.getTextColor();

                if (!TextUtils.isEmpty(bgColor) && !TextUtils.isEmpty(textColor)) {
                    TextView catTag = (TextView) v.findViewById(R.id.details_header_text_category);

                    if (catTag != null) {
                        Integer bgColorValue = ViewUtil.parseHexColor(bgColor);
                        if (bgColorValue != null) {
                            catTag.setBackgroundColor(bgColorValue);
                        }

                        Integer textColorValue = ViewUtil.parseHexColor(textColor);
                        if (textColorValue != null) {
                            catTag.setTextColor(textColorValue);
                        }

                        catTag.setText(category.name());
                        catTag.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The play button appears only for EventObj data with media and with quickplay enabled. A
        // click plays the media only while the activity still exists and
        // NetworkUtil.isInternetRequired() returns true.
        if ((dataObject instanceof EventObj) && CONFIG.quickplayDetailsHeaderEnable()) {
            final EventObj eventObj = (EventObj) dataObject;

            if (eventObj.hasMedia(getContext())) {
                headerPlay.setVisibility(View.VISIBLE);
                headerPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            if (NetworkUtil.isInternetRequired()) {
                                eventObj.playMedia(activity);
                            }
                        }
                    }
                });
            }
        }

        headerName.setText(dataObject.name());
        headerName.setGravity(gravity);

        // Without a subtitle, the category names are shown when configured
        String subtitletext = dataObject.getSubtitle();
        if (TextUtils.isEmpty(subtitletext)) {
            if (CONFIG.showDetailsSubtitleCategories()) {
                subtitletext = dataObject.getCategoryNames();
            }
        }

        if (!TextUtils.isEmpty(subtitletext)) {
            subtitle.setText(subtitletext);
            subtitle.setGravity(gravity);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        // Only the WIDE layout passes true, so the zoom icon can appear only there.
        loadImage(headerType == HeaderType.WIDE);

        // A view without a parent is fresh from createSectionView and can still be wrapped. During
        // show the attached view is left as it is, because swapping it would need its parent.
        if (v.getParent() == null) {
            v = wrapWithEditProfileButton(v);
        }

        // Runs on every pass. addChangePhotoOverlay checks its tag to avoid adding a second
        // overlay, and findViewById also searches inside a wrapper.
        if (dataObject.isType("attendee") && isOwnProfile()) {
            addChangePhotoOverlay(v);
        }

        ViewUtil.styleDetailsHeader(activityRef.get(), v, "", "", R.color.details_header_textColor, R.color.details_header_subtitle_textColor);

        return v;
    }

    /**
     * Splits the list on commas and keeps only values that have a string "edit_profile_<value>".
     * titles and sources are filled together, so the dialog index maps to the source: for
     * "manual,linkedin" with both titles present, row 1 links LINKEDIN. A value that has a title
     * must also name an EditProfileSource, since valueOf throws otherwise.
     */
    private void parseStyleOptions(String importProfileSources) {
        String[] values = importProfileSources.split(",");

        final List<String> titles = new ArrayList<>();
        final List<EditProfileSource> sources = new ArrayList<>();

        for (String value : values) {
            String title = Reflect.getString("edit_profile_" + value);
            if (title != null) {
                titles.add(title);
                EditProfileSource source = EditProfileSource.valueOf(value.toUpperCase(Locale.US));
                sources.add(source);
            }
        }

        final Activity activity = getActivity();
        // The dialog is built only while the section's activity still exists.
        if (activity != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(SEMANTICS.editProfileDialogTitle())
                    .setItems(titles.toArray(new CharSequence[0]), (dialog, which) -> {
                        EditProfileSource source = sources.get(which);

                        if (source == EditProfileSource.MANUAL) {
                            openManualEditProfile();
                        } else {
                            // Relies on SocialNetwork having constants with the same names as the
                            // non-manual sources.
                            SocialNetwork socialNetwork = SocialNetwork.valueOf(source.name());
                            AttendeeApi.getInstance().linkSocialNetwork(activity, socialNetwork, (response) -> {
                                    // The link callback may arrive off the main thread, so show is
                                    // posted back to it to refresh the header.
                                    Util.runOnMainThread(this::show);
                                }
                            );
                        }
                    }).create();

            alertDialog.show();
        }
    }
    
    /**
     * Adds a full-width button with themed text and background colours and a 10dp margin on each
     * side, converted to pixels. Tapping it starts the edit flow.
     */
    protected void addEditProfileButton(LinearLayout parent) {
        Button editProfileButton = new AzimovButton(parent.getContext());
        editProfileButton.setText(getEditButtonLabel());
        int textColor = Theme.getColor(getContext(), R.color.btn_details_edit_profile_text_color);
        editProfileButton.setTextColor(textColor);

        Theme.DrawableBuilder drawableBuilder = Theme.DrawableBuilder.of(getContext());
        drawableBuilder.setDefaultRes(R.color.btn_details_edit_profile);
        Reflect.setBackground(editProfileButton, drawableBuilder.build());

        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditProfile();
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = Util.dipToPixels(10);
        layoutParams.setMargins(margin, margin, margin, margin);
        parent.addView(editProfileButton, layoutParams);
    }

    @Override
    public boolean isLoaded() {
        // Returns false on every call.
        return false;
    }

    /**
     * Shows the bitmap at once when a picture view exists. Otherwise it is kept for a later setup
     * pass, where loadImage leaves it in place.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (pictureView != null) {
            pictureView.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns true when no overlay was added and false when one was added or is already present.
     * Requires a RelativeLayout with id detail_picture_bg in the header layout.
     */
    private boolean addChangePhotoOverlay(View v) {
        String sources = CONFIG.changePhotoSources();
        boolean noChangePhotoOption = !CONFIG.attendeeAllowProfileUpload() && TextUtils.isEmpty(sources);

        // no way to change the photo, so no change photo overlay
        if (noChangePhotoOption) {
            return true;
        }

        // without an attendee, don't add the change photo overlay
        if (AttendeeApi.getInstance().getAttendee() == null) {
            return true;
        }

        // The cast and the call below need this view in the layout, as the method comment states.
        RelativeLayout pictureBg = (RelativeLayout) v.findViewById(R.id.detail_picture_bg);
        // An overlay added by an earlier setup pass is kept as it is.
        if (pictureBg.findViewWithTag("CHANGE_PHOTO_OVERLAY") != null) {
            return false;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflated without attaching, so the bottom-aligned, full-width params below are the ones
        // applied when it is added.
        View changePhoto = inflater.inflate(R.layout.change_photo, pictureBg, false);
        changePhoto.setTag("CHANGE_PHOTO_OVERLAY");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pictureBg.addView(changePhoto, layoutParams);

        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ChangeProfileImageDialogFragment changePhotoDialog = new ChangeProfileImageDialogFragment();
                    // Request code 63 identifies this dialog's result in the target fragment's
                    // onActivityResult.
                    changePhotoDialog.setTargetFragment(fragmentRef.get(), 63);
                    String dialogTag = "dialog";
                    changePhotoDialog.show(getActivity().getSupportFragmentManager(), dialogTag);
                }
            }
        });

        return false;
    }

    /**
     * "text_alignment" maps centered, left and right to CENTER_HORIZONTAL, START and END, and the
     * option defaults to "left". An unknown value or missing styleOptions leaves 0, and then WIDE,
     * WIDE_XL and CENTERED headers centre while DEFAULT and TITLE stay 0. Example: "justify" on a
     * WIDE header gives CENTER_HORIZONTAL.
     */
    protected int getTextGravity(HeaderType headerType) {
        int gravity = 0;

        if (this.styleOptions != null) {
            String gravityString = this.styleOptions.optString("text_alignment", "left");

            if (gravityString == null) {
                gravityString = "";
            }

            switch (gravityString) {
                case "centered":
                    gravity = Gravity.CENTER_HORIZONTAL;
                    break;

                case "left":
                    gravity = Gravity.START;
                    break;

                case "right":
                    gravity = Gravity.END;
                    break;
            }
        }

        if (headerType != null && gravity == 0) {
            switch (headerType) {
                case WIDE:
                case WIDE_XL:
                case CENTERED:
                    gravity = Gravity.CENTER_HORIZONTAL;
                    break;

                case DEFAULT:
                case TITLE:
                    gravity = 0;
                    break;
            }
        }

        return gravity;
    }

    /**
     * Does nothing without pictureView, and loads nothing once a bitmap is set. With a small
     * picture URL, the picture gets a fullscreen click and loads that URL. A cached big picture
     * serves as the placeholder unless "blur_picture_big" is 1. Without a small URL, the big URL
     * loads directly and no click is bound.
     */
    protected void loadImage(boolean enableBindZoomClick) {
        Drawable placeholderDrawable = getPlaceholderDrawable();

        if (pictureView != null) {
            if (bitmap == null) {
                String pictureBigUrl = dataObject.getPictureBigUrl();
                String pictureUrl = dataObject.getPictureUrl();

                if (!TextUtils.isEmpty(pictureUrl)) {
                    // Passes the small picture URL, which the fullscreen dialog then loads.
                    bindZoomClick(pictureView, zoomView, enableBindZoomClick, placeholderDrawable, pictureUrl);
                }

                if (!TextUtils.isEmpty(pictureUrl)) {
                    // Unless blurring is enabled, a cached big picture replaces the placeholder.
                    if (!(styleOptions.optInt("blur_picture_big", 0) == 1)) {
                        Bitmap cached = ImageUtil.getCachedBitmap(pictureBigUrl);

                        if (cached != null) {
                            placeholderDrawable = ImageUtil.toDrawable(getContext(), cached);
                        }
                    }

                    ImageUtil.PopulateImageView populator = ImageUtil.PopulateImageView.create(pictureView, pictureUrl);
                    populator.setPlaceholder(placeholderDrawable);
                    populator.setNoFade(true);
                    populator.load();
                } else {
                    ImageUtil.PopulateImageView populator = ImageUtil.PopulateImageView.create(pictureView, pictureBigUrl);
                    populator.setPlaceholder(placeholderDrawable);
                    populator.setNoFade(true);
                    populator.load();
                }
            }

            // The "rounded" option set to 1 makes a RoundedImageView oval with centre-crop
            // scaling. Other image views ignore it.
            if (pictureView instanceof RoundedImageView && styleOptions.optInt("rounded", 0) == 1) {
                RoundedImageView roundImageView = ((RoundedImageView) pictureView);
                roundImageView.setOval(true);
                pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

    }

    /**
     * The click listener is bound whatever the flag says. The flag only decides whether the zoom
     * icon becomes visible.
     */
    private void bindZoomClick(ImageView pictureView, ImageView zoomView, boolean enableBindZoomClick, final Drawable placeholderDrawable, final String pictureBigUrl) {
        if (enableBindZoomClick && zoomView != null && CONFIG.detailsHeaderPictureZoomIcEnable()) {
            zoomView.setVisibility(View.VISIBLE);
        }

        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Opens a fullscreen dialog holding only the image. Tapping the image closes
                    // it.
                    final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                    final ImageView imageView = new AzimovImageView(getContext());
                    ImageUtil.PopulateImageView populator = ImageUtil.PopulateImageView.create(imageView, pictureBigUrl);
                    populator.setPlaceholder(placeholderDrawable);
                    populator.load();
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(imageView);
                    dialog.show();
                }
            }

        });
    }
}

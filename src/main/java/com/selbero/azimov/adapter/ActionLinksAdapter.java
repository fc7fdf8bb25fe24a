/*
 * Binds each cursor row of action links into one shared row layout and dresses it by action type:
 * a banner image, a gallery thumbnail strip, a nested tree of rows, columns and tiles built
 * recursively from child links in the database, or a plain title-and-thumbnail entry. Every click
 * path except the disabled-row alert runs through handleClick, which logs an analytics event and a
 * game action and then hands the link to performAction, which picks navigation, web, PDF, email,
 * video or settings handling by type. Inbox rows subscribe to an unread-message count, and each
 * subscription is kept both in a view tag and in the shared disposables so that a recycled row
 * drops its old one on the next bind. The static factory prefers a product-specific subclass and
 * falls back to this class when the product service returns null.
 */
package com.selbero.azimov.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.push.PushAppComponent;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.About_Fragment;
import com.selbero.azimov.fragments.ActionLinks_Fragment;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.ActionLink;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovVideoView;
import com.selbero.azimov.view.GalleryThumbsView;
import com.selbero.azimov.view.ResizableImageView;
import com.selbero.instagram.connect.InstagramThumbnailsConnect;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple cursor adapter for the links
 *
 */
public class ActionLinksAdapter extends CursorAdapter {

    // the layout inflater for our content views
    private LayoutInflater layoutInflater;

    // the application context
    private Context context;

    // the activity
    private FragmentActivity activity;

    // the fragment
    private AzimovFragment fragment;

    // the on row selected listener
    private ActionLinks_Fragment.OnRowSelectedListener rowSelectedListener;

    // the analytics source
    private String analyticsSource;

    // when set, the row thumbnails are hidden
    private boolean showThumbnails = false;

    // the wide layout flag passed to the link query
    private boolean useWideLayout;

    // the tablet layout flag passed to the link query
    private boolean useTabletLayout;

    // the composite disposable
    protected CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Allows dynamically create the product specific subclass
     */
    @NonNull
    public static ActionLinksAdapter create(@NonNull final AzimovFragment fragment,
                                            @Nullable final Cursor c,
                                            @NonNull final String analyticsSource,
                                            final int flags,
                                            final boolean showThumbnails,
                                            @Nullable final ActionLinks_Fragment.OnRowSelectedListener rowSelectedListener) {
        // try to inflate the product specific
        final ActionLinksAdapter adapter = Product.getInstance()
                .createActionLinksAdapter(fragment,
                        c,
                        analyticsSource,
                        flags,
                        rowSelectedListener);

        // check if we got the product specific adapter via the product service
        if (adapter != null) {
            // return the product specific adapter
            return adapter;
        }

        // return the default adapter
        return new ActionLinksAdapter(fragment, c, analyticsSource, flags, showThumbnails, rowSelectedListener);
    }

    /**
     * Constructor
     */
    public ActionLinksAdapter(@NonNull final AzimovFragment fragment, @Nullable final Cursor c, @NonNull final String analyticsSource, final int flags,
                              final boolean showThumbnails,
                              @Nullable final ActionLinks_Fragment.OnRowSelectedListener rowSelectedListener) {
        // pass this data to the parent class
        super(fragment.getActivity(), c);

        // the analytics source
        this.analyticsSource = analyticsSource;

        // the layout inflater
        this.layoutInflater = LayoutInflater.from(fragment.getActivity());

        // the app context
        this.context = Controller.getAppContext();

        // the activity
        this.activity = fragment.getActivity();

        // the fragment
        this.fragment = fragment;

        // the row selected listener
        this.rowSelectedListener = rowSelectedListener;

        // the show thumbnails
        this.showThumbnails = showThumbnails;

        // store the tablet layout data
        final FragmentPlacement fragmentPlacement = this.fragment.getPlacement();
        // Both layout flags are computed once here from the fragment placement and then passed to
        // every child-link query in createLinkView, so a later change of placement is not
        // reflected until a new adapter is built.
        this.useTabletLayout = Util.isMasterOnlyTablet(activity, fragmentPlacement);
        this.useWideLayout = Util.isLandscapeSingle(activity, fragmentPlacement);
    }

    /**
     * Reads the themed tile margin with a fixed default resource; it is called again at each use
     * rather than cached, so a theme change applies to views built afterwards.
     */
    private int getTileMargin() {
        return Theme.GetDimension.of(context)
                .setDefaultRes(R.dimen.action_tiles_margin)
                .asInt();
    }

    /**
     * creates the gallery view based on the action links gallery
     * preview type
     */
    private GalleryThumbsView createGalleryView() {
        // check what component to show
        ActionLink.GalleryPreviewType previewType = ActionLink.getGalleryPreviewType();
        // A provider is obtained only for the Instagram preview type; for any other type it stays
        // null, this method returns null, and bindView adds nothing to the gallery row.
        InstagramThumbnailsConnect instagramViewProvider = null;
        if (previewType == ActionLink.GalleryPreviewType.INSTAGRAM_PHOTO_GALLERY) {
            instagramViewProvider = InstagramThumbnailsConnect
                    .getInstance(Controller.getAppContext(), ThreadManager.serialManager().getExecutorService());
        }
        // check if we got a valid provider
        GalleryThumbsView galleryThumbs = null;
        // The view is built with the application context and fed by the shared provider instance,
        // which runs its work on the serial thread manager's executor.
        if (instagramViewProvider != null) {
            galleryThumbs = new GalleryThumbsView(context);
            galleryThumbs.setGalleryHeaderThumbsProvider(instagramViewProvider);
        }

        // return the view
        return galleryThumbs;
    }

    /**
     * Navigation here and in the other open methods goes through ReplaceInfoUtil with a fixed
     * route path; the protected ones can be overridden by a product-specific subclass to change
     * where a link type leads.
     */
    private void openSettings() {
        ReplaceInfoUtil
                .handleNav(new Nav("/settings"));
    }

    protected void openInstagramGallery() {
        ReplaceInfoUtil
                .handleNav(new Nav("/gallery_instagram"));
    }

    protected void openGallery() {
        ReplaceInfoUtil
                .handleNav(new Nav("/gallery"));
    }

    protected void openRichPush() {
        ReplaceInfoUtil
                .handleNav(new Nav("/richpush"));
    }

    /**
     * Used by createLinkView when the picture URL names an mp4 file; unlike tiles it gets the tile
     * margin on all four sides.
     */
    private View createVideoView(final ActionLink link) {
        // create the video view
        final AzimovVideoView videoView = new AzimovVideoView(context);
        // add layout params
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoView.setLayoutParams(layoutParams);
        ((LinearLayout.LayoutParams) videoView.getLayoutParams()).setMargins(getTileMargin(), getTileMargin(), getTileMargin(), getTileMargin());
        // The link's picture URL serves as the video source, since a video link has no separate
        // video field here.
        videoView.setVideo(link.pictureUrl);
        // The click is routed through handleClick so that video tiles are tracked and acted on
        // like image tiles.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick(context, view, link);
            }
        });
        return videoView;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Every row uses the same layout and bindView decides which parts show; with a null parent
        // the root's XML layout parameters are not applied.
        return layoutInflater.inflate(R.layout.row_action_links, null);
    }

    /**
     * Create the view for an action link
     */
    private View createLinkView(@NonNull final ActionLink link) {
        // check what type of link we have
        View view = null;
        // ROW and COLUMN links become LinearLayout containers whose children are the links stored
        // under this link's serial, each built by a recursive call, so rows and columns can nest
        // to any depth.
        if (ActionLink.ActionType.ROW == link.actionType ||
                ActionLink.ActionType.COLUMN == link.actionType) {
            // create a horizontal linear view
            LinearLayout linearLayout = new LinearLayout(context);
            // A ROW lays its children side by side, while a COLUMN stacks them.
            linearLayout.setOrientation(ActionLink.ActionType.ROW == link.actionType ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            // check if we have a column and we need weight
            ViewGroup.LayoutParams contentLayoutParams = null;
            if (ActionLink.ActionType.COLUMN == link.actionType) {
                // check what weight we need to use
                int weight = 1;
                // The column weight comes from the action value when it is all digits; for example
                // "2" gives weight 2, taking twice the width of a weight-1 sibling column, while
                // an empty value or "2.5" keeps weight 1.
                if (!TextUtils.isEmpty(link.actionValue) && TextUtils.isDigitsOnly(link.actionValue)) {
                    weight = Integer.parseInt(link.actionValue);
                }
                // set the layout params
                contentLayoutParams = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) contentLayoutParams).weight = weight;
            } else {
                // A ROW container fills the parent width and wraps its height, with no weight.
                contentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // create all links into the content view
            Cursor cursor = ActionLink.queryLinksForParent(
                    context,
                    link.serial,
                    useTabletLayout,
                    useWideLayout);
            // Each child ActionLink is read from the current cursor position, and the cursor is
            // closed only after all children have been built.
            while (cursor.moveToNext()) {
                linearLayout.addView(createLinkView(new ActionLink(cursor)));
            }
            cursor.close();
            linearLayout.setLayoutParams(contentLayoutParams);
            // set the view to be the linear layout
            view = linearLayout;
        } else if (link.actionType == ActionLink.ActionType.HTMLTILE) {
            // The action value is rendered as HTML with the asset folder as base URL, so relative
            // references in it resolve to files bundled in the app.
            WebView webView = new WebView(context);
            webView.loadDataWithBaseURL("file:///android_asset/", link.actionValue, "text/html", "utf-8", null);
            view = webView;
        } else if (link.pictureUrl.contains(".mp4")) {
            view = createVideoView(link);
        } else {
            // Every other type, including BLANK, becomes an image tile.
            view = createTileView(link);
        }
        return view;
    }

    /**
     * opens the links as an youtube video
     */
    protected void openEvent(String eventId) {
        // The stored FragmentActivity is passed as the Activity that plays the video for the given
        // event id.
        EventObj.playVideo((Activity) activity, eventId);
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        // Views inflated from a layout without generic_layout are left unbound.
        ViewGroup generic_layout = (ViewGroup) view.findViewById(R.id.generic_layout);
        if (generic_layout == null)
            return;
        ViewGroup text_layout = (ViewGroup) view.findViewById(R.id.text_layout);
        ImageView generic_image_item = (ImageView) view.findViewById(R.id.generic_image_item);
        View divider = view.findViewById(R.id.divider);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        TextView title = (TextView) view.findViewById(R.id.title);

        // Row views are recycled, so each bind first resets every part to its default state before
        // the action type decides what to show.
        generic_layout.removeAllViews();
        generic_layout.setVisibility(View.GONE);
        // Right padding is always the tile margin, and bottom padding is added only on the last
        // cursor row; nested tiles carry only left and top margins, so this padding closes the
        // grid on the right and at the bottom.
        generic_layout.setPadding(0, 0, getTileMargin(), cursor.isLast() ? getTileMargin() : 0);
        text_layout.setVisibility(View.VISIBLE);
        generic_image_item.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);
        View countView = view.findViewById(R.id.count);
        // The count view's tag holds the previous inbox subscription; removing it from the
        // CompositeDisposable also disposes it, so an old count stream cannot update a row now
        // showing another link.
        if (countView != null && countView.getTag(R.id.count) instanceof Disposable) {
            disposables.remove((Disposable) countView.getTag(R.id.count));
            countView.setTag(R.id.count, null);
            countView.setVisibility(View.GONE);
        }

        // build an action link object
        final ActionLink link = new ActionLink(cursor);
        // load the restriction status
        Restrictions.EventRestrictionStatus eventRestrictionStatus = Restrictions.EventRestrictionStatus.NORMAL;
        // check if we have the data available
        if (Util.isNotEmpty(link.accessRestriction) && Util.isNotEmpty(link.accessEffect)) {
            // The restriction lookup runs only when both the restriction and the effect are
            // non-empty; otherwise the row keeps the NORMAL status.
            eventRestrictionStatus = Restrictions.getInstance().getEventStatus(this.context, link.accessRestriction, link.accessEffect);
        }

        // Banner, gallery preview and ROW links are checked before the restriction status, so
        // HIDDEN and DISABLED affect only the remaining types.
        if (link.actionType == ActionLink.ActionType.BANNER) {
            Drawable drawable = Theme.DrawableBuilder.of(context)
                    .setDefaultRes(R.drawable.social_banner)
                    .build();
            // If the theme yields no banner drawable, the image view stays hidden and the row
            // shows nothing visible.
            if (drawable != null) {
                generic_image_item.setImageDrawable(drawable);
                generic_image_item.setVisibility(View.VISIBLE);
            }
            title.setVisibility(View.INVISIBLE);
            text_layout.setVisibility(View.GONE);
            thumbnail.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.GONE);

            // Banner clicks go through handleClick, and performAction then treats BANNER like
            // WEBSITE, opening the action value.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick(context, v, link);
                }
            });
        } else if (link.actionType == ActionLink.ActionType.GALLERYPREVIEW) {
            // we want to show the generic view
            generic_layout.setVisibility(View.VISIBLE);
            text_layout.setVisibility(View.GONE);

            // add the gallery thumbnails view as a child to the content
            GalleryThumbsView galleryThumbsView = createGalleryView();
            RelativeLayout.LayoutParams galleryLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            galleryLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // createGalleryView returns null for non-Instagram preview types, and then the generic
            // layout stays visible but empty.
            if (galleryThumbsView != null) {
                generic_layout.addView(galleryThumbsView, galleryLayoutParams);
            }

        } else if (link.actionType == ActionLink.ActionType.ROW) {
            // reset the view background
            Reflect.setBackground(view, null);
            view.setBackgroundColor(Color.TRANSPARENT);
            // we want to show the generic view
            generic_layout.setVisibility(View.VISIBLE);
            text_layout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            // add the row view as a child to the content
            View linkView = createLinkView(link);
            generic_layout.addView(linkView);
        } else if (eventRestrictionStatus == Restrictions.EventRestrictionStatus.HIDDEN) {
            // A hidden link shows neither text nor divider; no new click listener is set on this
            // path.
            text_layout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            title.setText(link.title);
            title.setVisibility(View.VISIBLE);

            // When showThumbnails is true, the thumbnail is hidden, the reverse of what the name
            // suggests.
            if (showThumbnails) {
                thumbnail.setVisibility(View.GONE);
            } else {
                thumbnail.setVisibility(View.VISIBLE);
                // The thumbnail URL is read straight from the cursor column rather than from the
                // ActionLink; getColumnIndexOrThrow throws if the column is missing.
                String picUrl = cursor.getString(cursor.getColumnIndexOrThrow("picture_url_android"));

                Drawable defaultIcon = getIconDrawable(context, link);

                // the special value 'blank' hides the thumbnail
                if ("blank".equals(picUrl)) {
                    // The value "blank" hides the thumbnail, an http or https URL is loaded
                    // remotely with the type icon as placeholder, any other non-empty value is
                    // passed to Reflect.getDrawable, and an empty value uses the type icon.
                    thumbnail.setVisibility(View.GONE);
                } else if (Util.isNotEmpty(picUrl)) {
                    if (picUrl.startsWith("http")) {
                        ImageUtil.PopulateImageView.create(thumbnail, picUrl)
                                .setPlaceholder(defaultIcon)
                                .load();
                    } else {
                        Drawable d = Reflect.getDrawable(context, picUrl);
                        // When Reflect.getDrawable finds nothing, the type-based default icon is
                        // shown instead.
                        thumbnail.setImageDrawable(d == null ? defaultIcon : d);
                    }
                } else {
                    thumbnail.setImageDrawable(defaultIcon);
                }
            }

            // check for unread push
            if (link.actionType == ActionLink.ActionType.UAINBOX) {
                // The count view is shown at once and then hidden or filled once the unread count
                // arrives.
                final TextView countTv = (TextView) view.findViewById(R.id.count);
                countTv.setVisibility(View.VISIBLE);
                // Each bind of an inbox row replaces the row's previous subscription, and the
                // current one is held in disposables.
                final Disposable subscription = Product.getInstance().getAppComponent(PushAppComponent.class).getInbox().getUnreadMessageCountUseCase().getUnreadCount()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(count -> {
                                    // The count is fetched on the io scheduler and delivered on
                                    // the main thread; a positive count such as 3 shows "3" in the
                                    // default locale, while zero or an error hides the badge.
                                    if (count > 0) {
                                        countTv.setVisibility(View.VISIBLE);
                                        countTv.setText(String.format(Locale.getDefault(), "%d", count));
                                    } else {
                                        countTv.setVisibility(View.GONE);
                                    }
                                },
                                error -> {
                                    countTv.setVisibility(View.GONE);
                                });
                // Storing the subscription in the tag lets the next bind of this recycled view
                // find and remove it, while the composite keeps all live subscriptions in one
                // place.
                countTv.setTag(R.id.count, subscription);
                disposables.add(subscription);
            }

            // A disabled link shows an alert with the configured title and message instead of
            // acting, so no analytics or game action is recorded for it.
            if (eventRestrictionStatus == Restrictions.EventRestrictionStatus.DISABLED) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // show the alert dialog
                        new AlertDialog.Builder(context)
                                .setTitle(SEMANTICS.actionLinksDisabledTitle())
                                .setMessage(SEMANTICS.actionLinksDisabledMessage())
                                .setPositiveButton(R.string.close, null)
                                .create().show();
                    }
                });
            } else {
                // After the action, the row-selected listener is told only when the slave pane of
                // a two-pane layout is showing.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // perform the host action
                        handleClick(context, v, link);
                        // check if the slave was shown
                        if (Util.isSlavePaneShown((Activity) activity)) {
                            // call the on row selected listener
                            rowSelectedListener.onRowSelected(v);
                        }
                    }
                });
            }
        }
    }

    protected void openAbout() {
        ReplaceInfoUtil
                .handleNav(new Nav("/about"));
    }

    /**
     * Opens a PDF based on the link action value
     */
    protected void openPdf(final String actionValue) {
        // create an anonymous inner class with an overriden method onSearchRequested
        // that denies search from this dialog
        final ProgressDialog pd = new ProgressDialog(context) {
            // Returning false keeps the search key from opening search over the loading dialog.
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };
        pd.setTitle(R.string.eventdetail_doc_loading);
        // The dialog cannot be cancelled by the user; it is dismissed only from the file callback.
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // The dialog is published through a static field so the progress callback updates it
        // through FileCacher.progressDialog.
        FileCacher.progressDialog = pd;

        // The file callback may arrive off the main thread, so dismissal and opening are posted to
        // it; when no file is delivered, the dialog is only dismissed.
        FileCacher.downloadPdf(context, actionValue, false, null, new FileCache.Listener() {

            @Override
            public void onFile(final String docTitle, final File docFile, final String docMimetype, final boolean fromCache) {
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        if (docFile != null) {
                            Util.openPdf(context, docFile);
                        }
                    }
                });
            }
        }, new OnProgressListener() {
            @Override
            public void onProgress(final long downloaded, final long length) {
                if (FileCacher.progressDialog != null) {
                    // Progress is computed in long arithmetic before narrowing to int; for example
                    // 512000 of 2048000 bytes gives 25.
                    final int newProgress = (int) (downloaded * 100L / length);
                    FileCacher.progressDialog.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * The action value is passed as the target of OpenWebSite, unlike openWebSite, which builds
     * from a URL and sets a title.
     */
    protected void openHtml(final String actionValue) {
        Util.OpenWebSite
                .forTarget(activity, actionValue)
                .open();
    }

    private View createTileView(final ActionLink link) {
        // inflate the tile view
        final View view = View.inflate(context, R.layout.action_link_tile, null);
        // load the views
        ResizableImageView image = (ResizableImageView) view.findViewById(R.id.image);

        // A picture size string fixes the image aspect ratio before loading, so the tile keeps its
        // height while the image is still loading.
        if (!TextUtils.isEmpty(link.pictureSize)) {
            image.setFixedRatioFromString(link.pictureSize);
        }
        Drawable placeHolder = Theme.DrawableBuilder.of(context)
                .setDefaultRes(R.drawable.action_links_tile_place_holder)
                .build();
        // Remote images load with the themed placeholder, and links without a picture show the
        // placeholder alone.
        if (!TextUtils.isEmpty(link.pictureUrl)) {

            ImageUtil.PopulateImageView.create(image, link.pictureUrl)
                    .setPlaceholder(placeHolder)
                    .load();

        } else {
            image.setImageDrawable(placeHolder);
        }

        TextView title_float = (TextView) view.findViewById(R.id.title_centered);
        TextView title = (TextView) view.findViewById(R.id.title);
        // A tile without a picture shows its title centred over the placeholder in the tile text
        // colour; the lower title view is always hidden.
        if (TextUtils.isEmpty(link.pictureUrl)) {
            title_float.setText(link.title);
            title_float.setTextColor(Theme.getColor(context, R.color.action_links_tile_textColor));
            title_float.setVisibility(View.VISIBLE);
        } else {
            title_float.setVisibility(View.GONE);
        }
        title.setVisibility(View.GONE);
        // check if this tile has an action
        if (link.actionType != ActionLink.ActionType.BLANK) {
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick(context, v, link);
                }
            });
        } else {
            if (view instanceof FrameLayout) {
                ((FrameLayout) view).setForeground(null);
            }
            view.setClickable(false);
            view.setOnClickListener(null);
        }
        // Tiles get only left and top margins, so neighbouring tiles are separated by one margin,
        // not two; the right and bottom edges come from the padding that bindView sets on the
        // generic layout.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        ((LinearLayout.LayoutParams) view.getLayoutParams()).setMargins(getTileMargin(), getTileMargin(), 0, 0);
        return view;
    }

    /**
     * Handle the click action for the action link and track
     * the tap action
     */
    private void handleClick(@NonNull final Context context, @NonNull final View view, ActionLink link) {

        // trig the analytics
        if (link.actionType == ActionLink.ActionType.HTML &&
                Util.isNotEmpty(link.actionValue)) {
            // HTML links are logged with the label "html content" instead of their raw markup;
            // other links log their action value, and a null title is logged as an empty string.
            trackEvent(new GenericAnalyticEvent(analyticsSource,
                    link.title != null ? link.title : "",
                    "html content"));
        } else {
            trackEvent(new GenericAnalyticEvent(analyticsSource,
                    link.title != null ? link.title : "",
                    link.actionValue));
        }

        // build the parameters for the game engine
        final HashMap<String, Object> params = new HashMap<>();
        // The game engine receives the link serial, so game actions can be counted per link.
        params.put("serial", link.serial);

        // trigger the game action
        GameApi.getInstance().trackAction(GameActionType.ACTION_LINK, params);

        // perform the action
        performAction(view, link);
    }

    /**
     * tracks an event based on the provided analytic event
     */
    private void trackEvent(@NonNull final GenericAnalyticEvent event) {
        // track via the analytics manager
        Product.getInstance()
                .getAnalyticsManager()
                .trackEvent(event);
    }

    /**
     * The branches are tested in order and the first match wins, so title words take precedence
     * over later type checks; a link titled "About our YouTube channel" gets the YouTube icon.
     */
    protected Drawable getIconDrawable(Context context, final ActionLink actionLink) {
        int resId = 0;
        String title = actionLink.title.toLowerCase();
        if (title.contains("youtube") || (actionLink.actionType == ActionLink.ActionType.YOUTUBE)) {
            resId = R.drawable.ic_social_youtube;
        } else if (title.contains("twitter") || title.contains("tweet")) {
            resId = R.drawable.ic_social_twitter;
        } else if (title.contains("about") || actionLink.actionType == ActionLink.ActionType.ABOUTUS) {
            resId = R.drawable.ic_social_info;
        } else if (title.contains("facebook")) {
            resId = R.drawable.ic_social_facebook;
        } else if (actionLink.actionType == ActionLink.ActionType.SLIDESHOW) {
            resId = R.drawable.ic_social_gallery;
        } else if (actionLink.actionType == ActionLink.ActionType.FLICKR_PHOTO_GALLERY ||
                actionLink.actionType == ActionLink.ActionType.FLICKR_SET_PHOTO_GALLERY ||
                actionLink.actionType == ActionLink.ActionType.FLICKR_POST_PHOTO) {
            resId = R.drawable.ic_social_flickr;
        } else if (actionLink.actionType == ActionLink.ActionType.EMAIL ||
                actionLink.actionType == ActionLink.ActionType.UAINBOX) {
            resId = R.drawable.ic_social_email;
        } else if (actionLink.actionType == ActionLink.ActionType.RSS) {
            resId = R.drawable.ic_social_rss;
        } else if (actionLink.actionType == ActionLink.ActionType.AURASMA) {
            resId = R.drawable.ic_social_aurasma;
        } else if (title.matches("(l|L)inked.*(i|I)n.*")) {
            resId = R.drawable.ic_social_linkedin;
        } else if (title.matches("(?i).*Instagram.*")) {
            resId = R.drawable.ic_social_instagram;
        } else if (actionLink.actionType == ActionLink.ActionType.APP_PREFERENCES) {
            resId = R.drawable.footer_preferences;
        } else if (actionLink.actionType == ActionLink.ActionType.RATE_THIS_APP) {
            resId = R.drawable.ic_social_rate;
        } else if (actionLink.actionType == ActionLink.ActionType.TELL_A_FRIEND) {
            resId = R.drawable.ic_social_tellafriend;
        } else if (actionLink.actionType == ActionLink.ActionType.SEND_FEEDBACK) {
            resId = R.drawable.ic_social_feedback;
        } else if (actionLink.actionType == ActionLink.ActionType.DISABLE_GOOGLE_ANALYTICS) {
            AnalyticsManager analyticsManager = Product.getInstance().getAnalyticsManager();
            // The analytics toggle icon reflects the current state: enabled shows
            // btn_check_off_holo_dark and disabled shows checkmark_gray, the same pairing
            // performAction applies right after toggling.
            resId = analyticsManager.isEnabled() ? R.drawable.btn_check_off_holo_dark : R.drawable.checkmark_gray;
        } else {
            // Default icon for all other links
            resId = R.drawable.ic_social_website;
        }
        return Theme.DrawableBuilder.of(context)
                .setDefaultRes(resId)
                .build();
    }

    /**
     * Default action perform for a action link
     */
    protected void performAction(@NonNull final View v, @NonNull final ActionLink actionLink) {

        // Types that need an action value do nothing when it is empty, and types not listed here
        // have no click effect.
        if (actionLink.actionType == ActionLink.ActionType.YOUTUBE && Util.isNotEmpty(actionLink.actionValue)) {
            openEvent(actionLink.actionValue);
        } else if ((actionLink.actionType == ActionLink.ActionType.WEBSITE || actionLink.actionType == ActionLink.ActionType.BANNER) && Util.isNotEmpty(actionLink.actionValue)) {
            // Execute web and banner types
            openWebSite(actionLink.actionValue, actionLink.title);
        } else if (actionLink.actionType == ActionLink.ActionType.HTML && Util.isNotEmpty(actionLink.actionValue)) {
            openHtml(actionLink.actionValue);
        } else if (actionLink.actionType == ActionLink.ActionType.PDF && Util.isNotEmpty(actionLink.actionValue)) {
            openPdf(actionLink.actionValue);
        } else if (actionLink.actionType == ActionLink.ActionType.ABOUTUS) {
            openAbout();
        } else if (actionLink.actionType == ActionLink.ActionType.SUBGROUP) {
            final Nav nav = new Nav("/action_links");
            // The subgroup route carries this link's serial as the parent reference for the list
            // it opens.
            nav.setParentRef(actionLink.serial);
            ReplaceInfoUtil.handleNav(nav);
        } else if (actionLink.actionType == ActionLink.ActionType.INSTAGRAM_PHOTO_GALLERY) {
            openInstagramGallery();
        } else if (actionLink.actionType == ActionLink.ActionType.EMAIL) {
            sendEmail(actionLink.actionValue);
        } else if (actionLink.actionType == ActionLink.ActionType.SLIDESHOW) {
            openGallery();
        } else if (actionLink.actionType == ActionLink.ActionType.UAINBOX) {
            openRichPush();
        } else if (actionLink.actionType == ActionLink.ActionType.APP_PREFERENCES) {
            openSettings();
        } else if (actionLink.actionType == ActionLink.ActionType.RATE_THIS_APP) {
            About_Fragment.rateApp(activity);
        } else if (actionLink.actionType == ActionLink.ActionType.TELL_A_FRIEND) {
            About_Fragment.showTellAFriendDialog(activity);
        } else if (actionLink.actionType == ActionLink.ActionType.SEND_FEEDBACK) {
            About_Fragment.sendFeedback(activity);
        } else if (actionLink.actionType == ActionLink.ActionType.DISABLE_GOOGLE_ANALYTICS) {
            final AnalyticsManager analyticsManager = Product.getInstance().getAnalyticsManager();
            // Tracking is stopped or started, and the thumbnail in the clicked row is swapped at
            // once, so the row shows the new state without a rebind.
            if (analyticsManager.isEnabled()) {
                analyticsManager.stop();
                ImageView image = (ImageView) v.findViewById(R.id.thumbnail);
                image.setImageResource(R.drawable.checkmark_gray);
            } else {
                analyticsManager.start();
                ImageView image = (ImageView) v.findViewById(R.id.thumbnail);
                image.setImageResource(R.drawable.btn_check_off_holo_dark);
            }
        }
    }

    /**
     * Sends the email based on the email_json provided
     */
    protected void sendEmail(final String emailAsJson) {
        // Each field defaults to empty, so an empty or unparsable value still opens a blank email.
        String emailAddr = "";
        String subject = "";
        String body = "";

        // check if we got json in the action link
        if (!TextUtils.isEmpty(emailAsJson)) {
            // Fields are read in order and any missing key throws, so JSON with email and body but
            // no subject keeps the address and leaves subject and body empty.
            try {
                JSONObject json = new JSONObject(emailAsJson);
                emailAddr = json.getString("email");
                subject = json.getString("subject");
                body = json.getString("body");
            } catch (JSONException e) {
                Log.warn(ActionLinksAdapter.class.getSimpleName(), "Unable to parse email json");
            }
        }

        // send the email
        Util.sendEmail(context, new String[]{emailAddr}, subject, body, null, null);
    }

    protected void openWebSite(String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            // check for url scheme
            if (url.startsWith("/")) {
                // A path starting with "/" is turned into an app deep link; "/news" becomes the
                // app scheme followed by "://" and "/news", giving three slashes after the scheme.
                url = context.getString(R.string.app_url_scheme) + "://" + url;
            }
            Util.OpenWebSite openWebSite = Util.OpenWebSite.forUrl(activity, url);
            openWebSite.setTitle(title);
            openWebSite.open();
        }

    }
}

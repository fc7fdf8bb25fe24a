/*
 * Binds attendee cursor rows into list rows showing the name, company, a favorite control,
 * top-right icons and a lazily loaded thumbnail. The constructors read configuration and theme
 * flags once, and bindView applies them to every row. bindView reads columns KIND_0 to KIND_4,
 * tags the row with the attendee id, and then calls setFavoriteState, loadTopRightIcons and
 * loadThumbnail in turn. One thumbnailLoader serves all rows: newView, getView and bindView each
 * report to it, and loadThumbnail passes it the image. Top-right icons are worked out on the disk
 * thread and posted back, guarded by the row's id tag.
 */
package com.selbero.azimov.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

public class AttendeeAdapter extends RowAdapter {
    private String query;
    /**
     * These three flags are read once at construction, so configuration or theme changes reach
     * rows only through a new adapter.
     */
    private final boolean roundedThumbnails, thumbnailsEnabled, favoriteButtonEnabled;
    /**
     * Built once and reused as the placeholder for every thumbnail, instead of creating a drawable
     * on each bind.
     */
    private final Drawable placeholderDrawable;
    // stores a list of event ids to show the heart next to each event that user is a part of
    private String userFavoriteIds = "";
    // lazy image population
    private DeferredPopulateThumbnailAdapter thumbnailLoader = new DeferredPopulateThumbnailAdapter();


    /**
     * The current user ID
     */
    private final long currentUserId = AttendeeApi.getInstance().getAttendeeId();

    public AttendeeAdapter(Activity activity) {
        // The default click handler casts the row tag to Long, so it relies on bindView having
        // tagged the row with the attendee id through setRowTag.
        this(activity, view -> Attendee.openProfile(((Long) view.getTag()).longValue()));

        // this is a list of favorite event ids so that we avoid having to proactively fetch all
        // the favorite events for each row
        this.userFavoriteIds = EventFavorites.getActiveEventSerialsQuery();
    }

    /**
     * This constructor leaves userFavoriteIds empty; only the one-argument constructor fills it.
     */
    public AttendeeAdapter(Activity activity, View.OnClickListener listener) {
        super(activity, null, listener);
        // The cast requires the passed Activity to be a FragmentActivity, or a ClassCastException
        // is thrown here; favoriteView.bind later receives this activity.
        this.activity = (FragmentActivity) activity;
        this.thumbnailsEnabled = CONFIG.showAttendeeRowThumbnail();
        this.favoriteButtonEnabled = CONFIG.favoriteSeparatorEnabledFor("attendee");
        this.roundedThumbnails = Theme.getFlag("attendee_row_thumbnail_rounded_enabled", false);
        this.placeholderDrawable = ViewUtil.createPlaceholder(Controller.getAppContext(), ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
    }

    public void setQuery(String searchQuery) {
        this.query = searchQuery;
    }

    @Override
    protected int getLayoutResource(Cursor c) {
        return R.layout.row_attendee;
    }

    @Override
    protected int getSectionColumn(Cursor c) {
        // Sections group on the same column that bindView reads as the last name.
        return Attendee.KIND_2;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        // Reports each freshly inflated row to the shared thumbnail loader. Recycled rows skip
        // newView and do not reach this call.
        this.thumbnailLoader.recordTick();
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // normal view stuff
        View view = super.getView(position, convertView, parent);
        // Every row returned, new or recycled, is attached to the loader after super.getView has
        // bound it.
        this.thumbnailLoader.attachView(view);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // set the highlight text
        super.addSimpleSectionHeader(context, view, cursor, this.query);

        // handle lazy loading
        this.thumbnailLoader.onScrollUpdate();

        // set the values
        ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.tag_view_holder_id);

        // Column order is fixed by the Attendee KIND constants: id, first name, last name, picture
        // URL, company.
        final long id = cursor.getLong(Attendee.KIND_0);
        final String firstName = cursor.getString(Attendee.KIND_1);
        final String lastName = cursor.getString(Attendee.KIND_2);
        final String pictureUrl = cursor.getString(Attendee.KIND_3);
        final String company = cursor.getString(Attendee.KIND_4);

        // A lightweight Attendee keyed by id only, passed to the favorite view and used on the
        // background thread for data lookups.
        Attendee attendee = new Attendee(id);

        // attach id
        setRowTag(view, id);

        // The row tag must be set before this call and before the icon loading, because the posted
        // UI work compares the tag with this id.
        setFavoriteState(view, attendee);

        // this is the centre piece
        setText((TextView)viewHolder.get(R.id.title), firstName + " " + lastName);
        TextView subtitle = viewHolder.get(R.id.subtitle);
        // An empty or null company hides the subtitle, so a recycled row does not keep the company
        // text from its last binding.
        if(!TextUtils.isEmpty(company)){
            setVisible(subtitle, true);
            setText(subtitle, company);
        } else {
            setVisible(subtitle, false);
        }

        // load the top right icons
        loadTopRightIcons(view, context, viewHolder, id, attendee);

        // The thumbnail is handled last and only touches the thumbnail view, so its order among
        // the other steps is free.
        loadThumbnail(id, viewHolder, pictureUrl);

    }

    protected void setFavoriteState(View view, Attendee attendee) {
        FavoriteView favoriteView = ((ViewHolder) view.getTag(R.id.tag_view_holder_id)).get(R.id.favorite);
        if (favoriteView != null) {
            // The signed-in attendee gets INVISIBLE rather than GONE, which keeps the row layout
            // aligned with rows that do show the heart.
            if (attendee.getSerial() == this.currentUserId) {
                favoriteView.setVisibility(View.INVISIBLE);
            } else {
                favoriteView.bind(attendee, "", this.activity, favoriteButtonEnabled);
                favoriteView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The icons depend on a data extension and on a favorites lookup, so both are computed off the
     * UI thread and then added as ImageViews.
     */
    protected void loadTopRightIcons(View view, Context context, ViewHolder viewHolder, long id, Attendee attendee) {
        final LinearLayout topRightLayout = viewHolder.get(R.id.ll_top_right);
        if (topRightLayout != null) {
            // Clears icons left from the row's previous binding; without it, recycled rows would
            // stack old and new icons.
            topRightLayout.removeAllViews();
            ThreadManager.diskManager().execute(() -> {
                // load the data in another thread then bind to UI thread
                String topRightImageResource = attendee.getDataExtensionByKey("top_right_image_resource");

                boolean favorited = ShareMyScheduleStore.getInstance().hasFavoriteEvents(attendee, userFavoriteIds);

                // update the ui in the ui thread
                topRightLayout.post(() -> {
                    // By the time this runs, the row may have been rebound to another attendee, so
                    // icons are added only if the row tag still equals this id.
                    if (view.getTag().equals(id)) {
                        if (Util.isNotEmpty(topRightImageResource)) {
                            Drawable topRightDrawable = Reflect.getDrawable(context, topRightImageResource);
                            ImageView imageView = new ImageView(topRightLayout.getContext());
                            imageView.setImageDrawable(topRightDrawable);
                            topRightLayout.addView(imageView);
                        }


                        if (favorited) {
                            ImageView imageView = new ImageView(topRightLayout.getContext());
                            imageView.setImageResource(R.drawable.heart_cannes);
                            topRightLayout.addView(imageView);
                        }
                    }
                });
            });

        }
    }

    /**
     * With thumbnails disabled the view is GONE, so the title takes its space; when enabled,
     * setOval decides between circle and the view's own shape.
     */
    protected void loadThumbnail(long id, ViewHolder viewHolder, String pictureUrl) {
        RoundedImageView roundedImageView = viewHolder.get(R.id.thumbnail);
        if (roundedImageView != null) {
            if (thumbnailsEnabled) {
                roundedImageView.setVisibility(View.VISIBLE);
                roundedImageView.setOval(roundedThumbnails);
                this.thumbnailLoader.populate(id, roundedImageView, pictureUrl, placeholderDrawable);
            } else {
                roundedImageView.setVisibility(View.GONE);
            }
        }
    }
}

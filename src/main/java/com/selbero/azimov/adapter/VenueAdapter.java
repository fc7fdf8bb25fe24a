/*
 * Binds venue rows whose first cursor column is the venue serial: each row builds a Venue from it
 * and shows its picture, name, full address and subtitle, plus a favourite toggle. When the venue
 * table has both access extension columns, Restrictions turns them into a status. That status
 * leaves the row clickable, collapses it out of sight, or makes a tap show an explanatory alert
 * instead. The default click listener reads the tapped view's tag as the venue serial and opens
 * that venue in navigation; filterText feeds the section header.
 */
package com.selbero.azimov.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FavoriteView;

public class VenueAdapter extends RowAdapter {
    private String filterText;


    /**
     * The default listener casts the tapped view's tag to Long, so whatever sets the tag must
     * store a Long serial or the tap throws ClassCastException.
     */
    public VenueAdapter(FragmentActivity activity) {
        super(activity, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Long venueSerial = (Long)v.getTag();

                final Venue venue = new Venue(venueSerial);
                venue.openInNavigation();
            }
        });
        this.activity = activity;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    @Override
    protected int getLayoutResource(Cursor cursor) {
        return R.layout.row_3lines;
    }

    /**
     * Takes both context and activity from the fragment, so the fragment must already be attached
     * to an activity when the adapter is created.
     */
    public VenueAdapter(Fragment fragment, View.OnClickListener clickListener, String filterText) {
        super(fragment.getActivity(), null, clickListener);
        this.activity = fragment.getActivity();
        this.filterText = filterText;
    }

    /**
     * Uses the same navigation listener as the activity constructor, for callers that supply only
     * filter text.
     */
    public VenueAdapter(Fragment fragment, String filterText) {
        this(fragment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Long venueSerial = (Long)v.getTag();

                final Venue venue = new Venue(venueSerial);
                venue.openInNavigation();
            }
        }, filterText);
    }

    public void bindView(View view, final Context context, final Cursor cursor)  {
        super.bindView(view, context, cursor);

        super.addSimpleSectionHeader(context, view, cursor,filterText);

        ImageView imageView = (ImageView)view.findViewById(R.id.thumbnail);
        TextView title = (TextView)view.findViewById(R.id.title);
        TextView subtitle = (TextView)view.findViewById(R.id.subtitle);
        TextView subtitle2 = (TextView)view.findViewById(R.id.subtitle2);
        FavoriteView favoriteView = (FavoriteView)view.findViewById(R.id.favorite);

        final long id = cursor.getLong(0);
        setRowTag(view, id);

        final Venue venue = new Venue(id);
        venue.name();
        favoriteView.bind(venue, "", activity, CONFIG.favoriteSeparatorEnabledFor("venue"));

        // capture restrictions
        Restrictions.EventRestrictionStatus restrictionStatus = Restrictions.EventRestrictionStatus.NORMAL;
        // Both columns must exist in the venue table; with either one missing the status stays
        // NORMAL, and every venue is shown and clickable.
        if(SqliteDB.fieldExists(Database.getDatabase(), "venue", "access_restriction") &&  SqliteDB.fieldExists(Database.getDatabase(), "venue", "access_effect")){
            String restrictionString = venue.getExtensionValue("access_restriction");
            String effectString = venue.getExtensionValue("access_effect");

            restrictionStatus = Restrictions.getInstance().getEventStatus(this.context,restrictionString, effectString);
        }

        View contentView = view.findViewById(R.id.content_layout);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();

        // Rows are recycled, so every branch resets visibility and height; without that, a row
        // collapsed for a hidden venue would stay collapsed when reused for a normal one.
        switch (restrictionStatus){
            case NORMAL:
                // The listener goes on the content layout rather than on the whole row.
                View clickableView = getContentLayout(view);
                clickableView.setOnClickListener(clickListener);
                view.setVisibility(View.VISIBLE);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            case HIDDEN:
                view.setVisibility(View.GONE);
                params.height = 0;
                break;
            case DISABLED:
                clickableView = getContentLayout(view);
                // A disabled venue stays listed, but a tap shows an alert with only a close button
                // instead of opening navigation.
                clickableView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                .setTitle(R.string.venue_disabled_alert_title)
                                .setMessage(R.string.venue_disabled_alert_message)
                                .setPositiveButton(R.string.close, null);
                        builder.create().show();
                    }
                });
                view.setVisibility(View.VISIBLE);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;

        }

        // Hidden rows skip image and text binding, since they are GONE with zero height.
        if(restrictionStatus == Restrictions.EventRestrictionStatus.HIDDEN){
            return;
        }


        if(CONFIG.showVenueRowThumbnail()) {
            setVisible(imageView, true);
            String imagePath = venue.getPictureBigUrl();
            if (imagePath == null) {
                // With no venue picture, the big picture of the venue's category is used instead.
                int categoryId = venue.getCategoryRef();
                VenueCategory category = new VenueCategory(categoryId);
                imagePath = category.getPictureBigUrl();
            }

            ImageUtil.PopulateImageView popup = ImageUtil.PopulateImageView.create(imageView, imagePath);
            popup.setPlaceholder(ViewUtil.createPlaceholder(context, ViewUtil.PLACEHOLDER_TYPE.VENUE));
            popup.load();
        }
        else {
            setVisible(imageView, false);
        }

        setText(title, venue.name());

        String subtitleText = venue.getFullAddress();
        // Uses length(), so getFullAddress must not return null; an empty address hides the
        // subtitle line.
        if(subtitleText.length()>0){
            setVisible(subtitle, true);
            setText(subtitle, subtitleText);
        }
        else {
            setVisible(subtitle, false);
        }

        // The second subtitle is hidden when it is null or empty.
        String subtitle2String = venue.getSubtitle();
        if(!TextUtils.isEmpty(subtitle2String)){
            setVisible(subtitle2, true);
            setText(subtitle2,subtitle2String);
        }
        else {
            setVisible(subtitle2, false);
        }
    }

}

/*
 * Offers a get-directions row for the object's venue. Its label comes from SEMANTICS, its subtitle
 * is the venue's full address when that is not empty, and a click opens a map at the venue's
 * coordinates. The constructor converts the data object to a Venue. getStatus keeps the section
 * hidden unless that conversion produced a venue with a map location, and that check is what the
 * click handler relies on when it uses venue without a null check.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

public class AddressSection extends DetailsSectionImpl {

    private Venue venue;
    private String label = "";
    private String address = "";

    public AddressSection(Cursor cursor, DetailsView view, DataObject object) {
        super(cursor, view, object);
        // May yield null for an object that is not a venue; address then stays "" and getStatus
        // reports HIDDEN.
        venue = DataObjectUtil.toVenue(object);

        this.label = SEMANTICS.venueActionGetDirections();

        if (venue != null) {
            this.address = venue.getFullAddress();
        }
    }

    @Override
    protected View createSectionView(ViewGroup container) {
        ViewUtil.MakeRowItem item = ViewUtil.MakeRowItem.of(getContext(), label);
        item.setIconResource(R.drawable.ic_menu_directions);

        // Handler
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openMap(context, venue.getLatLng(), address);
            }
        });

        // Row colours come from theme resources through the application context, not from the
        // section's own context.
        item.setTitleColor(Theme.getColor(Controller.getAppContext(), R.color.details_row_title_textColor));

        // With an empty address the row shows only the label, with no subtitle line.
        if (!TextUtils.isEmpty(address)) {
            item.setSubtitle(address);
            item.setSubtitleColor(Theme.getColor(Controller.getAppContext(), R.color.details_row_subtitle_textColor));
        }

        return item.build();
    }

    @Override
    public Status getStatus() {
        if (venue != null && venue.hasMapLocation()) {
            return Status.VISIBLE;
        }
        return Status.HIDDEN;
    }
}

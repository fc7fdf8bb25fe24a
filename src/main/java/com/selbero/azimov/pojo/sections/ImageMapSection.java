/*
 * Shows the map tile image of the venue behind a details object. The tiles URL is resolved once at
 * construction, the image loads when its view attaches to a window, and a tap opens it on the
 * zoom-image screen. getStatus keeps the section unattached when no URL was found, for example
 * when the object has no venue.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;

public class ImageMapSection extends DetailsSectionImpl {

    /**
     * Stays null when loadRegion finds no venue.
     */
    private String mapRegion;
    
    public ImageMapSection(Cursor cursor, DetailsView detailsController, DataObject dataObject) {
        super(cursor, detailsController, dataObject);
        loadRegion();
    }

    /**
     * A later call with no venue leaves the earlier URL in place.
     */
    public void loadRegion() {
        DataObject venue = DataObjectUtil.toVenue(this.dataObject);
        if (venue != null) {
            mapRegion = MapRegion.getTilesUrlForVenue(venue.getSerial());
        }
    }
    
    @Override
    protected View createSectionView(ViewGroup viewGroup) {
        final ImageView imageView = new ImageView(getContext());
        // load the image only on attach
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // Runs on each attach, so a view that is attached again loads the image again.
                ImageUtil.PopulateImageView.create(imageView, mapRegion).load();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                   
            }
        });
        
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the tiles URL to the zoom-image screen.
                Nav nav = new Nav("/zoom_image");
                nav.setImageUrl(mapRegion);
                ReplaceInfoUtil.handleNav(nav);
            }
        });       

        return imageView;
    }
    
    @Override
    public DetailsSection.Status getStatus() {
        // Without a URL the section stays NOT_ATTACHED, so no view is shown.
        if (TextUtils.isEmpty(mapRegion)) {
            return DetailsSection.Status.NOT_ATTACHED;
        }
        return DetailsSection.Status.VISIBLE;
    }
}

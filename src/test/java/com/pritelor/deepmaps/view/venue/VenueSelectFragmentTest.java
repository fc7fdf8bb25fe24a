package com.pritelor.deepmaps.view.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.model.Product;
import com.pritelor.deepmaps.DeepMapMapCreator;
import com.pritelor.deepmaps.data.venue.VenueObject;
import com.pritelor.deepmaps.domain.MapRegionDTO;
import com.pritelor.deepmaps.domain.navigation.VenueListResultDTO;
import com.pritelor.screen.map.MapComponent;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Picking a route start or destination: the venue picker's use case, looked up as the picker screen does,
 * lists the map region's venues from the event database.
 * (The screen itself can't open yet: layout/empty_message.xml lacks the container EmptyView fills.)
 */
@RunWith(RobolectricTestRunner.class)
public class VenueSelectFragmentTest {

    @Test
    public void thePickerListsTheRegionsVenues() {
        Model.setDbName("ces");
        assertTrue(Database.loadDatabase(RuntimeEnvironment.getApplication()));
        assertTrue(Database.updateDatabase(RuntimeEnvironment.getApplication()));
        DeepMapMapCreator creator = (DeepMapMapCreator) Product.getInstance().getScreenComponent(MapComponent.class)
                .getMapCreatorRegistry().get(DeepMapMapCreator.class.getName());

        VenueListResultDTO result = creator.getDeepMapScreenComponent().getDeepMapComponent().getVenueSelectorUseCase()
                .loadVenues(new MapRegionDTO(1)).blockingGet();

        List<String> venues = new ArrayList<>();
        for (VenueObject venue : ((VenueListResultDTO.Success) result).getVenues()) {
            venues.add(venue.getOriginalSerial() + " " + venue.getName());
        }
        assertEquals(List.of("v1 Convention Centre", "v4 Garden Stage", "v2 Hall A", "v3 Room 101"), venues);
    }
}

package com.selbero.azimov.pojo;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;

/**
 * Handles automatically setting a favorite on a nav's data object
 */
public class FavoriteNavParser {
	
	/**
	 * Set a favorite on the data object of a nav unless it is hidden
	 * 
	 * @param nav	The nav to set a favorite on
	 */
	public void autoSetFavorite(Nav nav){
		DataObject dobj = nav.getDataObject();
		// Hidden objects are skipped. For each visible one, an analytics event carrying the
		// object's name is tracked after the call.
		if(dobj != null && !dobj.isHidden()){
			dobj.onPause(Controller.getAppContext());
			Product.getInstance().getAnalyticsManager().trackEvent(new GenericAnalyticEvent("Beacons", "Set Favourite Automatically", dobj.name()));

		}
	}
}

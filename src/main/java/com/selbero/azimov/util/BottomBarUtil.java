package com.selbero.azimov.util;

import android.view.View;

import com.selbero.azimov.view.BottomBarView;

/**
 * Bottom bar utilities
 */
public class BottomBarUtil {
		
	/**
	 * Get the bottom bar by the current view
	 * 
	 * @param rootView view to search in
	 * @param bottomBarViewId id of the bottom bar view
	 * @return the bottom bar, or null if not found
	 */
	public static BottomBarView findBottomBar(View rootView, int bottomBarViewId) {		
		// Returns null both for a null root and when the id resolves to a view that is not a
		// BottomBarView.
		if (rootView == null) return null;
		View current = rootView.findViewById(bottomBarViewId);
		if (current instanceof BottomBarView) {
			return (BottomBarView) current;
		}
		return null;
	}

}

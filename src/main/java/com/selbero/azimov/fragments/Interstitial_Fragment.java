package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * Fragment representing an interstitial image.
 */
public class Interstitial_Fragment extends AzimovFragmentImpl {

	/**
	 * Set in onViewCreated; null when the fragment has no navigation.
	 */
	protected Nav nav;

	/**
	 * Navigates to next fragment following the display of the interstitial
	 * information.
	 */
	protected void navigateToNext() {

        // Opens the redirect target of the current navigation; without one there is none.
        if (nav == null) {
            return;
        }
        ReplaceInfoUtil.handleNav(
				new Nav(nav.getRedirect()));

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.nav = getNav();
		if (nav != null) {

			// set background
			view.setBackgroundDrawable(
					Theme.loadDrawable(
							nav.getInterstitialBgUrl(), true));

		}

	}

	@Override
	protected boolean isThemeEnabled() {
		// disable
		return false;
	}
}

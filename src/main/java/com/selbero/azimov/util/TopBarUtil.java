/*
 * Colors a top bar: it looks up the stroke view by id under the bar's parent, then sets the
 * stroke's and the bar's backgrounds from color resources.
 */
package com.selbero.azimov.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

public class TopBarUtil {

	/**
	 * Returns null when topBar is null or its parent is not a ViewGroup.
	 */
	private static View findTopBarStroke(ViewGroup topBar) {
		if (topBar != null) {
			ViewParent parent = topBar.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				ViewGroup parentView = (ViewGroup) parent;
				return parentView.findViewById(R.id.rel_top_bar_stroke);
			}
		}
		return null;
	}

	public static void applyTopBarTheme(ViewGroup topBar) {
		View strokeBar = findTopBarStroke(topBar);
		if (strokeBar != null) {
			Theme.DrawableBuilder db = Theme.DrawableBuilder.fromResId(R.color.topbar_strokeColor);
			Drawable back = db.build();

			Reflect.setBackground(strokeBar, back);
		}

		// The bar background is set even when no stroke view was found.
		Theme.DrawableBuilder bgBuilder = Theme.DrawableBuilder.fromResId(R.color.topbar_bgColor);
		Drawable background = bgBuilder.build();

		Reflect.setBackground(topBar, background);
	}
	
}

/*
 * Implements a Favorite whose status is always HIDDEN and which never counts as favorited or
 * pending. It has no icon, no data object and empty conflict messages, and it ignores observers,
 * keys and view updates.
 */
package com.selbero.azimov.pojo;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

public class HiddenFavorite implements Favorite {

	@Override
	public boolean isFavorite() {
		return false;
	}

	@Override
	public FavoriteStatus getStatus() {
		return FavoriteStatus.HIDDEN;
	}

	@Override
	public void addObserver(FavoriteObserver obs) {
	}

	@Override
	public String getRemoveConflictMessage() {
		return "";
	}

	@Override
	public String getAddConflictMessage() {
		return "";
	}

	@Override
	public void setKey(String key) {
	}

	@Override
	public boolean isPending() {
		return false;
	}

	@Override
	public boolean isFavorited() {
		return false;
	}

	/**
	 * Returns a listener rather than null, so callers can attach it safely. Clicking it does
	 * nothing.
	 */
	@Override
	public View.OnClickListener createClickListener(final FragmentActivity activity, final FavoriteView favView) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	@Override
	public void updateView(FavoriteChange change, FavoriteView favoriteView) {
		
	}

	/**
	 * Toggling changes nothing and reports HIDDEN again.
	 */
	@Override
	public FavoriteStatus toggle(ToggleListener toggleListener, Activity activity, int id) {
		return FavoriteStatus.HIDDEN;
	}

	@Override
	public DataObject getDataObject() {
		return null;
	}


}

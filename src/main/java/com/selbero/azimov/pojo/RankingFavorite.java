/*
 * Implements a favorite whose status carries a rank from 0 up to the configured maximum. The rank
 * decides the drawable or icon key. Clicks go to RankingFavoriteClickListener, and toggling
 * delegates to updateFavorite from the base class. Incoming codes are mapped to a status through
 * statusFromCode.
 */
package com.selbero.azimov.pojo;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.listeners.RankingFavoriteClickListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * Favorite with multiple states (a ranking)
 */
public class RankingFavorite extends BaseFavorite {


	/**
	 * Get the highest possible rank for this RankingFavorite
	 * 
	 * @return The highest possible rank
	 */
	public static int getMaxRank(){
		// Comes from configuration, and statusFromCode uses it as the upper bound for FAVORITED.
		return CONFIG.favoriteDegreeMax();
	}

	
	public RankingFavorite(DataObject obj) {
		super(obj);
	}

	@Override
	protected int getIconResId(){
		// FAVORITED at rank 1, 2 or 3 picks the matching drawable, and any other rank returns 0.
		// Every other status uses btn_favorite_0.
		switch(status){
		case FAVORITED:
			int rank = status.getRank();
			switch(rank){
				case 1:
					return R.drawable.btn_favorite_1;
				case 2:
					return R.drawable.btn_favorite_2;
				case 3:
					return R.drawable.btn_favorite_3;
			}
			return 0;
		default:
			return R.drawable.btn_favorite_0;
		}
	}

	@Override
	protected String getIconKey(){
		// When rank naming is off, the base class key is used unchanged.
		boolean enabledNamingWithRank = CONFIG.favoriteIconNameWithRank();
		// With rank naming, the key is the assigned key plus the rank. For example, "fav"
		// at rank 2 gives "fav_2".
		String key = enabledNamingWithRank? getAssignedKey() + "_" + loadStatus().getRank():super.getIconKey();
		return key;
	}
	
	@Override
	public String getAddConflictMessage() {
		return SEMANTICS.favoriteConflictAlertMessageFavorite();
	}

	@Override
	public String getRemoveConflictMessage() {
		return SEMANTICS.favoriteConflictAlertMessageUnfavorite();
	}
	
	@Override
	public View.OnClickListener createClickListener(FragmentActivity act, FavoriteView favView){
		return new RankingFavoriteClickListener(this, act, favView);
	}

	@Override
	public FavoriteStatus toggle(Favorite.ToggleListener toggleListener, Activity activity, int id){
		// Ignores the listener, activity and id and returns the base class's updateFavorite
		// result.
		return updateFavorite();
	}

	@Override
	public FavoriteStatus statusFromCode(int status){
		FavoriteStatus ret; 
		// Example with maximum 3: code 0 gives UNFAVORITED, code 2 gives FAVORITED, and code 5
		// gives UNSET. Any code up to the maximum other than 0, including a negative one, yields
		// FAVORITED.
		if(status == 0){
			ret = FavoriteStatus.UNFAVORITED;
		}else if(status <= getMaxRank()){
			ret = FavoriteStatus.FAVORITED;
		}else{
			ret = FavoriteStatus.UNSET;
		}
		
		// The code itself is stored as the rank on whichever status was chosen.
		ret.setRank(status);
		
		return ret;
	}
}

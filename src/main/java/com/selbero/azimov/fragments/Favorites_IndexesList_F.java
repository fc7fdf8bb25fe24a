/*
 * Lists the user's favorite indexes with subtitles, using the "type" and "max_degree" fragment
 * arguments. The maximum degree both limits the loader query and decides whether tier headers
 * appear, together with config flags for subtitle columns and the alphabetic scroll index. When
 * voting is enabled, the voting index id is removed from the requested types before the query.
 * Each FavoriteChange bus event reloads the list.
 */
package com.selbero.azimov.fragments;

import android.view.View;

import com.pritelor.config.CONFIG;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.voting.VotingConfiguration;

import java.util.ArrayList;
import java.util.List;

public class Favorites_IndexesList_F extends Favorites_List_F {

    private int getMaxDegree() {
        // getInt returns 0 when "max_degree" is absent, which turns off tier headers; the
        // arguments bundle itself must be non-null.
        return getArguments().getInt("max_degree");
    }

    @Override
    public void setupContent() {
        super.setupContent();

        prepareAdapters();

        adapter = new IndexWithSubtitlesAdapter(getActivity(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // get the tag
                long indexSerial = (Long) v.getTag();

                // go to detail
                if (indexSerial > 0) {
                    selectedPosition = getListView().getPositionForView(v);
                    selectedPosition = selectedPosition - getListView().getHeaderViewsCount();

                    ReplaceInfoUtil.refreshObject(new Index(indexSerial));
                }

            }
        }, null);


        IndexWithSubtitlesAdapter indexAdapter = ((IndexWithSubtitlesAdapter)adapter);
        indexAdapter.setUseSubtitleColumns(CONFIG.favoritesIndexShowAutoHeader());
        // Tier headers need both the config flag and a degree above 2; a degree of 3 shows them,
        // and a degree of 2 does not.
        indexAdapter.setShowHeaders(CONFIG.favoritesIndexShowTierHeader() && (getMaxDegree() > 2));
        indexAdapter.setShowNameIndex(CONFIG.favoritesIndexShowScrollAlphaIndex());
        mergeAdapter.addAdapter(adapter);

        // set state
        setListShown(false);

        restartLoader();
    }

	
	@Override
	protected SqlCursorLoader createListLoader() {
		// get list 
		String[] types = getArguments().getStringArray("type");

		// if voting, remove the voting index
		VotingConfiguration config = new VotingConfiguration();
		// For example, types {"t1", "vote", "t2"} with voting id "vote" become {"t1", "t2"}; when
		// voting is disabled the array is passed on unchanged.
		if (config.isVotingEnabled()) {
			List<String> newTypes = new ArrayList<String>();

			for (String type : types) {
				if (!type.equals(config.getVotingId())) {
					newTypes.add(type);
				}
			}

			types = newTypes.toArray(new String[newTypes.size()]);
		}
		int maxLength = getMaxDegree();
		// The same maximum degree that controls the tier headers is passed to the loader as its
		// length limit.
		return IndexFavorites.createLoader(getActivity(), types, maxLength);
	}

	@Override
	public CharSequence getTitle() {
		return "";
	}

	
	@Subscribe
	public void onStatusChange(FavoriteChange event) {
		reloadData();
	}



}

/*
 * Filter screen for venue categories and the favourites toggle. It browses the category tree level
 * by level: the root (0 or -1) shows a favourites section and category header, and deeper levels
 * show a back button and an ALL row. Selected leaf category ids live in a lazily loaded set that
 * is saved through VenueCategory after every change. Favourites are stored in Prefs, and each
 * change posts VenueFilterUpdated on the bus and refreshes the count label. The category rows come
 * from loader 0, restarted by showCategory with the current serial and feeding categoryAdapter.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CategoryFilterAdapter;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.Locale;
import java.util.Set;

public class VenueFilter_F extends AzimovList_F {

    /**
     * Serial of the level being shown. 0 and -1 both mean the root, and showCategory sets it
     * first, even if the view is gone.
     */
    private long categoryId;
    private boolean favoritesOn = false;
    private CategoryFilterAdapter categoryAdapter;

    /**
     * Read from storage on first use by getSelectedIds and then edited in place. Every change is
     * followed by saveSelectedIds.
     */
    private Set<Long> selectedCategoryIds;

    /**
     * Clears selected ids and the favourites pref, returns to the root level and notifies
     * subscribers. The id set is cleared in place, so adapters holding the same set see it empty.
     */
    private void clearFilters() {
        this.getSelectedIds().clear();
        VenueCategory.saveSelectedIds(getAppContext(), this.getSelectedIds());
        favoritesOn = false;
        saveFavoritesFilter(false);
        showCategory(-1);
        notifyFilterUpdated();
    }

    private Set<Long> getSelectedIds() {
        if (this.selectedCategoryIds == null) {
            this.selectedCategoryIds = VenueCategory.getSelectedIds(getAppContext());
        }

        return this.selectedCategoryIds;
    }

    /**
     * At the root, the count label is hidden and the clear button appears only while a filter is
     * active. At a deeper level it shows how many of that category's leaves are selected. Example:
     * leaves {3,5,7} and selection {5,9} intersect to {5}, so n=1 and the label shows the
     * one-selected string.
     */
    private void refreshCountLabel() {
        View rootLayout = this.getView();
        if (rootLayout == null) {
            return;
        }

        View clearBtn = rootLayout.findViewById(R.id.clear_btn);
        // 0 and -1 both mean the root level
        if (this.categoryId == 0 || this.categoryId == -1) {
            TextView label = (TextView) this.getView().findViewById(R.id.selected_categories_count);
            label.setVisibility(View.GONE);

            if (this.getSelectedIds().size() > 0 || this.isFavoritesFilterOn()) {

                clearBtn.setVisibility(View.VISIBLE);
                clearBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearFilters();
                    }
                });
            }
            // Otherwise just hide and disable the button
            else {
                clearBtn.setVisibility(View.GONE);
                clearBtn.setOnClickListener(null);
            }
        }
        // if id is not 0 or -1 then we have a valid category id and we should
        // display its specific information about selected categories instead
        else {
            clearBtn.setVisibility(View.GONE);
            clearBtn.setOnClickListener(null);

            VenueCategory vc = new VenueCategory(this.categoryId);
            Set<Long> leafs = vc.getDefaultLeafCategories(this.getAppContext());
            int n = Util.intersect(leafs, this.getSelectedIds()).size();

            TextView label = (TextView) this.getView().findViewById(R.id.selected_categories_count);
            if (n > 0) {
                label.setVisibility(View.VISIBLE);
                label.setText(getString(R.string.filters_category_x_selected, n));
            } else {
                label.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The favourites flag is kept in Prefs rather than the selected-id set; it defaults to false
     * when unset.
     */
    private static void saveFavoritesFilter(boolean o) {
        Prefs.getDefault().putBoolean("pref_map_filter_my_favorites_on", o);
    }

    public static boolean isFavoritesFilterOn() {
        return Prefs.getDefault().getBoolean("pref_map_filter_my_favorites_on", false);
    }

    /**
     * Subscribers hear of the change before the label is recomputed.
     */
    private void notifyFilterUpdated() {
        //notify subscribers
        BusProvider.getBus().post(new VenueFilterSubscriber.VenueFilterUpdated());
        //Get the total count for the visible category
        refreshCountLabel();
    }

    @Override
    protected void setupContent() {
        showCategory(-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filters, container, false);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.empty_progress);
        // The empty-state progress bar starts hidden.
        progressBar.setVisibility(View.GONE);
        return view;
    }

    /**
     * Always uses loader id 0, the only id onCreateLoader accepts; the serial travels in the
     * bundle under "venueCategorySerial".
     */
    private void restartLoader(long categorySerial) {
        Bundle args = new Bundle();
        args.putLong("venueCategorySerial", categorySerial);
        getLoaderManager().restartLoader(0, args, this);
    }

    /**
     * The checkmark starts from the stored pref. Each tap flips the field, persists it, updates
     * the checkmark and notifies subscribers.
     */
    private void addFavoritesRow(MergeAdapter mergeAdapter) {
        View favoritesRow = getActivity().getLayoutInflater().inflate(R.layout.row_1or2lines_checkable, null);
        TextView title = (TextView) favoritesRow.findViewById(R.id.title);
        title.setText(R.string.placesfilters_my_favorites);
        final ImageButton checkmark = (ImageButton) favoritesRow.findViewById(R.id.checkmark);
        this.favoritesOn = isFavoritesFilterOn();
        checkmark.setSelected(this.favoritesOn);

        checkmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoritesOn = !favoritesOn;
                saveFavoritesFilter(favoritesOn);
                checkmark.setSelected(favoritesOn);
                notifyFilterUpdated();
            }
        });

        mergeAdapter.addView(favoritesRow);
    }

    /**
     * Rebuilds the whole list for one level: a section header, then either the ALL row or the
     * favourites section, then the category adapter. It then restarts the loader and refreshes the
     * count label. Returns without building anything when the view no longer exists.
     */
    private void showCategory(final long nextCategoryId) {
        this.categoryId = nextCategoryId;
        MergeAdapter mergeAdapter = new MergeAdapter();
        View rootLayout = this.getView();
        if(rootLayout == null) {
        	return;
        }
        View backBtn = rootLayout.findViewById(R.id.back);
        rootLayout.findViewById(R.id.selected_categories_count).setVisibility(View.GONE);
        //1. View to create the All/None option equivalent
        final View rowView = LayoutInflater.from(this.getActivity()).inflate(R.layout.row_1or2lines_checkable, null);

        // Leaf categories under the level shown, used by the ALL row and its checkmark.
        final Set<Long> defaultLeafs = new VenueCategory(this.categoryId).getDefaultLeafCategories(this.getAppContext());

        // If not at the root (ALL) level
        if (this.categoryId != 0 && this.categoryId != -1) {
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back goes to the parent serial given by VenueCategory.getRootSerial, not
                    // through a history stack.
                    long rootSerial = VenueCategory.getRootSerial(categoryId);
                    VenueFilter_F.this.showCategory(rootSerial);
                }
            });

            String name = VenueCategory.getNameForSerial(this.getActivity(), this.categoryId);
            mergeAdapter.addView(ViewUtil.MakeSectionHeaderItem.of(this.getActivity(), name).build());

            //build the ALL/NONE view
            rowView.findViewById(R.id.arrow).setVisibility(View.GONE);
            ImageButton checkmark = (ImageButton) rowView.findViewById(R.id.checkmark);
            Drawable checkDrawable = Theme.resolveDrawable(this.getAppContext(), R.drawable.btn_checkmark);
            checkmark.setImageDrawable(checkDrawable);
            TextView title = (TextView) rowView.findViewById(R.id.title);
            title.setText(R.string.all);
            rowView.findViewById(R.id.favorite).setVisibility(View.GONE);
            rowView.findViewById(R.id.thumbnail).setVisibility(View.GONE);

            mergeAdapter.addView(rowView);
            this.updateCheckmark(rowView, defaultLeafs);

            //Set the click handling behaviour for the ALL/NONE view
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View checkmark = v.findViewById(R.id.checkmark);
                    //toggle ALL/NONE
                    boolean newState = !checkmark.isSelected();
                    checkmark.setSelected(newState);
                    //add/remove this category and leafs from list of selected ids
                    if(newState) {
                        getSelectedIds().addAll(defaultLeafs);
                    }
                    else {
                        getSelectedIds().removeAll(defaultLeafs);
                    }
                    restartLoader(categoryId);
                    //persist selection and notify filter updated
                    VenueCategory.saveSelectedIds(getAppContext(), getSelectedIds());
                    notifyFilterUpdated();
                }
            });
        } else {
            backBtn.setVisibility(View.GONE);
            backBtn.setOnClickListener(null);

            // The favourites section appears only at the root and only when the config enables it.
            if (CONFIG.mapFilterFavorites()) {
                //add Favorites section
                String filterScreenTitle = SEMANTICS.filterScreenFilter();
                mergeAdapter.addView(ViewUtil.MakeSectionHeaderItem.of(this.getActivity(), filterScreenTitle).build());
                addFavoritesRow(mergeAdapter);
            }
            //add Category Filter title to root level only
            mergeAdapter.addView(ViewUtil.MakeSectionHeaderItem.of(this.getActivity(), SEMANTICS.filterScreenCategories()).build());
        }

        categoryAdapter = new CategoryFilterAdapter(
            this.getActivity(),
            "venue",
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows without a Long tag are ignored; the tag holds the category id.
                    Object tag = view.getTag();
                    if (tag == null || !(tag instanceof Long)) {
                        return;
                    }

                    long clickedCategoryId = (Long)tag;
                    View checkBtn = view.findViewById(R.id.checkmark);

                    // If we were already at the leaf level, we need to toggle selection
                    if (checkBtn.getVisibility() == View.VISIBLE) {
                        boolean newSelectionState = !checkBtn.isSelected();
                        checkBtn.setSelected(newSelectionState);

                        if (newSelectionState) {
                            getSelectedIds().add(clickedCategoryId);
                        } else {
                            getSelectedIds().remove(clickedCategoryId);
                        }

                        updateCheckmark(rowView, defaultLeafs);
                        VenueCategory.saveSelectedIds(getAppContext(), getSelectedIds());
                        notifyFilterUpdated();
                    } else {
                        // Not a leaf, so drill down a step and show it accordingly
                        showCategory(clickedCategoryId);
                    }
                }
            },
            this.getSelectedIds()
        );

        mergeAdapter.addAdapter(categoryAdapter);

        setListAdapter(mergeAdapter);
        restartLoader(this.categoryId);

        this.refreshCountLabel();
    }

    //this colours the checkbox for ALL when a given set of children categories are all selected
    private void updateCheckmark(View rowView, Set<Long> defaultLeafs) {
        if(rowView != null) {
            //update checkmark for ALL/NONE view
            boolean allLeafsSelected = this.getSelectedIds().containsAll(defaultLeafs);
            View checkmark = rowView.findViewById(R.id.checkmark);
            checkmark.setSelected(allLeafsSelected);
        }
    }

    /* Cursor loader methods */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only loader 0 exists; any other id throws.
        if(id != 0) {
            throw new IllegalArgumentException(String.format(Locale.getDefault(),
                "VenueFilter_F does not support loader with ID => %d", id));
        }

        long categorySerial = args.getLong("venueCategorySerial");
        // The selected ids are joined with commas, for example "3,5", and passed as the loader's
        // third argument.
        String selectedCategories = TextUtils.join(",", this.getSelectedIds());
        return VenueCategory.categoryLoader(getActivity(), categorySerial, selectedCategories, false);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // categoryAdapter is set by showCategory before it restarts the loader.
        if(loader.getId() == 0) {
            this.categoryAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The null check covers a reset that happens before any adapter was created.
        if(loader.getId() == 0 && this.categoryAdapter != null) {
            this.categoryAdapter.swapCursor(null);
        }
    }

    /**
     * Event posted on the bus whenever the selection or the favourites flag changes; it carries no
     * data, so subscribers reread the stored filters.
     */
    public interface VenueFilterSubscriber {
        public class VenueFilterUpdated {

        }
    }

    public static Boolean isVenueFilterAvailable(Context context) {
        // Category filtering is available only when the config allows it and at least one venue
        // category exists.
        return CONFIG.mapFilterCategories() && !VenueCategory.isEmpty(context);
    }
}

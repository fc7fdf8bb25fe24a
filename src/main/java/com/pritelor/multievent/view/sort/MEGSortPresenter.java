/*
 * Owns the three sort options and the current selection, and sends an EventSort to registered
 * listeners whenever the selection takes effect. The view receives the options in attachView and
 * forwards clicks to selectSort. attach(activity) then applies the saved or default sort, so
 * restoreState must be called before attach for a saved choice to be used. Date and alphabetical
 * sorts apply at once. The distance sort first waits for a location from LocationHelper and
 * notifies with a DistanceEventSort. Listeners and the Activity are held weakly, and detach drops
 * the Activity and cancels a pending location request.
 */
package com.pritelor.multievent.view.sort;

import android.app.Activity;
import android.os.Bundle;

import com.pritelor.core.location.LocationHelper;
import com.pritelor.core.presenter.MvpPresenter;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.MEGSemantics;
import com.pritelor.multievent.domain.DistanceEventSort;
import com.pritelor.multievent.domain.EventSort;
import com.selbero.azimov.R;
import com.selbero.azimov.util.alert.AlertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the Sort UI
 */
public class MEGSortPresenter extends MvpPresenter<SortView> {
    /**
     * Filled once in the constructor in the order date (0), distance (1), alphabetical (2); index
     * 0 is the default.
     */
    private final List<MEGSort> sorts = new ArrayList<>();
    /**
     * Entries whose listener has been collected are skipped during notification but never removed.
     */
    private final List<WeakReference<OnSortSelectedListener>> listeners = new ArrayList<>();
    private final LocationHelper locationHelper;
    private final MEGSemantics semantics;
    /**
     * Null until a sort first takes effect; selectSort compares against it so that re-selecting
     * the current sort does nothing.
     */
    private MEGSort selectedSort;
    private Bundle savedState;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private CompositeDisposable disposables = new CompositeDisposable();

    public MEGSortPresenter(MEGComponent component) {
        semantics = component.getSemantics();
        locationHelper = component.createLocationHelper();
        populateSorts(semantics);
    }

    private MEGSort defaultSort() {
        return sorts.get(0);
    }

    /**
     * Prefers the sort saved under "current_sort" and otherwise uses the date sort. It highlights
     * that sort in the view at once, even a distance sort whose location is still pending.
     */
    private void restoreSelection() {
        MEGSort sort = savedState != null
                ? savedState.getParcelable("current_sort") : null;
        if (sort == null) {
            sort = defaultSort();
        }
        SortView view = getView();
        if (view != null) {
            view.setSelected(sort);
        }

        selectSort(sort);
    }

    public void saveState(Bundle outState) {
        // Written under the same key restoreSelection reads; this is null if no sort has taken
        // effect yet.
        outState.putParcelable("current_sort", selectedSort);
    }

    public void detach() {
        activityRef.clear();
        disposables.clear();
    }

    private void populateSorts(MEGSemantics semantics) {
        sorts.add(new MEGSort(0, semantics.getSortDateTitle()));
        sorts.add(new MEGSort(1, semantics.getSortDistanceTitle()));
        sorts.add(new MEGSort(2, semantics.getSortAlphabeticalTitle()));
    }

    /**
     * Does not change selectedSort; callers set it themselves beforehand.
     */
    private void applySort(MEGSort sort) {
        showSelected(sort);
        notifyListeners(new EventSort(toEventSortType(sort.getType())));
    }

    private void showSelected(MEGSort sort) {
        SortView view = getView();
        if (view != null) {
            view.setSelected(sort);
        }
    }

    /**
     * The Activity is needed for the location permission request; if it is gone, nothing happens
     * and the selection is unchanged. On success the distance sort becomes selected and listeners
     * receive the coordinates.
     */
    private void requestLocationSort(MEGSort sort) {
        Activity activity = activityRef.get();
        if (activity != null) {
            disposables.add(locationHelper.requestLocation(activity,
                    semantics.getSortDistancePermissionRationale())
                    .map(location -> new DistanceEventSort(
                            location.getLatitude(), location.getLongitude()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        this.selectedSort = sort;
                        showSelected(sort);
                        notifyListeners(result);
                    }, r -> {
                        // fall back to the default sort when no usable sort is selected
                        if (selectedSort == null || 1 == selectedSort.getType()) {
                            this.selectedSort = defaultSort();
                            AlertUtil.newToastBuilder(activityRef.get())
                                    .setText(R.string.location_unavailable).show();
                        }
                        // For example, with date selected and the location unavailable, date is
                        // re-applied: it is highlighted again and listeners receive type 0 once
                        // more.
                        applySort(selectedSort);
                    }));
        }
    }

    private void notifyListeners(EventSort sort) {
        for (WeakReference<OnSortSelectedListener> listener : listeners) {
            OnSortSelectedListener l = listener.get();
            if (l != null) {
                l.onSortSelected(sort);
            }
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        this.savedState = savedInstanceState;
    }

    @Override
    public void attachView(SortView view) {
        super.attachView(view);
        view.setSorts(sorts);
        view.setPresenter(this);
    }

    public void attach(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        restoreSelection();
    }

    public void addListener(OnSortSelectedListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Null input and the current sort are ignored. For any sort other than distance, pending
     * location requests are disposed first, so a late location cannot override the new choice.
     */
    void selectSort(MEGSort sort) {
        if (sort != null && !sort.equals(selectedSort)) {
            if (sort.getType() == 1) {
                requestLocationSort(sort);
            } else {
                disposables.clear();
                this.selectedSort = sort;
                applySort(sort);
            }
        }
    }

    /**
     * Maps this class's sort types onto EventSort types; any type other than 1 or 2 becomes 0.
     */
    private int toEventSortType(int type) {
        switch (type) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    public interface OnSortSelectedListener {
        void onSortSelected(EventSort sort);
    }
}

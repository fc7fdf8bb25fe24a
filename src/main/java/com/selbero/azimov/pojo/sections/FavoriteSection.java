/*
 * Shows a row that lets the user favorite the shown item, but only for items allowed by FavConfig
 * and never for the user's own attendee record. The row's title switches between the add and added
 * labels based on dataObject.isHidden(). It is refreshed when a FavoriteChange event on the bus
 * concerns this item. The section subscribes to the bus in onResume and unsubscribes in onRestart;
 * the other lifecycle callbacks are forwarded to LifeCycleDispatcher.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.FavoriteView;

/**
 * Section that allows user to add the given {@link DataObject} to their favorites list.
 *
 */
public class FavoriteSection extends DetailsSectionImpl implements LifeCycleObserver {

    public FavoriteSection(Cursor cursor, DetailsView fragment, DataObject data) {
        super(cursor, fragment, data);
    }

    /**
     * Binds a favorite section title to a view
     *
     * @param view Section view whose title is updated
     */
    private void bindTitle(final View view) {
        // Uses the added label when the item is hidden and the add label otherwise; a null view is
        // ignored.
        if(view != null) {
            final TextView tv = ((TextView)view.findViewById(R.id.title));
            tv.setText(getSemanticLabel(dataObject.isHidden()));
        }
    }

    /**
     *
     * @return {@code true} if the item can be added to favorites
     */
    protected boolean isFavoritable(){

        // The signed-in attendee's own record, matched by serial against AttendeeApi's attendee
        // id, cannot be favorited.
        if(dataObject instanceof Attendee &&
                dataObject.getSerial() == AttendeeApi.getInstance().getAttendeeId()){
            return false;
        }

        // An empty display type rules the item out; otherwise FavConfig decides by display type.
        final String dType = dataObject.getDetailsDisplayType();

        if(TextUtils.isEmpty(dType)){
            return false;
        } else {
            return FavConfig.getInstance().isFavorite(dType);
        }
    }

    @Override
    protected View createSectionView(ViewGroup parent){
        // Inflated without attaching to the parent; the caller adds the view.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_favorite, parent, false);
        final FragmentActivity a = getActivity();
        // Without an activity, the favorite control is neither bound nor given a title, and the
        // bare layout is returned.
        if (a != null) {
            ((FavoriteView) view.findViewById(R.id.favorite)).bind(dataObject, "", a);
            bindTitle(view);
            // Tapping anywhere on the row forwards the click to the favorite control.
            view.setOnClickListener(v -> v.findViewById(R.id.favorite).performClick());
        }
        return view;
    }

    @Override
    public DetailsSection.Status getStatus() {
        // Items that cannot be favorited are never attached; all others defer to the parent's
        // status.
        return isFavoritable() ? super.getStatus() : DetailsSection.Status.NOT_ATTACHED;
    }

    /**
     * Received only while registered, from onResume until onRestart. The title is rebound only
     * when the change contains info for this item.
     */
    @Subscribe
    public void onFavoriteChange(final FavoriteChange change){
        if(change.findInfo(dataObject) != null){
            bindTitle(view);
        }
    }

    /**
     * Both labels come from SEMANTICS by the item's table name and are upper-cased; collapsed
     * selects the added label.
     */
    protected String getSemanticLabel(boolean collapsed){
        final String active = SEMANTICS.addToFavoritesLabel(dataObject.getTableName()).toUpperCase();
        final String collapsedLabel = SEMANTICS.addedToFavoritesLabel(dataObject.getTableName()).toUpperCase();
        return collapsed ? collapsedLabel : active;

    }

    @Override
    public boolean isVisible() {
        // Always reports not visible, regardless of status.
        return false;
    }

    @Override
    public void onRestart() {
        // Unregisters in onRestart, the counterpart of the registration in onResume.
        BusProvider.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // onSaveInstanceState and onSave forward the same save-state dispatch.
        LifeCycleDispatcher.dispatchSaveState(this, state);
    }

    @Override
    public boolean handleBack() {
        // Back handling reports whether the dispatcher has pending work for this section.
        return LifeCycleDispatcher.dispatchHasPending(this);
    }

    @Override
    public void onResume() {
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        LifeCycleDispatcher.dispatchDestroy(this);
    }

    @Override
    public void onStop() {
        LifeCycleDispatcher.dispatchStop(this);
    }

    @Override
    public void onSave(Bundle state) {
        LifeCycleDispatcher.dispatchSaveState(this, state);
    }

    @Override
    public void onStart() {
        LifeCycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onRestore(Bundle state) {
        LifeCycleDispatcher.dispatchCreate(this, state);
    }

    @Override
    public void onCreate() {
        LifeCycleDispatcher.dispatchOnCreate(this);
    }
}

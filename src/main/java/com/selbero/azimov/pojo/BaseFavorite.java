/*
 * Base favorite that tracks a FAVORITED, UNFAVORITED or UNSET status for one DataObject, read from
 * UserData when constructed. updateFavorite recomputes the status after a change, notifies the
 * single observer and posts a FavoriteChange on the bus. Other instances receive that change
 * through updateView, which refreshes them unless they were the sender. trackFavorite reports each
 * toggle to the analytics manager and to two track pipelines. Subclasses supply the conflict
 * messages, the click listener and the toggle logic.
 */
package com.selbero.azimov.pojo;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.registration.RegistrationController;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.util.Log;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Base class for favorites
 */
public abstract class BaseFavorite implements Favorite {

    protected final DataObject dataObject;

    /**
     * The constructor replaces UNSET with the stored status, so UNSET afterwards means an
     * unexpected count.
     */
    protected FavoriteStatus status = FavoriteStatus.UNSET;

    /**
     * Only one observer is held. addObserver replaces any previous one.
     */
    private Favorite.FavoriteObserver observer;

    /**
     * Forms the prefix of the icon theme key. It stays null until setKey is called, which gives
     * keys such as "null_favorited".
     */
    private String key;

    protected BaseFavorite(DataObject dataObject) {
        this.dataObject = dataObject;
        this.status = loadStatus();
    }

    /**
     * Maps a count to a status: 0 gives UNFAVORITED, 1 gives FAVORITED, and any other value, such
     * as 2 or -1, gives UNSET.
     */
    public FavoriteStatus statusFromCode(int count) {
        return (count == 0) ? FavoriteStatus.UNFAVORITED : (count == 1) ? FavoriteStatus.FAVORITED : FavoriteStatus.UNSET;
    }

    @Override
    public DataObject getDataObject() {
        return dataObject;
    }

    @Override
    public boolean isFavorite() {
        return true;
    }

    @Override
    public boolean isFavorited() {
        return status == FavoriteStatus.FAVORITED;
    }

    /**
     * Only events can be pending. The result is true only when the registration controller reports
     * PENDING, and false for any other object or for a null state.
     */
    @Override
    public boolean isPending() {

        boolean registrationEnabled = false;
        if (dataObject instanceof Event) {
            Event event = (Event) dataObject;
            final RegistrationSession.STATE state = RegistrationController.getInstance().getState(event);
            registrationEnabled = state != null && state.equals(RegistrationSession.STATE.PENDING);
        }

        return registrationEnabled;
    }

    /**
     * Recomputes the status from the section count, using the object's user-data count as the
     * section type. The observer is told first, and then the change is posted so that other
     * favorites for the same object can refresh in updateView.
     */
    public FavoriteStatus updateFavorite() {
        Context context = Controller.getAppContext();
        int type = dataObject.getUserDataCount();
        status = statusFromCode(dataObject.getSectionCount(context, type));
        notifyObserver();

        FavoriteChange msg = new FavoriteChange(status, dataObject, this);
        BusProvider.getBus().post(msg);

        return status;
    }

    /**
     * Uses the themed drawable for the current status key, falling back to the resource chosen by
     * the product's icon factory.
     */
    @Override
    public Drawable getIcon() {
        final int resId = getIconResId();
        Theme.DrawableBuilder drawableBuilder = Theme.DrawableBuilder.of(Controller.getInstance());
        drawableBuilder.addKey(getIconKey());
        drawableBuilder.setDefaultRes(resId);
        return drawableBuilder.build();
    }

    public String getAssignedKey() {
        return key;
    }


    /**
     * Logs a favourite track event as it goes to the track use case
     */
    static void configureTrackEvent(FavoriteTrackEvent event) {
        Log.verbose("BaseFavorite", "track " + event.getName());
    }

    static void configureTrackEventV2(FavoriteTrackEventV2 event) {
        Log.verbose("BaseFavorite", "track " + event.getName());
    }

    /**
     * Reads the stored favorite count for this object's type and serial, then maps it through
     * statusFromCode.
     */
    protected FavoriteStatus loadStatus() {
        final Context controller = Controller.getInstance();
        final int count = UserData.getFavoriteStatus(controller, dataObject.getType(), dataObject.getSerial());
        return statusFromCode(count);
    }


    protected int getIconResId() {
        return Product.getInstance().getFavoriteIconFactory().getIconRes(status, dataObject);
    }

    protected String getIconKey() {
        // For example, key "star" with status FAVORITED gives "star_favorited". Locale.US keeps
        // the lowercase conversion independent of the device language.
        return this.key + "_" + status.toString().toLowerCase(Locale.US);
    }

    public void notifyObserver() {
        // The observer is copied to a local first, so the null check and the call see the same
        // reference.
        final Favorite.FavoriteObserver favoriteObserver = this.observer;
        if (favoriteObserver != null) {
            favoriteObserver.onChanged();
        }
    }

    @Override
    public FavoriteStatus getStatus() {
        return status;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void updateView(FavoriteChange action, FavoriteView favoriteView) {

        // The change is skipped only when this very instance sent it. A cleared reference counts
        // as another sender.
        final WeakReference<?> objectWeakReference = action.target;
        Object actualObject = objectWeakReference.get();

        boolean isNew = actualObject == null || actualObject != this;
        //This item did not trigger the update
        if (isNew) {
            // Only changes that concern this object update the status. Here it is derived from
            // getUserDataCount, not from the section count that updateFavorite uses.
            if (action.findInfo(dataObject) != null) {
                final int count = dataObject.getUserDataCount();
                status = statusFromCode(count);

                Favorite.FavoriteObserver observer = this.observer;
                if (observer != null) {
                    observer.onChanged();
                }
            }
        }
    }

    @Override
    public void addObserver(Favorite.FavoriteObserver observer) {
        this.observer = observer;
    }

    /**
     * A null object is not tracked. Otherwise one event goes to the analytics manager and one to
     * each of the two track use cases, all sharing the same favorited flag.
     */
    protected void trackFavorite(DataObject object, FavoriteStatus status) {
        if (object == null) {
            return;
        }

        final String objectName = object.name();
        boolean isFavorite = status == FavoriteStatus.FAVORITED;
        final Product product = Product.getInstance();

        product.getAnalyticsManager().trackEvent(
                new GenericAnalyticEvent("Favorite Star", isFavorite ? "Set Favorite" : "Unset Favorite", objectName));
        product.getAppComponent(AnalyticsComponent.class)
                .getTrackUseCase()
                .track(new FavoriteTrackEvent(object, isFavorite), FavoriteTrackEventMapper.INSTANCE);

        product.getAppComponent(AnalyticsComponent.class)
                .getTrackUseCase()
                .track(new FavoriteTrackEventV2(object, isFavorite), FavoriteTrackEventV2Mapper.INSTANCE);

    }
}

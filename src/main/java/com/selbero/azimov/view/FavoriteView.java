package com.selbero.azimov.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.factories.IFavoriteFactory;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

/**
 * View to display a {@link Favorite} representation
 * 
 * 
 */
public class FavoriteView extends RelativeLayout implements Favorite.FavoriteObserver {

	/**
	 * The ImageView that is displayed
	 */
	private ImageView favoriteIcon;
	/**
	 * The separator view, that is displayed to separator a {@link Favorite}
	 * icon from the view in case
	 * {@link #setSeparatorVisible(boolean)} is set to true
	 */
	private View separatorView;
	/**
	 * The loading view, that is animated when state is set to "in-transition"
	 */
	private View loadingView;
	/**
	 * The favorite associated with this view
	 */
	private Favorite favorite;
	/**
	 * Indicates the visibility of a separator
	 */
	private boolean separatorVisible = true;

	public FavoriteView(final Context context) {
		super(context);
		setClickable(true);
		initViews();
	}

	/**
	 * Inits the views. Inflates view and looks up its child views
	 */
	private void initViews() {
		final View view = LayoutInflater.from(getContext()).inflate(
				R.layout.view_favorite, this, true);
		favoriteIcon = (ImageView) view.findViewById(R.id.img_fav);
		separatorView = view.findViewById(R.id.view_separator);
		loadingView = view.findViewById(R.id.pb_loading);

		// Theme lookup is skipped in the layout editor preview.
		if (!isInEditMode()) {
			applySeparatorWidth();
		}
	}

	/**
	 * The schedule separator width is configurable through the theme
	 * */
	private void applySeparatorWidth() {
		// The width is applied only while the separator is visible. The theme value defaults to 1
		// and is converted from dp to pixels for the layout width.
		if (separatorVisible) {
			int scheduleSeparatorWidth = Theme
					.getIntOrDefault("schedule_separator_width_dp", 1);
			final ViewGroup.LayoutParams layoutParams = separatorView
					.getLayoutParams();
			layoutParams.width = Util.dipToPixels(scheduleSeparatorWidth);
		}
	}

	/**
	 * Update size of the loading view
	 */
	private void updateLoadingSize() {
		if (loadingView != null && favoriteIcon != null) {
			Object tag = favoriteIcon.getTag(R.id.tag_height_from_icon);
			// Resizes while no tag is set or the last resize saw a drawable. Once it runs with an
			// empty icon, the false tag blocks all later resizes.
			if (tag == null || (Boolean) tag) {
				int width = favoriteIcon.getWidth();
				int height = favoriteIcon.getHeight();

				// Floor of 30 dp per side. Before layout the icon reports 0 by 0, so the loading
				// view starts as a 30 dp square.
				if (width < Util.dipToPixels(30)) {
					width = Util.dipToPixels(30);
				}

				if (height < Util.dipToPixels(30)) {
					height = Util.dipToPixels(30);
				}

				ViewGroup.LayoutParams params = loadingView
						.getLayoutParams();
				params.height = height;
				params.width = width;

				loadingView.setLayoutParams(params);

				favoriteIcon.setTag(R.id.tag_height_from_icon,
						favoriteIcon.getDrawable() != null);
			}
		}
	}

	private void refreshSeparatorVisibility() {
		if (favorite != null) {
			// Only the view visibility changes here; the stored flag set by setSeparatorVisible is kept.
			applySeparatorWidth();
			separatorView.setVisibility(ViewUtil.toVisibility(favorite.isFavorite() && separatorVisible));
		}
	}

	/**
	 * Bind the {@link FavoriteView} to an a {@link DataObject}
	 * 
	 * @param dataObject The {@link DataObject} to favorite
	 * @param associatedObjectSerial The serial of an associated parent object
	 * @param activity The fragment activity currently running the fragment that includes
	 * 	the {@link FavoriteView} 
	 */
	public void bind(final DataObject dataObject,
					 final String associatedObjectSerial,
					 final Activity activity) {
		// The activity must be a FragmentActivity; any other type fails this cast.
		bindFavorite(dataObject, associatedObjectSerial, (FragmentActivity) activity,
				Product.getInstance().getFavoriteFactory(), true);
	}

	/**
	 * Update state of {@link FavoriteView}. The method hides the main view and
	 * displays loading view in case {@link Favorite#isPending()} returns
	 * true, displays a normal state otherwise by showing the main view,
	 * hiding the loading view and updating the icon.
	 */
	protected void updateState() {
		if (favorite != null) {
			// Update state of view based on the current stored state
			if (favorite.isPending()) {
				setClickable(false);

				// INVISIBLE rather than GONE, so the icon keeps its space while loading.
				favoriteIcon.setVisibility(View.INVISIBLE);

				loadingView.setVisibility(View.VISIBLE);
			} else {
				setClickable(true);
				favoriteIcon.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);

				final Drawable drawable = favorite.getIcon();

				favoriteIcon.setImageDrawable(drawable);
				updateLoadingSize();
			}
		}
	}

	/**
	 * @return the favorite status currently bound to this view. This may be
	 *         {@link FavoriteStatus#UNSET} in case there is no favorite bound
	 */
	public FavoriteStatus getStatus() {
		if (favorite != null) {
			return favorite.getStatus();
		}
		return FavoriteStatus.UNSET;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// App-wide registration to respond to all FavoriteChange events
		BusProvider.getBus().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Paired with the registration in onAttachedToWindow, so a detached view stops receiving
		// FavoriteChange events.
		BusProvider.unregister(this);
		super.onDetachedFromWindow();
	}

	@Subscribe
	public void onFavoriteChange(FavoriteChange favoriteChange) {
		if (this.favorite != null) {
			// The bound favorite decides whether the change concerns it and updates this view.
			this.favorite.updateView(favoriteChange, this);
		}
	}

	/**
	 * @param color the new color of the separator view
	 */
	public void setSeparatorColor(int color) {
		separatorView.setBackgroundColor(color);
	}

	/**
	 * Same as {@link #bind(DataObject, String, Activity)} but with an
	 * additional flag {@code refreshSeparator} to indicate whether the
	 * separator should be updated or not
	 * 
	 * @see #bind(DataObject, String, Activity)
	 * @param refreshSeparator
	 *            <code>true</code> in case the separators should be updated,
	 *            <code>false</code> otherwise
	 */
	public void bind(final DataObject dataObject,
					 final String associatedObjectSerial,
					 final Activity activity,
					 boolean refreshSeparator) {
		bindFavorite(dataObject, associatedObjectSerial, (FragmentActivity) activity,
				Product.getInstance().getFavoriteFactory(), refreshSeparator);
	}

	/**
	 * Common method to bind {@link DataObject} to the view, with an additional
	 * parameter {@link IFavoriteFactory} and an additional indicator of
	 * separator visibility
	 * 
	 * @param dataObject The item that is to be favorite
	 * @param associatedObjectSerial The serial of an associated item. for example 
	 * if a <code>SessionEvaluation</code> object is bound to a {@link FavoriteView} the 
	 * <code>associatedObjectSerial</code> may be the serial of the corresponding event
	 * @param fragmentActivity The fragement activity in which the view is placed
	 * @param factory The {@link IFavoriteFactory} to create favorite
	 * @param refreshSeparatorVisibility Indicates whether the separator visibilty 
	 * should be updated
	 */
	public final void bindFavorite(final DataObject dataObject,
			final String associatedObjectSerial, final FragmentActivity fragmentActivity,
			final IFavoriteFactory factory,
			final boolean refreshSeparatorVisibility) {
		// Update the tag of the view
		setTag(dataObject.getSerial());
		// The serial set as tag just above marks which object this view should show. If the tag
		// changes while the favorite is created, a later bind owns the view.
		final Favorite temp = factory.createFavorite(dataObject);
		// Check that we are still wanting to show the schedule item
		if (!getTag().equals(dataObject.getSerial())) {
			// We've bound to a new favorite, abandon the old one
			return;
		}

		// Bind favorite + buttons view to favorite
		this.favorite = temp;
		this.favorite.setKey(associatedObjectSerial);
		// Registers this view so onChanged refreshes it when the favorite's state moves.
		this.favorite.addObserver(this);
		// Update state
		updateState();
		// Set favorite click listener
		final OnClickListener clickListener = favorite
				.createClickListener(fragmentActivity, this);
		if (clickListener != null) {
			this.setOnClickListener(clickListener);
		} else {
			this.setOnClickListener(null);
			// This overrides the clickable flag that updateState may have set to true.
			this.setClickable(false);
		}

		// Update favorite icon view
		setVisibility(View.VISIBLE);

		if (refreshSeparatorVisibility) {
			refreshSeparatorVisibility();
		}

		// Runs after updateState so the sizing sees the newly set icon drawable.
		updateLoadingSize();
	}

	public FavoriteView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public FavoriteView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Public method to set if the separator is visible or not
	 * 
	 * @param visible A value of <code>true</code> allows the view to be visible, <code>false</code> forces the
	 * view to be hidden. Note that by default the visibility value of the separator is set to true, therefore
	 * calling {@code setSeparatorVisible(true)} is redundant.
	 */
	public void setSeparatorVisible(boolean visible) {
		separatorVisible = visible;
		// The flag is stored first because applySeparatorWidth reads it.
		applySeparatorWidth();
		separatorView.setVisibility(ViewUtil.toVisibility(visible));
    }

	/**
	 * Updates the loading state in case the {@link #favorite} is not
	 * <code>null</code>
	 */
	@Override
	public void onChanged() {
		// Invoked by the bound favorite through the observer registration made in bindFavorite.
		updateState();
	}
}

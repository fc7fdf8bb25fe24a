package com.selbero.azimov.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.interfaces.ProfileTile;
import com.selbero.azimov.viewholders.BadgeTileViewHolder;
import com.selbero.azimov.viewholders.MyProfileViewHolder;
import com.selbero.azimov.viewholders.ProfileTileViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays a header followed by {@link ProfileTile} elements.
 */
public class MyProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Position 0 always uses this type, so getItemViewType never asks the tile list about the
	 * header.
	 */
	private final static int TYPE_HEADER = -1; /** The type for the header view. */

	/**
	 * Used for tiles whose hasBadge() is true; the choice is made again on every bind, so a tile
	 * can move between holder types.
	 */
	private final static int TYPE_BADGE = 1; /** The type for badge tiles. */

	private final static int TYPE_TILE = 0; /** The type for regular tiles. */

	private final FragmentActivity activity; /** The {@link FragmentActivity} passed to the view holders. */

	private final int headerSpan; /** The horizontal span of the header view. */

	/** A list of {@link ProfileTile} elements displayed in the adapter. */
	private List<ProfileTile> tiles = new ArrayList<>();

	private GridLayoutManager.SpanSizeLookup spanSizeLookup;

	/**
	 * Constructor.
	 *
	 * @param activity
	 *        The {@link FragmentActivity} passed to the view holders.
	 * @param headerSpan
	 * 		  The horizontal span of the header view.
	 */
	public MyProfileAdapter(final FragmentActivity activity,
	                        final int headerSpan) {
		this.activity = activity;
		// The lookup reads headerSpan and tiles on each call, so creating it before headerSpan is
		// assigned is harmless and it follows later setTiles calls.
		spanSizeLookup = new ProfileSpanSizeLookup();
		this.headerSpan = headerSpan;
	}

	@Override
	public int getItemViewType(final int position) {
		if (0 == position){
			return TYPE_HEADER;
		} else {
			final ProfileTile profileTile = tiles.get(toTileIndex(position));
			return (profileTile.hasBadge()) ? TYPE_BADGE : TYPE_TILE;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
	                                                  final int viewType) {
		switch (viewType) {
			case TYPE_HEADER:
				return new MyProfileViewHolder(activity, inflateView(parent, MyProfileViewHolder.headerLayout));
			case TYPE_BADGE:
				return new BadgeTileViewHolder(activity, inflateView(parent, BadgeTileViewHolder.badgeTileLayout));
			default:
				return new ProfileTileViewHolder(activity, inflateView(parent, ProfileTileViewHolder.tileLayout));
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// Only ProfileTileViewHolder instances are unbound here; the header holder needs nothing
		// released.
		super.onViewRecycled(holder);

		if (holder instanceof ProfileTileViewHolder){
			((ProfileTileViewHolder)holder).unbind();
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder,
	                             final int position) {
		// Holders of any other class are left as they were created.
		if (holder instanceof MyProfileViewHolder){
			((MyProfileViewHolder)holder).refresh();
		} else if (holder instanceof ProfileTileViewHolder){
			((ProfileTileViewHolder)holder).bind(tiles.get(toTileIndex(position)));
		}
	}

	@Override
	public int getItemCount() {
		// One extra slot for the header, so an empty tile list still shows the header with a count
		// of 1.
		return tiles.size() + 1;
	}

	/**
	 * Returns a {@link GridLayoutManager.SpanSizeLookup} to be used with a layout manager.
	 * Returns {@code headerSpan} for the header, and the tile span for the other items.
	 *
	 * @return
	 * 		  {@link GridLayoutManager.SpanSizeLookup}
	 */
	public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
		// The same instance is returned every time; it is created once in the constructor.
		return spanSizeLookup;
	}

	private View inflateView(final ViewGroup parent,
	                         final int layout) {
		// Passing the parent gives correct layout params, and attachToRoot is false because
		// RecyclerView attaches the view itself.
		return LayoutInflater
				.from(parent.getContext())
				.inflate(layout, parent, false);
	}

	/**
	 * Submits a list of {@link ProfileTile} elements to be displayed in the adapter.
	 *
	 * @param tiles
	 *            A list of {@link ProfileTile} elements to be displayed.
	 */
	public void setTiles(final List<ProfileTile> tiles) {
		// The given list itself is kept, and a full rebind follows; a null list makes getItemCount
		// fail.
		this.tiles = tiles;
		notifyDataSetChanged();
	}

	// The header occupies adapter position 0, so tiles start at position 1.
	private int toTileIndex(final int adapterPosition){
		return adapterPosition - 1;
	}

	private class ProfileSpanSizeLookup extends GridLayoutManager.SpanSizeLookup{

		public ProfileSpanSizeLookup() {
			super();
		}

		@Override
		public int getSpanSize(int position) {
			// Tiles take their span from getColumnSpan(); with headerSpan 2, position 3 reads tiles
			// index 2.
			return (0 == position) ? headerSpan : tiles.get(toTileIndex(position)).getColumnSpan();
		}
	}
}

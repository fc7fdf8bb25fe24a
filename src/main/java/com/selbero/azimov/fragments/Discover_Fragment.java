package com.selbero.azimov.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.MediaPlayerControllerImpl;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.analytics.DiscoverScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.interfaces.MediaPlayerController;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.AdOld;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Theme.DrawableBuilder;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovVideoView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ResizableImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.SQLException;

public class Discover_Fragment extends AzimovFragmentImpl {

	protected class DiscoverObject {
		public DataObject dataObject;
		public String title;
		/**
		 * The background color
		 */
		public String backgroundColor;
		/**
		 * The bar color that is displayed on the bottom part of the discover view.
		 */
		public String barColor;

		/**
		 * The type of view
		 * <ul>
		 * <li><b>0:</b> Not set, picked at random</li>
		 * <li><b>1:</b> Small picture</li>
		 * <li><b>2:</b> Wide picture</li>
		 * <li><b>3:</b> Ad</li>
		 * </ul>
		 */
		public int type;

		/**
		 * The image to display
		 */
		public String imageUrl;

		/**
		 * The start time for quick play functionality.
		 */
		public String startTime;

		/**
		 * The end time for quick play functionality.
		 */
		public String endTime;

		/**
		 * True if the discover object is can be played
		 * 
		 * @return True if the quick play button is available
		 */
		public boolean isQuickPlayable() {
			// Only EventObj items whose start and end times pass hasMediaUrl show the quick
			// play button.
			return dataObject instanceof EventObj && EventObj.hasMediaUrl(startTime, endTime);
		}

		private DiscoverObject(Cursor cursor) {
			// The query must return columns in this order: 0 and 1 go to fromTypeCode, then title,
			// image URL, start time, end time, tile type and background color. The bar color at 8
			// is read only when hasLeftImageUrl is set.
			this.dataObject = DataObject.fromTypeCode(cursor.getString(0), cursor.getInt(1));
			this.title = cursor.getString(2);
			this.imageUrl = cursor.getString(3);
			this.startTime = cursor.getString(4);
			this.endTime = cursor.getString(5);
			this.type = cursor.getInt(6);
			backgroundColor = cursor.getString(7);
			if (hasLeftImageUrl) {
				barColor = cursor.getString(8);
			}
		}
	}
	
	private boolean hasLeftImageUrl;

	private DiscoverAdapter adapter;
	private MediaPlayerController mediaPlayerController;
	
	private int padding = Util.dipToPixels(5);
	private int paddingList;

	private boolean lastTabletMode;

	private DiscoverAdapter getAdapter() {
		if (adapter == null) {
			adapter = new DiscoverAdapter();
		}
		return adapter;
	}

	private ArrayList<Row> rows;
	private Handler handler;

	private int getOrientation() {
		return getActivity() != null ? getActivity().getResources().getConfiguration().orientation : Configuration.ORIENTATION_PORTRAIT;
	}

	private class DiscoverAdapter extends BaseAdapter {

		private List<Row> items = Collections.emptyList();

		public void setItems(List<Row> row) {
			this.items = row;
			// Update the view now
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Rows 0, 3, 6 and so on get one view type and the rest another. Recycled rows are
			// cleared in getView anyway, so both kinds are built the same way.
			return ((position % 3) == 0) ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getItem will return a Row
			Row row = (Row) getItem(position);

			// Create the row
			LinearLayout rowView = null;
			if (convertView == null || !(convertView instanceof LinearLayout)) {
				rowView = new LinearLayout(getActivity());
				// Use the horizontal orientation
				rowView.setOrientation(LinearLayout.HORIZONTAL);
			} else {
				rowView = (LinearLayout) convertView;
				// Recycled rows drop the previous row's tiles and background so nothing from it
				// shows through.
				rowView.removeAllViews();
				Reflect.setBackground(rowView, null);
				rowView.setOnClickListener(null);
			}

			// Set a nice padding around the item
			if (position == 0) {
				// Set padding for both views
				rowView.setPadding(padding, padding, padding, 0);
			} else {
				// No padding on the top
				rowView.setPadding(padding, 0, padding, 0);
			}

			// A single ad fills the whole row
			if (row.objects.size() == 1 && row.objects.get(0).type == 3) {
				final DiscoverObject object = row.objects.get(0);
				
				// A type 3 entry whose data object is not an AdOld leaves the row empty.
				if (object.dataObject instanceof AdOld) {
					
					final AdOld ad = (AdOld) object.dataObject;
					
					if (!TextUtils.isEmpty(object.backgroundColor)) {
						Integer color = ViewUtil.parseHexColor(object.backgroundColor);
						if (color != null) {
							rowView.setBackgroundColor(color);
						}
					}
					
					final String type = ad.getExtensionValue("ad_type");
					final String image = ad.getPictureBigUrl();
					
					if (!TextUtils.isEmpty(image)) {
						// Only an animation, a video or an http image is shown; any other image
						// value adds no view.
						if (TextUtils.equals(type, "discover_anim")) {
							// Animation
							ImageView animView = new ImageView(getAppContext());
	
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							animView.setLayoutParams(params);
							animView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							animView.setImageDrawable(Reflect.getDrawable(getAppContext(), image));
	
							// Add the animation view
							rowView.addView(animView);
						} else if (TextUtils.equals(type, "discover_video")) {
							// Video
							addVideoView(rowView, image);
						} else if (image.startsWith("http")) {
	
							// URL
							ImageView webView = new ImageView(getAppContext());
	
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							webView.setLayoutParams(params);
							webView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							// This drawable shows until the asynchronous load below replaces it.
							webView.setImageDrawable(Reflect.getDrawable(getAppContext(), image));
	
							ImageUtil.PopulateImageView.create(webView, image).load();
							rowView.addView(webView);
						}
					}
					
					// Add click listener
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final String link = ad.getLinkUrl();
							// Links starting with a slash are in-app navigation paths, and a
							// failure there is only logged. Anything else opens as a URL.
							if (link != null && link.startsWith("/")) {
								try {
									ReplaceInfoUtil.handleNav(new Nav(link));
								} catch (Exception e) {
									Log.verbose("Discover_Fragment", "Discover ad clicked" + e.getMessage());
								}
							} else {
								Util.openUrl(getAppContext(), ad.getLinkUrl());
							}
						}
					});
				} 
			} else {
				// Initialize the views
				if (rowView.getChildCount() == 0) {
					// Both branches above leave the row with no children, so tiles are inflated
					// anew on every bind. The child count then always equals row.objects.size(),
					// which the binding loop below relies on for get(i).
					for (int i = 0; i < row.objects.size(); i++) {
						final View objectView = getLayoutInflater(getArguments()).inflate(R.layout.discover_preview, rowView, false);
						// Give it equal weight
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
						// Every tile gets a bottom margin of paddingList. Tiles after the first
						// also get it on the left, so adjacent tiles sit paddingList apart.
						if (i == 0) {
							layoutParams.setMargins(0, 0, 0, paddingList);
						} else {
							layoutParams.setMargins(paddingList, 0, 0, paddingList);
						}
						// Add it
						rowView.addView(objectView, layoutParams);
					}
				}

				// Detect the type: 1 for small pictures, 2 for wide pictures
				final int nb = (getOrientation() == Configuration.ORIENTATION_PORTRAIT) ? 1 : 2;
				// Wide ratio when the row holds exactly one tile in portrait or exactly two in
				// landscape; any other count uses the small ratio. A landscape row of 2 is wide,
				// and a landscape row of 4 is small.
				final int type = (row.objects.size() == nb) ? 2 : 1;

				// Build them
				for (int i = 0; i < rowView.getChildCount(); i++) {
					final View objectView = rowView.getChildAt(i);
					final DiscoverObject discoverObject = row.objects.get(i);

					FavoriteView favoriteView = objectView.findViewById(R.id.favorite);
					favoriteView.bind(discoverObject.dataObject, "btn_discover_favorite", getActivity());
					
					//setting the background color to the discover item
					if (!TextUtils.isEmpty(discoverObject.backgroundColor)) {
						Integer color = ViewUtil.parseHexColor(discoverObject.backgroundColor);
						if (color != null) {
							// The color goes on the whole row, so with several colored tiles the
							// last one that parses wins.
							rowView.setBackgroundColor(color);
						}
					}

					// Bind the item
					bindItem(objectView, discoverObject, type);
				}
			}
			
			// return rowView
			return rowView;
		}

		public void addVideoView(LinearLayout rowView, String videoUrl) {

			AzimovVideoView videoView = new AzimovVideoView(getAppContext());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			videoView.setLayoutParams(params);

			videoView.setVideo(videoUrl);
			rowView.addView(videoView);
		}

	}

	private class Row {
		private ArrayList<DiscoverObject> objects;

		public void addObject(DiscoverObject object) {
			// Ensure the objects exist
			if (this.objects == null) {
				this.objects = new ArrayList<DiscoverObject>(4);
			}
			// Add the object
			this.objects.add(object);
		}
	}

	protected void sendScreenView() {
		if (getNav() != null && getContext() != null) {
            // The activity is held weakly, so the tracked screen view does not keep it alive.
            ScreenViewUtil.trackScreenView(new DiscoverScreenView(getNav(), new WeakReference<>(getActivity())));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here so it is set before any row binds.
		paddingList = (int) getResources().getDimension(R.dimen.discover_padding_list);
		// Created on the thread running onCreate, so rows posted from the loader thread reach the
		// adapter on that thread.
		handler = new Handler();
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.discover, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics - Screen View
		sendScreenView();
	}

	@Override
	public void onViewCreated(final View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		Theme.DrawableBuilder builder = DrawableBuilder.of(getAppContext());
		builder.setDefaultRes(R.color.discover_bg);
		Reflect.setBackground(rootView, builder.build());

		ListView list = (ListView) rootView.findViewById(R.id.listView);
		list.setAdapter(getAdapter());
		mediaPlayerController = new MediaPlayerControllerImpl(rootView, getActivity());
		addLifeCycleObserver(mediaPlayerController);

		final SqliteDB db = Database.getDatabase();
		hasLeftImageUrl = SqliteDB.fieldExists(db, "event", "left_image_url");
		loadDiscover(db);
	}

	private void loadDiscover(final SqliteDB db) {
		
		final String groupId = getNav().getGroupId();
		if (db == null) {
			// The group is not loaded
		} else {
			// Rows are built off the main thread, and the adapter is only touched from the posted
			// runnable.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					final List<Row> rows = buildRows(db, groupId);
					// A null result leaves the current items on screen.
					if (rows != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Set the items
								getAdapter().setItems(rows);
							}
						});
					}
				}
			});
			t.start();
		}
	}

	private synchronized List<Row> buildRows(SqliteDB db, String groupId) {

		Cursor cursor = null;

		// Reuse the rows while the mode is unchanged
		final boolean portraitSingle = Util.isLandscapeSingle(getActivity(), getPlacement());
		// Returns the rows already built while the portraitSingle mode matches the last build, so
		// a reload in the same mode skips the query. lastTabletMode holds that portraitSingle
		// value.
		if (portraitSingle == lastTabletMode && rows != null) {
			return rows;
		} else {
			// Set the mode
			lastTabletMode = portraitSingle;
		}

		// If the links query throws, the full discover object list is used instead. A null
		// fallback cursor means there is nothing to show.
		try {
			// Get the objects array
			cursor = DataObject.getDiscoverLinks(db, groupId);
		} catch (SQLException e) {
			// Fall back to the discover objects
			cursor = DataObject.discoverObjects(db);

			// Check the error
			if (cursor == null) {
				return null;
			}
		}

		try {
			// Load the discover objects
			final int nbRows = cursor.getCount();
			// An empty cursor returns null and leaves the adapter's items as they were. The
			// finally block still closes the cursor.
			if (nbRows > 0) {
				// Initialize the rows
				rows = new ArrayList<Row>();

				// "sort_order" lays tiles out in query order. Any other value is read as a
				// comma-separated list of tile codes, one row kind per entry, repeated until the
				// items run out.
				final String tilePattern = CONFIG.discoverTilePattern();
				if (TextUtils.equals(tilePattern, "sort_order")) {
					// No pattern, tiles should be added in the right order
					// If we find an ad, end the current row, and start a new
					// one

					int currentRowNb = portraitSingle ? 4 : 2;

					// Row capacity in cells is 4 when portraitSingle and 2 otherwise. A small tile
					// takes one cell and a wide tile two, counted in total.
					Row currentRow = null;
					int total = 0;

					// Loop over cursor
					while (cursor.moveToNext()) {

						// Create the object
						DiscoverObject dObject = new DiscoverObject(cursor);

						// An ad flushes the partial row, gets a row of its own and resets the cell
						// count. Type codes other than 0 to 3 match no branch and are dropped.
						if (dObject.type == 3) {

							// AD
							// Filling the current row
							if (currentRow != null) {
								rows.add(currentRow);
							}

							// Start a new row
							currentRow = new Row();

							// Add an ad
							currentRow.addObject(dObject);

							// Add the object
							rows.add(currentRow);

							// Start a new row
							currentRow = null;
							total = 0;

						} else {

							if (dObject.type == 1 || dObject.type == 2) {

								// Create a row if we don't have an ad row
								if (currentRow == null) {
									currentRow = new Row();
								}

								// A small tile fits while one cell is free; a wide one needs two.
								// With capacity 4 and total 3, a small tile fills the row to 4,
								// but a wide one starts a new row with total 2.
								if (dObject.type == 1 && total < currentRowNb) {

									// Add small picture
									currentRow.addObject(dObject);

									// Increment nb cells
									total++;

								} else if (dObject.type == 2 && total < (currentRowNb - 1)) {

									// Add wide picture
									currentRow.addObject(dObject);

									// Increment nb cells
									total += 2;

								} else {

									// End row, start a new one
									rows.add(currentRow);

									// Create a new row
									currentRow = new Row();

									// Add the object
									currentRow.addObject(dObject);

									// Start a new row
									total = 0;
									if (dObject.type == 1) {
										total = 1;
									} else {
										total = 2;
									}

								}

							} else if (dObject.type == 0) {

								// Set a nice shape
								if (currentRow == null) {
									currentRow = new Row();
								}

								// Untyped tiles are given a type here, and it is written back.
								// With two or more cells free the choice is random. With exactly
								// one free the tile is forced small. When the row is full a new
								// row starts with a random type. At capacity 2 and total 1, the
								// tile becomes small and total reaches 2.
								if (total >= (currentRowNb - 1)) {
									// Row is full
									if (total >= currentRowNb) {
										// We have to create a new row
										rows.add(currentRow);

										// Create a new row
										currentRow = new Row();

										if (Math.random() < 0.5) {
											dObject.type = 1;
											// Add the object
											currentRow.addObject(dObject);
											// Increase total
											total = 1;
										} else {
											dObject.type = 2;
											// Add the object
											currentRow.addObject(dObject);
											// Increase total
											total = 2;
										}
									} else {
										// Row may not be full
										dObject.type = 1;
										currentRow.addObject(dObject);
										// Increase
										total++;
									}
								} else {
									// Row is not full
									if (Math.random() < 0.5) {
										dObject.type = 1;
										// Add the object
										currentRow.addObject(dObject);
										// Increase total
										total++;
									} else {
										dObject.type = 2;
										// Add the object
										currentRow.addObject(dObject);
										// Increase total
										total += 2;
									}
								}

							}

						}

					}

					// Add the last row which may not be complete
					if (currentRow != null) {
						rows.add(currentRow);
					}

					// Close the cursor
					cursor.close();
					// Cleared so neither the later close nor the finally block closes the cursor a
					// second time.
					cursor = null;

				} else {

					// Retrieve all the objects
					final String[] rowsType = tilePattern.split(",");

					// Create the arrayList
					final ArrayList<DiscoverObject> smallPictures = new ArrayList<DiscoverObject>(nbRows);
					final ArrayList<DiscoverObject> wikiPictures = new ArrayList<DiscoverObject>(nbRows);
					final ArrayList<DiscoverObject> random = new ArrayList<DiscoverObject>(nbRows);
					final ArrayList<DiscoverObject> ads = new ArrayList<DiscoverObject>(nbRows);

					// Loop to detect the type
					while (cursor.moveToNext()) {
						DiscoverObject dObject = new DiscoverObject(cursor);
						// Ensure the object is available
						if (dObject.dataObject == null) {
							// Only this pattern mode drops objects without a data object; the
							// sort_order mode keeps them.
							continue;
						}
						// Add depending on the type
						switch (cursor.getInt(6)) {
							case 1:
								smallPictures.add(dObject);
								break;
							case 2:
								wikiPictures.add(dObject);
								break;
							case 3:
								ads.add(dObject);
								break;
							case 0:
								random.add(dObject);
								break;
							default:
								// Unknown types are skipped
								break;
						}

					}

					// Closing the cursor
					cursor.close();
					// Cleared for the same reason as in the sort_order branch.
					cursor = null;

					// Get the iterators
					Iterator<DiscoverObject> smallIterator = smallPictures.iterator();
					Iterator<DiscoverObject> largeIterator = wikiPictures.iterator();
					Iterator<DiscoverObject> defaultIterator = random.iterator();
					Iterator<DiscoverObject> adIterator = ads.iterator();

					// These flags decide which typed lists keep the loop going. Random items keep
					// it going whatever the pattern lists.
					boolean hasSmallPictures = ArrayUtil.contains(rowsType, String.valueOf(1));
					boolean hasLargePictures = ArrayUtil.contains(rowsType, String.valueOf(2));
					boolean hasAds = ArrayUtil.contains(rowsType, String.valueOf(3));

					// The current row
					Row row;

					// Caps the passes over the pattern at 251 (counter 0 through 250). Without it
					// the loop never ends when only random items remain and the pattern lists only
					// ads, since the ad entry never takes random items.
					int counter = 0;
					// Loop to create all the rows while there are discover items left
					while (((hasSmallPictures && smallIterator.hasNext()) || (hasLargePictures && largeIterator.hasNext()) || (hasAds && adIterator.hasNext()) || defaultIterator.hasNext()) && counter <= 250) {
						// Increase counter
						counter++;
						// Build the rows
						for (String type : rowsType) {

							// Entries that do not parse as a number count as 1; numbers other than
							// 1, 2 or 3 add nothing.
							switch (MathUtil.parseIntOrDefault(type, 1)) {

								// A row of small tiles, falling back to random items once the
								// small ones run out.
								case 1:

									// Small Pictures
									fillRow(portraitSingle, rows, smallIterator, defaultIterator);

									break;
								case 2:

									// Iterator
									Iterator<DiscoverObject> wikiPictruesIterator = largeIterator;
									// Random items stand in when no wide pictures are left.
									if (!wikiPictruesIterator.hasNext()) {
										wikiPictruesIterator = defaultIterator;
									}
									// Ensure there are items in the iterator
									if (wikiPictruesIterator.hasNext()) {
										// Create the row
										row = new Row();
										// Unlike fillRow, tiles taken here are not checked with
										// isAvailable.
										row.addObject(wikiPictruesIterator.next());
										// In portraitSingle mode a second wide tile joins the row.
										// It always comes from the same list as the first, because
										// the first only came from random items if the wide list
										// was already empty.
										if (portraitSingle) {
											if (wikiPictruesIterator.hasNext()) {
												if (largeIterator.hasNext()) {
													wikiPictruesIterator = largeIterator;
												} else {
													wikiPictruesIterator = defaultIterator;
												}
												// Add the view
												row.addObject(wikiPictruesIterator.next());
											}
										}
										// Add the row
										rows.add(row);
									}
									break;

								// One ad per row; with no ads left this entry adds nothing.
								case 3:

									// Ads
									if (adIterator.hasNext()) {
										// Create the row
										row = new Row();
										// Add the next item
										row.addObject(adIterator.next());
										// Add the row
										rows.add(row);
									}
									break;
							}
						}

					}

				}

			} else {
				// Nothing to show
				return null;
			}
			// Close the cursor
			if (cursor != null) {
				cursor.close();
			}

		} finally {
			// Close
			if (cursor != null) {
				cursor.close();
			}
		}

		return rows;
	}

	/**
	 * Builds one row of up to 4 tiles when isSmall, else 2, taking from it1 while it has items and
	 * from it2 after. Items with no data object or not available are consumed but not shown, so a
	 * row can come out short. Returns true when no row was added.
	 */
	private boolean fillRow(boolean isSmall, ArrayList<Row> rows, Iterator<DiscoverObject> it1, Iterator<DiscoverObject> it2) {

		Iterator<DiscoverObject> random = (it1.hasNext()) ? it1 : it2;
		// Create the row
		Row objectRow = new Row();
		// Fill the row
		for (int j = 0; j < (isSmall ? 4 : 2); j++) {
			// Take the next object
			if (random.hasNext()) {
				DiscoverObject o = random.next();
				// Ensure objects exist
				DataObject data = o.dataObject;
				if (data != null && data.isEnabled()) {
					objectRow.addObject(o);
				}
			} else {
				break;
			}
			// Prefer the first iterator while it has items
			random = (it1.hasNext()) ? it1 : it2;
		}
		// Add the row
		if (objectRow.objects == null || objectRow.objects.isEmpty()) {
			return true;
		} else {
			// Add the row
			rows.add(objectRow);
			return false;
		}

	}

	private View bindItem(View objectView, final DiscoverObject object, int type) {

		// Ensure there are objects
		if (object != null && object.dataObject != null) {

			// Set the image
			ResizableImageView img = (ResizableImageView) objectView.findViewById(R.id.image);

			// Set the fixed ratio
			img.setFixedRatioFromString(getString((type == 1) ? R.string.discover_small_pictures_fixed_ratio : R.string.wide_pictures_fixed_ratio));
			// Set the placeholder
			DrawableBuilder backgroundResource = DrawableBuilder.of(getAppContext());
			backgroundResource.setDefaultRes(R.drawable.discover_placeholder);
			// Build
			Drawable placeholderDrawable = backgroundResource.build();
			// Set the drawable
			img.setImageDrawable(placeholderDrawable);

			// Update asynchronously
			ImageUtil.PopulateImageView populateImage = ImageUtil.PopulateImageView.create(img, object.imageUrl);
			populateImage.setPlaceholder(placeholderDrawable);
			populateImage.setNoFade(false);
			populateImage.load();

			// Find the title and info views
			TextView titleView = (TextView) objectView.findViewById(R.id.title);

			// Bind the title
			if (!TextUtils.isEmpty(object.title)) {
				titleView.setText(object.title);
			} else {
				Reflect.setBackground(titleView, null);
			}
			
			final View colorBar = objectView.findViewById(R.id.bottom_color_bar);
			applyColorBar(object, colorBar);

			int friends = 0;
			boolean friendsVisible = false;
			if (EbApiEndpoint.friend_share.isEnabled()) {
				// Counts are looked up only when friend sharing is enabled; otherwise the badge
				// stays hidden.
				friends = ShareMyScheduleStore.getInstance().countFavoritesFor(object.dataObject.getSerial());
				friendsVisible = friends > 0;
			}

			updateFriendsCount(objectView, friendsVisible, friends);

			//setup quickplay button
			final ImageView quickPlay = (ImageView) objectView.findViewById(R.id.quick_play);
			if (object.isQuickPlayable()) {
				quickPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Release the media player when playing an event
						if (object.dataObject instanceof EventObj) {
							// Stops any media the fragment's controller is playing before the
							// event's media starts.
							if (mediaPlayerController.isPlaying()) {
								mediaPlayerController.release();
							}
							((EventObj) object.dataObject).playMedia(getActivity());
						}
					}
				});

				quickPlay.setVisibility(View.VISIBLE);
			} else {
				quickPlay.setVisibility(View.GONE);
			}

			final View indexNbEventsLayout = objectView.findViewById(R.id.discover_index_nb_events_layout);
			//display index nb events
			if (object.dataObject.getType().equals("event_type") && !TextUtils.isEmpty(object.backgroundColor)) {
				indexNbEventsLayout.setVisibility(View.VISIBLE);
				TextView indexNbEvents = (TextView) indexNbEventsLayout.findViewById(R.id.discover_index_nb_events);

				String badgeText = ((Index) object.dataObject).getExtensionValue("badge_text");
				if (badgeText != null) {
					indexNbEvents.setText(badgeText);
				} else {
					indexNbEventsLayout.setVisibility(View.GONE);
				}
			} else {
				indexNbEventsLayout.setVisibility(View.GONE);
			}

			// Set the listener
			objectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (object.dataObject instanceof AdOld) {
						
						Nav nav = getNav();
						AdOld ad = (AdOld) object.dataObject;
						String action = ad.getLinkUrl();
						// Ad tiles with no action do nothing on click and send no event.
						if (!TextUtils.isEmpty(action)) {
							trackEvent(new GenericAnalyticEvent(nav.getPath(), "Click Through", action));
							Util.OpenWebSite.forUrl(getActivity(), action).open();
		
						}
					} else {
						// Open the item
						object.dataObject.openInNavigation();
					}
				}
			});
		}
		return objectView;
	}

	private void updateFriendsCount(final View objectView, boolean friendsVisible, int friends) {
		// A count of zero or less hides the badge whatever the flag says, and text is set only for
		// positive counts.
		if (friends <= 0) {
			friendsVisible = false;
		} else {
			setFriendsCountText(objectView, friends);
		}

		setFriendsVisible(objectView, friendsVisible);
	}

	private void setFriendsCountText(View objectView, int friends) {
		if (objectView == null) {
			return;
		}

		((TextView) objectView.findViewById(R.id.txt_friends_count)).setText(String.valueOf(friends));
	}

	private void setFriendsVisible(View view, boolean visible) {
		if (view == null) {
			return;
		}

		View count = view.findViewById(R.id.vg_friend_count);
		if (visible) {
			count.setVisibility(View.VISIBLE);
		} else {
			count.setVisibility(View.GONE);
		}
	}
	
	private void applyColorBar(DiscoverObject object, final View colorBar) {
		Integer barColor = null;
		if (!TextUtils.isEmpty(object.barColor)) {
			barColor = ViewUtil.parseHexColor(object.barColor);
			if (barColor != null) {
				colorBar.setBackgroundColor(barColor);
				colorBar.setVisibility(View.VISIBLE);
			}
		}
		
		// Hidden when the color is empty or does not parse.
		if (barColor == null) {
			colorBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setPlacement(FragmentPlacement placement) {
		super.setPlacement(placement);
		// Reloads only once the view exists, since before that onViewCreated does the first load.
		// With an unchanged mode, buildRows returns the rows it already has.
		if (getView() != null) {
			loadDiscover(Database.getDatabase());
		}
	}
}

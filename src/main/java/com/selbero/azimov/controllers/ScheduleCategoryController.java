package com.selbero.azimov.controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.CONFIG;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.CategoryAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.interfaces.ScheduleView;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.model.TimeFilter;
import com.selbero.azimov.otto.ScheduleFilters;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Controller that manages a schedule that has a nav with a category on it
 */
public class ScheduleCategoryController extends ScheduleController {

	/** The ID of the category we are showing */
	private long categoryId = -1;
	
	/** The stacks of categories we need to remember */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Stack<Long>> categoryStacks = new HashMap<Integer, Stack<Long>>();
	
	/**
	 * Basic constructor
	 */
	public ScheduleCategoryController(ScheduleView _view, Nav nav) {
		super(_view, nav);
		
		//grab the category
		if(nav != null) {
			String category = nav.getCategory();
			if(Util.isNotEmpty(category)) {
				try {
					// A missing or non-numeric category leaves categoryId at -1, which makes
					// hasCategories return false.
					categoryId = Long.parseLong(category);
				} catch(NumberFormatException e) {
					//ignore
				}
			}
		}
	}
	
	/**
	 * Set the back button to handle jumping to the last category
	 * @return true if the event was handled
	 */
	private boolean popCategory() {
		//get the current item
		ViewPager pager = view.getViewPager();
		if(pager != null) {
			// Each pager page has its own category stack, keyed by page position.
			int currentItem = pager.getCurrentItem();
			
			//get the stack
			Stack<Long> stack = categoryStacks.get(currentItem);
			// Back pops the page's innermost category and redraws. With an empty stack, handleBack
			// falls through to the default handling.
			if(stack != null && !stack.isEmpty()) {
				//remove this item
				stack.pop();
				
				//get the refresh
				refreshAdapter();
				
				//return handled
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Given a day position, return the proper category in that position
	 * @param dayPosition the position of the day
	 * @return the id of the category to get
	 */
	private long getCategoryForDay(int dayPosition) {
		long categoryId = this.categoryId;
		
		// if the stack for this day contains any item,
		// use the last item in the stack
		Stack<Long> stack = categoryStacks.get(dayPosition);
		if(stack != null && !stack.isEmpty()) {
			// The top of the stack takes precedence over the nav's category.
			categoryId = stack.peek();
		}
		
		return categoryId;
	}
	
	/**
	 * Given a day position, see if we have categories
	 * @param dayPosition the position of the day
	 * @return True if we have any categories, false otherwise
	 */
	private boolean hasCategories(int dayPosition) {
		
		long defaultCategory = getCategoryForDay(dayPosition);
		
		//make sure we have categories
		SqlCursorLoader loader = createCategoryLoader(context, filters.getTopFilterId(), defaultCategory, false, dayPosition);
		// The loader runs synchronously on the calling thread. The cursor is closed in finally
		// even if getCount throws.
		int count = 0;
		//query synchronously
		Cursor result = loader.loadInBackground();
		try {
			if(result != null) {
				count = result.getCount();
			}
		} finally {
			if(result != null) {
				result.close();
			}
		}
		
		// check the result of the query
		if(defaultCategory == -1) {
			// With no category the answer is false, even though the query has already run.
			return false;
		}
		
		return count >= 1;
	}
	
	@Override
    public RowAdapter createRowAdapter(int dayPosition) {
		
		//check for categories first
		if(hasCategories(dayPosition)) {
    	
			// Each row tag must hold a category id that parses as a long. A click pushes it for
			// this day and refreshes.
			return new CategoryAdapter(activity, null, view -> {
				//get the id of the category
				long pendingCategoryId = Long.parseLong(view.getTag().toString());
				
				//push onto stack
				pushCategory(pendingCategoryId, dayPosition);
			}, "event");
    	}
		
		
		//just build normal one
		return super.createRowAdapter(dayPosition);
    }
	
	@Override
	protected Loader<Cursor> createRowLoader(int dayPosition) {
		
		// see if we have any categories, as normally we just show events
		boolean hasCategories = hasCategories(dayPosition);
		
		// create the loader appropriately
		if(hasCategories) {
			return createCategoryLoader(context, filters.getTopFilterId(), getCategoryForDay(dayPosition), !CONFIG.categoryListHideAllCell(), dayPosition);
		} else {
			//normal loader
			ScheduleFilters filters = this.filters.clone();
			
			// The filters were cloned just above, so setting this day's session id leaves the
			// shared filters unchanged.
			Stack<Long> stack = categoryStacks.get(dayPosition);
			
			//load category or parent category if blank
			long categoryId = this.categoryId;
			if(stack != null && !stack.isEmpty()) {
				//search at the top of the stack
				loop:
					for(int i = stack.size() - 1; i >= 0; i--) {
						// Entries of -1 are skipped, so the nearest real id below them is used. If
						// all are -1, the nav's category applies.
						long stackedId = stack.get(i);
						if(stackedId != -1) {
							categoryId = stackedId;
							break loop;
						}
					}
			}
			
			//use this category
			filters.setSessionId(categoryId);
			EventsQueryBuilder builder = filters.buildQuery(dayTimes.get(dayPosition));
			builder.setIncludeChildEvents(nav != null && nav.isShowChildEvents());
			return builder.createLoader();
		}
	}

	@Override
	protected void onDaySelected(int position) {
		super.onDaySelected(position);
	}
	
	@Override
	@Subscribe
	public void onNewScheduleFilters(ScheduleFilters filters) {
		super.onNewScheduleFilters(filters);
	}
	
	/**
	 * The nav's category is applied per day through categoryId instead.
	 */
	@Override
	protected void applyFilterFromNav() {
		// no-op for this controller
	}
	
    /**
     * Create the category cursor loader
     * @param context the context to create the loader on
     * @param filterId the additional filter to top category id
     * @param categoryId the category id
     * @param addDontCare true if we add a don't care option, false otherwise
     * @param day the position of the day we are requesting for
     * @return the loader for querying
     */
	private SqlCursorLoader createCategoryLoader(Context context, long filterId, long categoryId, boolean addDontCare, int day) {
    	String topFilterIds = TextUtils.join(",", filters.getCategoryIds());

		//a day time of -1 means all events
		boolean isTimeRange = dayTimes.get(day) == -1;

		// Without the join, events at any time count. With it, only events whose time_start falls
		// in [start, end) from getTimeRange are counted.
		String join = "";
		if(!isTimeRange) {
			Pair<String, String> timeRange = getTimeRange(context, day);
			//time is not "all events"
			join += " JOIN event e ON (e.serial = links.event) "
					+ "   AND e.time_start  >= '" + timeRange.first + "'"
					+ " AND e.time_start < '" + timeRange.second + "'";
		}

    	return EventCategory.loadCategories(context, filterId, categoryId, topFilterIds, addDontCare, join);
    }
    
    /**
     * Push a category
     * @param categoryId the id of the category
     * @param day the position of the day with this category
     */
    private void pushCategory(long categoryId, int day) {
    	//add my current category to stack and reload
		Stack<Long> stack = categoryStacks.get(day);
		
		//set the stack if empty
		if(stack == null || stack.isEmpty()) {
			// An existing but empty stack is replaced as well.
			stack = new Stack<Long>();
			categoryStacks.put(day, stack);
		}
		
		//add id
		stack.push(categoryId);
		
		//get the refresh
		refreshAdapter();
    }

	/**
	 * Category navigation is unwound before back reaches the default handling.
	 */
	@Override
	public boolean handleBack() {
		//pop a category first
		if(popCategory()) {
			return true;
		}
		//fall back to the default handling
		return LifeCycleDispatcher.dispatchHasPending(this);
	}

	/**
	 * Get a startDate and endDate for a given day position.
	 *
	 * @param context the context needed to generate dates
	 * @param day the position of the day we want to create times for
	 * @return a pair of the formatted start and end times
	 */
	private Pair<String, String> getTimeRange(Context context, int day) {
		long time = dayTimes.get(day);
		TimeZone venue = DateUtil.getConfiguredTimeZone();
		Calendar start = Calendar.getInstance(venue);
		// Only the hour is set on start, and the hour and minute on end. Other fields keep the
		// values of the day time.
		start.setTimeInMillis(time);
		Calendar end = Calendar.getInstance(venue);
		end.setTimeInMillis(time);

		//set calendar hour of day
		int startHour = TimeFilter.getStartTime(context);
		int endHour = TimeFilter.getEndTime(context);
		start.set(Calendar.HOUR_OF_DAY, startHour);
		end.set(Calendar.HOUR_OF_DAY, endHour);
		end.set(Calendar.MINUTE, 59);

		// Example: with startHour 8, endHour 2 and a configured value of 5, start is 08:00 on the
		// day and end is 02:59 the next day. With startHour 3, both move one day forward.
		if(startHour < DateUtil.getConfiguredValue()) {
			//hour before configured time, increment day so we don't overlap
			start.add(Calendar.DAY_OF_MONTH, 1);
			end.add(Calendar.DAY_OF_MONTH, 1);
		} else if(endHour < startHour) {
			//hour before current start and after midnight, our end day is in the future
			//so we increment it
			end.add(Calendar.DAY_OF_MONTH, 1);
		}

		//format for db
		String sDate = DateUtil.formatUtcDateTime(start.getTime());
		// The range is built in the venue time zone but formatted as UTC for comparison with the
		// database.
		String eDate = DateUtil.formatUtcDateTime(end.getTime());
		return new Pair<String, String>(sDate, eDate);
	}
}

package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selbero.azimov.R;

/**
 * A custom SwipeRefreshListView that wraps another ListView, and includes
 * SwipeToRefresh functionality, as well as an empty view and progress bar.
 *
 */
public class SwipeRefreshListView extends SwipeRefreshLayout {

    private RelativeLayout listContainer;
    private ListView listView;
    private FrameLayout emptyViewContainer;
    private ProgressBar progressBar;

    /**
     * When true, canChildScrollUp always reports that the list can scroll up, so a pull-down never
     * starts a refresh.
     */
    private boolean disabled = false;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public SwipeRefreshListView(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor.
     *
     * @param context The context.
     * @param attrs The attribute set.
     */
    public SwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Set visibility of progress bar that should be shown during list loading
     *
     * @param visible visible or gone flag
     */
    private void setProgressVisible(boolean visible) {

        // GONE rather than INVISIBLE, so the hidden bar takes no space in the container.
        final int visibility = visible ? View.VISIBLE : View.GONE;
        progressBar.setVisibility(visibility);

    } // end setProgressVisible

    /**
     * Init sub views
     */
    private void initViews() {

        // this is the list view container
        listContainer = (RelativeLayout) View.inflate(getContext(),
                R.layout.refreshable_list_view, null);

        // get direct reference to sub views
        listView = (ListView) listContainer.findViewById(R.id.refresh_list_view);
        emptyViewContainer = (FrameLayout) listContainer.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) listContainer.findViewById(R.id.pb_refresh_list);

        // The list shows this container only while its adapter is empty. Views passed to
        // setEmptyView are placed inside it.
        getListView().setEmptyView(emptyViewContainer);

        // then add the container
        addView(listContainer);

    }

    /**
     * Init this view
     */
    private void init() {

        // All sub views are created here, so every accessor below relies on the constructors
        // having called init first.
        initViews();

        // Set the color scheme of the SwipeRefreshLayout by providing 4
        // color resource ids
        setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

    } // end init

    /**
     * @return the list view adapter
     */
    public Adapter getAdapter() {
        return listView.getAdapter();
    }

    /**
     * Get the list item count.
     *
     * @return  The count.
     */
    public int getCount () {
        return listView.getCount();
    }

    /**
     * Get the first visible position.
     *
     * @return  The first visible position.
     */
    public int getFirstVisiblePosition () {
        return listView.getFirstVisiblePosition();
    }

    /**
     * Get the list view.
     *
     * @return  The list view.
     */
    public ListView getListView() {
        return listView;
    }

    /**
     * Set adapter
     *
     * @param adapter The adapter view.
     */
    public void setAdapter(ListAdapter adapter) {

        // The progress bar is hidden before the adapter is set. If setAdapter throws
        // IllegalStateException, the error is swallowed and the bar stays hidden.
        try {
            // hide progress, and show list view
            setProgressVisible(false);

            // set the adapter
            listView.setAdapter(adapter);
        } catch (IllegalStateException e) {
            // ignore adapter state errors
        }

    } // end setAdapter

    /**
     * Disable pull down refresh
     *
     * @param disabled true or false
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Set the empty view
     *
     * @param view The view to use as an empty view.
     */
    public void setEmptyView(View view) {
        // Appends to the container, so repeated calls stack views instead of replacing the
        // previous one.
        emptyViewContainer.addView(view);
    }

    /**
     * Set list item click listener
     *
     * @param listener The listener.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Set list selection
     *
     * @param position      The selected position.
     */
    public void setSelection (int position) {
        listView.setSelection(position);
    }

    /**
     * Overridden to properly signal when a 'swipe-to-refresh' is possible.
     *
     * @return Whether it is possible for the list view to scroll up.
     */
    @Override
    public boolean canChildScrollUp() {

        // Reporting "can scroll up" is what stops the layout from starting a refresh. Example:
        // first visible position 0 with child top -12 and padding 0 gives true, while top 0 gives
        // false and a pull starts a refresh. An empty list always gives false.
        if(disabled) {
            return true;
        }

        // get scroll state
        final int top = listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() : 0;

        // An empty list can't scroll up.
        // Else true if the first item is not visible
        // or the first child has its 'top' positioned behind the list views padding
        return listView.getChildCount() > 0
                && (listView.getFirstVisiblePosition() > 0 || top < listView.getPaddingTop());

    }
}

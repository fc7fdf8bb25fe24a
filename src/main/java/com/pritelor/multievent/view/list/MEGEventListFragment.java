/*
 * Hosts a grid of event view models and lets two presenters drive it. The list presenter, created
 * in onCreate, pushes data, loading, empty and error states into this fragment through
 * MEGEventListView. The sort presenter passes sort choices on to the list presenter, which is
 * registered as its listener. Both presenters are attached in onStart and detached only in
 * onDestroy. A time, date or time zone broadcast and a pull-to-refresh both call
 * presenter.reload(). The loading state appears only if data has not arrived within 200 ms; it is
 * posted as a delayed runnable that hideLoading and showError cancel.
 */
package com.pritelor.multievent.view.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritelor.core.model.Product;
import com.pritelor.core.view.list.MutableSectionIndexer;
import com.pritelor.core.view.list.SectionScrollIndicator;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.view.MEGViewModel;
import com.pritelor.multievent.view.sort.MEGSortPresenter;
import com.pritelor.multievent.view.sort.MEGSortView;
import com.selbero.azimov.R;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.util.alert.IAlertBuilder;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class MEGEventListFragment extends Fragment implements MEGEventListView {

    /**
     * Registered only between onStart and onStop, so clock changes made while the fragment is
     * stopped are not seen.
     */
    private final BroadcastReceiver dateTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Repeats the filter from onStart; any other action reaching this receiver is ignored.
            if (Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_DATE_CHANGED.equals(action)) {
                presenter.reload();
            }
        }
    };

    private FrameLayout contentLayout;
    private EmptyView emptyView;
    private SwipeRefreshLayout refreshLayout;
    private VerticalRecyclerViewFastScroller fastScroller;
    private EventListAdapter adapter;
    /**
     * Null when the current sort has no index. Once set, it receives the same items as the
     * adapter, so section positions match adapter positions.
     */
    private MutableSectionIndexer<List<MEGViewModel>> sectionIndexer;

    private MEGSortView sortView;
    private MEGSortEventListPresenter presenter;

    private Handler handler;
    /**
     * Holds the runnable most recently posted by showLoading; hideLoading, showError and onDestroy
     * remove it from the handler.
     */
    private Runnable pendingHide;

    private MEGSortPresenter sortPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenters are built before any view exists. Registering the list presenter as the
        // sort listener makes a sort choice trigger loadForSort.
        MEGComponent component = Product.getInstance().getAppComponent(MEGComponent.class);
        presenter = createPresenter(component, getArguments());
        sortPresenter = createSortPresenter(component);
        sortPresenter.addListener(presenter);

        // Main-looper handler, so the delayed loading runnable changes views on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meg_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending loading runnable so it cannot run after the fragment is destroyed.
        handler.removeCallbacks(pendingHide);
        presenter.detachView();
        sortPresenter.detachView();
        sortPresenter.detach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onViewCreated through restoreState.
        sortPresenter.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // sortView is looked up in onViewCreated, which runs before onStart, so it is non-null
        // here.
        presenter.attachView(this);
        sortPresenter.attachView(sortView);
        sortPresenter.attach(requireActivity());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // Registered on the activity, so onStop must unregister it from the same activity.
        requireActivity().registerReceiver(dateTimeReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        requireActivity().unregisterReceiver(dateTimeReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // savedInstanceState is null on first creation; this still runs before any load is
        // started.
        sortPresenter.restoreState(savedInstanceState);

        emptyView = view.findViewById(R.id.ev_empty);
        contentLayout = view.findViewById(R.id.fl_content);
        refreshLayout = view.findViewById(R.id.srl_refresh);
        sortView = view.findViewById(R.id.sort_view);
        fastScroller = view.findViewById(R.id.fast_scroller);

        SectionScrollIndicator scrollIndicator = view.findViewById(R.id.ssi_indicator);

        refreshLayout.setOnRefreshListener(() -> presenter.reload());

        // The adapter must exist before the span lookup below and before setSectionIndexer(null),
        // because both use it.
        adapter = new EventListAdapter(presenter.getListType(), presenter);

        RecyclerView listView = view.findViewById(R.id.rv_list);
        // The presenter returns 2 spans on a tablet when the list type is not "list", and 1
        // otherwise.
        final GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), presenter.getSpanCount());
        // Without this lookup, every item takes the default span size of 1.
        if (Util.isTablet()) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // view type 0 spans the full row
                    if (adapter.getItemViewType(position) == 0) {
                        return presenter.getSpanCount();
                    }
                    // Example: with 2 spans, two event items share a row, while a type 0 item
                    // fills both columns.
                    return 1;
                }
            });
        }
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        // Keeps the fast scroller's handle in step with list scrolling.
        listView.addOnScrollListener(fastScroller.getOnScrollListener());

        fastScroller.setRecyclerView(listView);
        fastScroller.setScrollProgress(0f);
        fastScroller.setSectionIndicator(scrollIndicator);

        // Starting with no indexer also hides the fast scroller until a presenter supplies one.
        setSectionIndexer(null);

        refreshEmptyView();
    }

    /**
     * The presenter fills in the empty view's icon, texts and, for some presenters, a reload
     * button.
     */
    public void refreshEmptyView() {
        presenter.applyEmptyView(emptyView);
    }

    @Override
    public void showData(List<MEGViewModel> data) {
        setItems(data);
    }

    /**
     * Replaces every item and gives the indexer, if present, the same list. Any arrival of data
     * ends the loading state.
     */
    public void setItems(List<MEGViewModel> items) {
        adapter.setData(items);
        if (sectionIndexer != null) {
            sectionIndexer.setItems(items);
        }

        hideLoading();
    }

    /**
     * Reached only after loading finishes with no items. Pull-to-refresh is disabled while the
     * empty view replaces the content.
     */
    private void showEmptyState() {
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        emptyView.setState(0);
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        // A load that ends within 200 ms cancels this runnable, so it never shows. Otherwise
        // pull-to-refresh is disabled and the empty view, in state 1, replaces the content.
        pendingHide = () -> {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(false);
            emptyView.setState(1);
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        };
        handler.postDelayed(pendingHide, 200);
    }

    @Override
    public void hideLoading() {
        // Cancels the delayed loading state first; otherwise it could hide content that is already
        // visible.
        handler.removeCallbacks(pendingHide);

        refreshLayout.setRefreshing(false);
        // Turns pull-to-refresh back on after the loading and empty states turned it off.
        refreshLayout.setEnabled(true);

        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        updateFastScroller();
    }

    @Override
    public void showError(Throwable error) {
        // Stops the refresh indicators but leaves the current content as it is. The message
        // appears in a long snackbar built on emptyView.
        handler.removeCallbacks(pendingHide);

        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);

        IActionableAlertBuilder builder = AlertUtil.newSnackbarBuilder(emptyView);
        builder.setText(error.getMessage());
        builder.setDuration(IAlertBuilder.Duration.LONG);
        builder.setAction(R.string.ok, view -> {
        });
        builder.show();
    }

    @Override
    public void setSectionIndexer(MutableSectionIndexer<List<MEGViewModel>> indexer) {
        // The adapter and the fast scroller follow the same indexer; passing null hides the
        // scroller.
        this.sectionIndexer = indexer;
        adapter.setSectionIndexer(indexer);
        updateFastScroller();
    }

    private void updateFastScroller() {
        fastScroller.setVisibility(sectionIndexer == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setEvents(List<MEGViewModel> data) {
        // Appends instead of replacing. The presenter sends batches of up to 10, so repeated calls
        // build the list step by step.
        adapter.addItems(data);
        if (sectionIndexer != null) {
            sectionIndexer.addItems(data);
        }

        hideLoading();
    }

    @Override
    public void showEmptyIfNoItems() {
        // Called when a load completes; switches to the empty state only if nothing was appended.
        if (adapter.getItemCount() == 0) {
            showEmptyState();
        }
    }

    /**
     * Overridable hook; by default the component's factory builds the presenter from the fragment
     * arguments.
     */
    protected MEGSortEventListPresenter createPresenter(MEGComponent component, Bundle args) {
        return component.createEventListPresenterFactory().createPresenter(args);
    }

    protected MEGSortPresenter createSortPresenter(MEGComponent component) {
        return new MEGSortPresenter(component);
    }
}

/*
 * Hosts event search in multi-event mode and is the view for MEGSearchListPresenter. It shows a
 * themed toolbar with a SearchView above a grid RecyclerView and an EmptyView. Every text change
 * goes to presenter.submitQuery, and results come back through showData, which fills the adapter
 * and switches between the list and the empty state. The presenter is created in onCreate,
 * attached and given the query listener in onStart, and detached in onDestroy. Tapping the back
 * button or the surrounding container hides the keyboard and finishes.
 */
package com.pritelor.multievent.view.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.activity.theme.DefaultActivityTheme;
import com.pritelor.core.activity.theme.StatusBarThemer;
import com.pritelor.core.model.Product;
import com.pritelor.core.view.list.MutableSectionIndexer;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.MEGSemantics;
import com.pritelor.multievent.MEGTheme;
import com.pritelor.multievent.view.MEGViewModel;
import com.pritelor.multievent.view.list.EventListAdapter;
import com.pritelor.multievent.view.list.MEGEventListView;
import com.selbero.azimov.R;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.List;

/**
 * The Activity that drives event search in multi-event mode
 */
public class MEGSearchActivity extends AppCompatActivity implements
        MEGEventListView, SearchView.OnQueryTextListener {
    /**
     * Root container; a click anywhere on it closes the search, as wired in setupToolbar.
     */
    private FrameLayout container;
    private FrameLayout toolbarContainer;
    /**
     * Holds the results; its height is switched to MATCH_PARENT once a query is submitted.
     */
    private FrameLayout resultsContainer;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private SearchView searchView;
    private EventListAdapter adapter;
    private ImageButton backButton;
    /**
     * Created in onCreate before any setup step, because the adapter, grid span and empty view all
     * read from it.
     */
    private MEGSearchListPresenter presenter;

    /**
     * Shared by the back button and the container click; the keyboard is hidden before
     * finishAfterTransition starts the exit transition.
     */
    private void closeSearch() {
        Util.hideKeyboard(this, searchView);
        finishAfterTransition();
    }

    /**
     * The adapter receives the presenter as well as its list type, and the grid column count comes
     * from presenter.getSpanCount(), so this must run after the presenter exists. The 400 ms
     * change duration slows the animation of changed items.
     */
    private void setupRecyclerView() {
        adapter = new EventListAdapter(presenter.getListType(), presenter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, presenter.getSpanCount()));
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setChangeDuration(400L);
        recyclerView.setItemAnimator(itemAnimator);
    }

    /**
     * Uses EmptyView state 0 for "no results", while showLoading uses state 1; the list is hidden
     * so only the empty view shows.
     */
    private void showEmptyState() {
        emptyView.setState(0);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Reached from the presenter's publishResults, so results from either path use the same
     * visibility rule.
     */
    @Override
    public void showData(List<MEGViewModel> events) {
        showResults(events);
    }

    /**
     * Also acts as the "has content" state: it hides the EmptyView and shows the list, and is
     * reused by showResults and setEvents.
     */
    @Override
    public void hideLoading() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the adapter contents rather than appending. An empty list, such as a query with no
     * match, switches to the empty state; otherwise the list is shown.
     */
    public void showResults(List<MEGViewModel> searchResults) {
        adapter.setData(searchResults);
        if (searchResults.isEmpty()) {
            showEmptyState();
        } else {
            hideLoading();
        }
    }

    /**
     * Search results are shown without sections, so the indexer is ignored.
     */
    @Override
    public void setSectionIndexer(MutableSectionIndexer<List<MEGViewModel>> sectionIndexer) {
    }

    /**
     * Checks the adapter's count rather than the last list, so it reflects whatever the adapter
     * currently holds.
     */
    @Override
    public void showEmptyIfNoItems() {
        if (adapter.getItemCount() == 0) {
            showEmptyState();
        }
    }

    @Override
    public void showLoading() {
        emptyView.setState(1);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows only the throwable's message as a long toast; the list and empty view keep their
     * current state.
     */
    @Override
    public void showError(Throwable error) {
        AlertUtil.newToastBuilder().setText(error.getMessage())
                .setDuration(IAlertBuilder.Duration.LONG).show();
    }

    /**
     * Forwards every change, including a cleared field. The presenter debounces by 200 ms, so
     * typing "abc" within that window leads to one search for "abc". Returning true marks the
     * change as handled.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        presenter.submitQuery(query);
        return true;
    }

    /**
     * Does not search again, because the text-change callback already sent this query. Returning
     * true stops the SearchView from firing its default search intent.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // The cast requires resultsContainer to sit inside a FrameLayout, so that its layout
        // params are FrameLayout params.
        FrameLayout.LayoutParams containerParams
                = (FrameLayout.LayoutParams) resultsContainer.getLayoutParams();
        containerParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        resultsContainer.setLayoutParams(containerParams);

        Util.hideKeyboard(this, searchView);
        return true;
    }

    /**
     * Setup the EmptyView
     */
    public void setupEmptyView() {
        // The presenter supplies the icon, title and subtitle, taking the text from the MEG
        // semantics.
        presenter.bindEmptyView(emptyView);
    }

    /**
     * Appends rather than replaces, unlike showResults. It then shows the list even when events is
     * empty.
     */
    @Override
    public void setEvents(List<MEGViewModel> events) {
        adapter.addItems(events);
        hideLoading();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meg_search);
        MultiEventMode.enableMultiEventMode(getApplicationContext());

        // The component supplies the presenter's dependencies as well as the theme and semantics
        // used below.
        MEGComponent component = Product.getInstance().getAppComponent(MEGComponent.class);
        this.presenter = new MEGSearchListPresenter(component);
        container = (FrameLayout) findViewById(R.id.fl_container);
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        resultsContainer = (FrameLayout) findViewById(R.id.fl_results);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);

        MEGTheme theme = component.getTheme();

        // Order matters. setupToolbar inflates the toolbar and finds searchView, which
        // configureSearchView needs. setupRecyclerView needs the presenter created above.
        setupToolbar(theme);
        configureSearchView(component.getSemantics(), theme);
        setupRecyclerView();
        setupEmptyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the presenter's search pipeline and clears its emitter, so late results no
        // longer reach this Activity.
        presenter.detachView();
    }

    /**
     * Runs once the enter transition has finished. It focuses the search field and requests the
     * keyboard for the focused inner child if there is one, otherwise for the SearchView itself.
     */
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        searchView.requestFocus();
        InputMethodManager imm = (InputMethodManager) searchView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = searchView.findFocus();
        imm.showSoftInput(focused != null ? focused : searchView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Also called from onStart with the launching intent, so a non-empty SearchManager.QUERY extra
     * is placed in the field. Passing false only sets the text; the text-change listener,
     * registered just before in onStart, then triggers the search.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra(SearchManager.QUERY)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (!TextUtils.isEmpty(query)) {
                searchView.setQuery(query, false);
            }
        }
    }

    @Override
    protected void onPause() {
        // Clears the transition animation for leaving the Activity; this is set before
        // super.onPause.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The presenter is attached first, which subscribes its pipeline and sets the emitter. The
        // listener comes next, so the query replayed from the launching intent below reaches a
        // live pipeline.
        presenter.attachView(this);
        searchView.setOnQueryTextListener(this);

        onNewIntent(getIntent());
    }

    /**
     * Inflates the toolbar from a ViewStub with an inflater themed by Theme_AzimovTheme, so its
     * views take that style. The back button and searchView are found here and must exist before
     * configureSearchView and onStart run.
     */
    private void setupToolbar(MEGTheme theme) {
        Context context = new ContextThemeWrapper(this, R.style.Theme_AzimovTheme);
        ViewStub viewStub = (ViewStub) findViewById(R.id.vs_toolbar);
        viewStub.setLayoutInflater(LayoutInflater.from(context));
        viewStub.setLayoutResource(R.layout.meg_search_toolbar);
        toolbarContainer = (FrameLayout) viewStub.inflate();

        backButton = (ImageButton) toolbarContainer.findViewById(R.id.ib_search_back);
        searchView = (SearchView) toolbarContainer.findViewById(R.id.sv_search);

        toolbarContainer.setBackgroundColor(theme.getActionBarColor(this));

        container.setOnClickListener((v) -> closeSearch());
        backButton.setOnClickListener((v) -> closeSearch());
        // The status bar is styled from a DefaultActivityTheme, not from the MEG theme used for
        // the toolbar colour.
        StatusBarThemer statusBarThemer = new StatusBarThemer();
        statusBarThemer.apply(this, new DefaultActivityTheme(this));
    }

    /**
     * Linking the SearchView to this Activity's searchable configuration lets it produce
     * SearchManager.QUERY intents. The input capitalises words, and the IME flags are ORed onto
     * the existing options. They add a search action and prevent the extract/fullscreen editor.
     */
    private void configureSearchView(MEGSemantics semantics, MEGTheme theme) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchView.setQueryHint(semantics.getSearchHint());
        searchView.setImeOptions(searchView.getImeOptions()
                | EditorInfo.IME_ACTION_SEARCH
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        // Reaches the AppCompat SearchView's inner text field by its id to apply theme colours. If
        // that view is missing or is not an EditText, the default colours remain.
        View searchSrcTextView = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (searchSrcTextView != null && searchSrcTextView instanceof EditText) {
            EditText searchEditText = (EditText) searchSrcTextView;
            searchEditText.setTextColor(theme.getSearchTextColor(this));
            searchEditText.setHintTextColor(theme.getSearchHintTextColor(this));
        }
    }
}

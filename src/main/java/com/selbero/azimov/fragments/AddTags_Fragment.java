/*
 * Lets the user pick tags for the serial in the Nav, showing chosen tags as removable views above
 * a searchable list of suggestions. onActivityCreated runs its steps in order: it creates the
 * TagsController, binds the views, sets up scrolling, draws the current tags, then starts the
 * search. Tapping a suggestion or a tag view changes the controller, which calls onTagsChanged
 * while the fragment is resumed, so the tag views are rebuilt. Each keystroke restarts a single
 * cursor loader for suggestions. Save refreshes the controller on a disk thread and then goes back
 * on the main thread.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.TagCursorAdapter;
import com.selbero.azimov.controllers.TagsControllerImpl;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagObserver;
import com.selbero.azimov.interfaces.TagsController;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DualScreenUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.MaxHeightScrollView;
import com.selbero.azimov.view.TagView;

import java.util.Collection;

/**
 * Add tags fragment
 *
 */
public class AddTags_Fragment extends AzimovFragmentImpl implements TagObserver, LoaderManager.LoaderCallbacks<Cursor> {

    private TagsController controller;
    private ViewGroup tagsHolder;
    private ListView suggestionList;
    private CursorAdapter suggestionAdapter;
    private EditText searchField;

    /**
     * Set when a save starts and never cleared here, so later taps on save return before doing any
     * work.
     */
    private volatile boolean loading;

    private void bindViews() {
        View pageView = getView();
        if (pageView != null) {
            tagsHolder = (ViewGroup) pageView.findViewById(R.id.layout_tags_holder);
            suggestionList =  (ListView) pageView.findViewById(R.id.list_auto_complete);
            searchField = (EditText) pageView.findViewById(R.id.txt_search_tags);
        }
    }

    private void setupScrollHeight() {
        View pageView = getView();
        if (pageView == null) {
            return;
        }
        MaxHeightScrollView scrollView = (MaxHeightScrollView) pageView.findViewById(R.id.layout_scroll);
        // The holder's layout changes whenever a tag view is added or removed, and each change
        // scrolls to the bottom of the height-capped scroll view.
        scrollView.setMaxHeight(80);
        tagsHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void setupSearch() {
        // setup search
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every text change, so each keystroke restarts the suggestion loader
                // with the full current text.
                startSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // setup search field hint
        searchField.setHint(SEMANTICS.tagSelectionSearchPlaceholder());

        // create the adapter for the matching tags
        suggestionAdapter = new TagCursorAdapter(getAppContext(), null);
        // The adapter starts without a cursor; an empty keyword loads the first suggestions before
        // any typing.
        startSearch("");


        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tag tag = (Tag) parent.getItemAtPosition(position);
                // Marks the tag selected before handing it to the controller. The new tag view
                // appears through onTagsChanged, not here.
                tag.setSelected(true);
                controller.addTag(tag);
            }
        });
    }


    private void renderTags() {
        Collection<Tag> currentTags = controller.getTags();
        // Appends a view for each tag without clearing the holder, so a redraw must remove the old
        // views first, as onTagsChanged does.
        for (Tag tag : currentTags) {
            TagView tagView = createTagView(tag);
            tagsHolder.addView(tagView);
        }
    }


    private void startSearch(String keyword) {
        Bundle args = new Bundle();
        args.putString("args_search", keyword);
        // A single fixed loader id means a new keyword replaces the previous query rather than
        // running beside it.
        LoaderManager.getInstance(this).restartLoader(123542, args, this);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create the controller for the serial, then bind to the views.
        Nav nav = getNav();
        // A missing Nav or an empty serial falls back to "-1", so a controller is always created
        // here.
        String serial = nav == null ? null : nav.getSerial();
        if (TextUtils.isEmpty(serial)) {
            serial = "-1";
        }
        controller = new TagsControllerImpl(serial);
        bindViews();

        // setup scroll height and render the current tags
        setupScrollHeight();
        renderTags();

        // setup search
        setupSearch();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cancel hides the keyboard and goes back without calling the controller.
        ViewUtil.addMenuTextItem(menu, getString(R.string.cancel).toUpperCase(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.hideKeyboardForFragment(AddTags_Fragment.this);
                DualScreenUtils.handleBackPress(getActivity());
            }
        });
        final View.OnClickListener doneClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((TextView) view).setText(getString(R.string.saving).toUpperCase());
                Util.hideKeyboardForFragment(AddTags_Fragment.this);

                if (loading) {
                    return;
                }

                Nav nav = getNav();

                if (null == nav) {
                    return;
                }

                trackEvent(new GenericAnalyticEvent(nav.getPath(), "Tags Saved", null));

                loading = true;
                // refresh runs off the main thread, and the label is reset and the screen closed
                // only after it returns, through the main thread.
                ThreadManager.diskManager().execute(new Runnable() {
                    @Override
                    public void run() {
                        controller.refresh();

                        Util.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) view).setText(R.string.save);

                                DualScreenUtils.handleBackPress(getActivity());
                            }
                        });
                    }
                });
            }
        };

        ViewUtil.addMenuTextItem(menu, getString(R.string.save).toUpperCase(), doneClickListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_tags, container, false);
    }


    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            // The observer is registered only between onResume and onPause, so tag changes made
            // while paused do not redraw the views.
            controller.removeObserver(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            controller.addObserver(this);
        }
    }


    @Override
    public void onStop() {
        Util.hideKeyboardForFragment(AddTags_Fragment.this);
        super.onStop();
    }

    /**
     * Create tag view for given tag
     */
    private TagView createTagView(final Tag tag) {
        // Tapping anywhere on the tag view removes the tag, and the observer then redraws the
        // holder.
        TagView tagView = new TagView(tag, getNav(), tagsHolder);
        tagView.addDeleteIcon();
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.removeTag(tag);
            }
        });
        return tagView;
    }


    // === EVENTS ==================================================================================


    @Override
    public void onTagsChanged(Collection<Tag> allTags) {
        // Clears every view before rendering so no tag is shown twice.
        tagsHolder.removeAllViews();
        renderTags();
    }


    // === LOADERS =================================================================================

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The keyword defaults to "" when the argument is absent.
        String query = args.getString("args_search", "");
        return controller.createCursorLoader(query);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        suggestionAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter is null if the loader resets before setupSearch creates it.
        if (suggestionAdapter != null) {
            suggestionAdapter.swapCursor(null);
        }
    }
}

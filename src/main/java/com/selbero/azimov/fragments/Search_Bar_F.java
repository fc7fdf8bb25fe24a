/*
 * Provides a search text box that posts its text on the event bus as
 * AbsSearchList_F.SearchTextAvailable after a delay taken from CONFIG. Each dispatch removes any
 * pending message before queueing a new one, so while typing only text left unchanged for the
 * whole delay is posted. onCreate reads the hint and the search-on-change flag from the arguments.
 * onActivityCreated wires the box, the search key and the clear button, then fills in the starting
 * text. onPause drops any pending post, and onResume shows the keyboard once per instance.
 */
package com.selbero.azimov.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Util;

/**
 * A search bar fragment.
 */

public class Search_Bar_F extends Fragment {

    /**
     * Argument key built from the class name; newInstance stores the hint under it.
     */
    public static String EXTRA_SEARCH_HINT = Search_Bar_F.class.getName() + ".EXTRA_SEARCH_HINT";

    private Nav nav;
    private String searchText = "";
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Activity a = getActivity();
            if(a == null || a.isFinishing()) return;

            switch (msg.what) {
                case 0:
                    String txt = (String) msg.obj;
                    BusProvider.getBus().post(new AbsSearchList_F.SearchTextAvailable(txt));
                    break;
            }
        }
    };

    public EditText searchEdit;
    private String searchHint = "";
    private boolean searchOnTextChange = true;
    /**
     * The config value is in seconds: 0.5 gives 500 ms, and the cast drops any fraction of a
     * millisecond.
     */
    private final long searchDelayMillis = (long) (CONFIG.searchAutomaticExecutionDelay() * 1000f);
    private boolean focusRequested;

    /**
     * Text already held by this instance wins over the navigation query. Setting the text also
     * fires the watcher when it is installed, but each dispatch removes the pending message first,
     * so only one post is queued. The explicit call still posts the starting text when the watcher
     * is off.
     */
    private void initSearchText() {
        Nav nav = getNav();
        if (TextUtils.isEmpty(searchText) && nav != null) searchText = nav.getSearchQuery();

        searchEdit.setText(searchText);
        dispatchSearchDelayed();
    }

    private void dispatchSearchDelayed() {
        String txt = searchEdit.getText().toString();
        handler.removeMessages(0);
        // Message code 0 carries the text as obj, which the handler casts back to String.
        Message msg = Message.obtain(handler, 0, txt);
        handler.sendMessageDelayed(msg, searchDelayMillis);
    }

    public static Search_Bar_F newInstance(String searchHint) {
        Search_Bar_F fragment = new Search_Bar_F();
        Bundle args = new Bundle();
        args.putString(EXTRA_SEARCH_HINT, searchHint);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Parses the "navigation" uri from the arguments once and caches it; while no uri is present
     * it returns null and tries again on the next call.
     */
    protected Nav getNav() {
        if (null == nav) {
            Bundle args = getArguments();
            if (null != args) {
                Uri uri = args.getParcelable("navigation");
                if(null != uri) {
                    nav = new Nav(uri);
                }
            }
        }
        return nav;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        searchEdit = (EditText) getView().findViewById(R.id.search_edit);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        searchEdit.setHint(searchHint);
        searchEdit.requestFocus();

        // Without this watcher, text is only dispatched at start and from the search key.
        if (searchOnTextChange) searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box returns to the smaller hint size and leaves searchText at its last
                // non-empty value; the empty text is still dispatched.
                if ( s.length() == 0 ) {
                    searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                } else {
                    searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                    searchText = s.toString();
                }

                dispatchSearchDelayed();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int createFlags, KeyEvent event) {
                switch(createFlags) {
                    // The search key hides the keyboard and is consumed; it dispatches only when
                    // typing does not, and still waits the same delay. Other actions return false
                    // so the default handling runs.
                    case EditorInfo.IME_ACTION_SEARCH:
                        Util.hideKeyboard(getActivity(), getView());

                        if (!searchOnTextChange) dispatchSearchDelayed();

                        return true;
                }

                return false;
            }
        });

        ImageButton clearButton = (ImageButton) getView().findViewById(R.id.search_clear);
        clearButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // A click on an already empty box pops the back stack. Otherwise the box is cleared, and the
                // watcher dispatches the empty text.
                if ( searchEdit != null && searchEdit.getText().toString().equals("") ) {
                    getFragmentManager().popBackStack();
                } else {
                    searchEdit.setText("");
                }
            }
        });

        // Runs last, after the watcher is attached, so setting the text can trigger a dispatch
        // through it.
        initSearchText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        // The search-on-change flag keeps its default of true when this key is absent.
        if (extras != null && extras.containsKey("com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_ON_TEXT_CHANGE")) {
            searchOnTextChange = extras.getBoolean("com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_ON_TEXT_CHANGE");
        }

        if (extras != null && extras.containsKey(EXTRA_SEARCH_HINT)) {
            searchHint = extras.getString(EXTRA_SEARCH_HINT);
        }
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_searchbar, container, false);
    }

    @Override
    public void onPause() {
        Util.hideKeyboard(getActivity(), getView());
        // Cancelling here keeps a search queued just before pausing from being posted.
        handler.removeMessages(0);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag lets only the first resume of this instance request focus and open the
        // keyboard.
        if ( !focusRequested ) {
            focusRequested = true;
            searchEdit.requestFocus();
            Util.showKeyboard(getActivity(), searchEdit);
        }
    }
}

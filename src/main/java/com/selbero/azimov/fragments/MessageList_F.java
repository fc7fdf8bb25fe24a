/*
 * Base for a chat-style screen: a message list that stays scrolled to the newest row, plus a text
 * field and a send button. onViewCreated finds the field and the button, and restoreState then
 * builds the subclass adapter, wires the button, configures the list, hides the keyboard and
 * starts loader 0 together with reloadData. Sending trims the text, shows an error if it is empty,
 * and otherwise clears the field and calls postMessage before reloading. Loader results are
 * swapped into the adapter, and a refresh menu action calls reloadData.
 */
package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Util;

/**
 * Displays a list of messages with a field to send new ones
 *
 */
public abstract class MessageList_F extends AzimovListDialog_F implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Adapter to interface the cursor to the list view.
     */
    private RowAdapter rowAdapter;
    /**
     * Both are assigned in onViewCreated, and setupSendButton relies on sendButton having been set
     * there.
     */
    private EditText messageInput;
    private Button sendButton;

    /**
     * Populate the list view
     */
    @Override
    protected void restoreState(Bundle state) {
        super.restoreState(state);

        rowAdapter = createAdapter();
        setupSendButton();

        final ListView listView = getListView();
        listView.setAdapter(rowAdapter);
        // Stacking from the bottom and always-scroll transcript mode keep the newest message in
        // view. The observer also selects the last row on every change: with 20 rows, it selects
        // row 19.
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.getAdapter().registerDataSetObserver(
                new DataSetObserver() {
                    public void onChanged() {
                        super.onChanged();

                        getListView().setSelection(
                                getListView().getAdapter().getCount() - 1);
                    }
                });

        // In dialog form the dialog's window is adjusted, otherwise the activity's, so the
        // keyboard stays hidden until the user taps the field.
        Dialog dialog = Util.getDialog(this);
        Window w = null;
        if (dialog != null)
            w = dialog.getWindow();
        else
            w = getActivity().getWindow();

        if (w != null)
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        loadMessages();
        reloadData();
    }

    /**
     * Does nothing without a view. Input made only of spaces trims to empty and shows the
     * subclass's error text instead of sending.
     */
    protected void setupSendButton() {
        if (getView() == null)
            return;

        sendButton.setOnClickListener(view -> {
            String text = MessageList_F.this.messageInput.getText().toString()
                    .trim();
            if (TextUtils.isEmpty(text)) {
                MessageList_F.this.messageInput.setError(getString(getErrorMessageId()));
            } else {
                // hide the keyboard, reset the text and send
                Util.hideKeyboardFromWindow(getActivity(), view.getWindowToken());
                MessageList_F.this.messageInput.setText("");
                sendMessage(text);
            }
        });
    }

    /**
     * After posting, loader 0 is restarted so the list queries again, and reloadData lets the
     * subclass refresh its data too.
     */
    protected void sendMessage(String text) {
        postMessage(text);
        this.loadMessages();
        this.reloadData();
    }

    protected abstract void reloadData();

    protected abstract void postMessage(String text);

    protected abstract int getErrorMessageId();

    protected void loadMessages() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    /**
     * The icon is tinted before it is added; tapping the action calls reloadData only, not
     * loadMessages.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // add the refresh action
        Drawable icon = ContextCompat.getDrawable(Controller
                .getAppContext(), R.drawable.ic_action_refresh);
        Theme.applyTint(getContext(), icon, R.color.actionbar_icon);
        MenuItem item1 = menu.add(R.string.refresh).setIcon(icon)
                .setOnMenuItemClickListener(item -> {
                    reloadData();
                    return true;
                });
        MenuItemCompat.setShowAsAction(item1, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    protected abstract RowAdapter createAdapter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.messageInput = (EditText) view
                .findViewById(R.id.edit_text_message);
        this.sendButton = (Button) view.findViewById(R.id.btn_send);
    }

    /* (non-Javadoc)
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoadFinished(androidx.loader.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        this.rowAdapter.swapCursor(data);
        this.setContentShown(true);
    }

    /* (non-Javadoc)
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoaderReset(androidx.loader.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // rowAdapter is null until restoreState has run, so the check avoids a null dereference on
        // an early reset.
        if (rowAdapter != null)
            rowAdapter.swapCursor(null);
    }

}

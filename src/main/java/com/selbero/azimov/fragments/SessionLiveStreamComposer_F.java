package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.SessionLiveStreamMessages;
import com.selbero.azimov.pojo.otto.RefreshPagerTitles;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.DualScreenUtils;
import com.selbero.azimov.util.Util;

/**
 * Live Stream Composer
 */
public class SessionLiveStreamComposer_F extends AzimovFragmentImpl {

    /**
     * The checkbox to use for anonymous messaging
     */
    private CheckBox anonymousCheckBox;
    /**
     * The edit text
     */
    private EditText messageEditText;

    /**
     * Post button
     */
    private TextView postButton;

    /**
     * Session id being used
     */
    private String sessionId;

    /**
     * Close the composer
     */
    private void closeComposer() {
        // Closes by handing a back press to DualScreenUtils rather than removing the fragment
        // directly.
        DualScreenUtils.handleBackPress(getActivity());
    }

    /**
     * Get the session id being used
     */
    private String getSessionId() {
        if (sessionId == null) {
            // Read lazily from the navigation object id, then cached. getNav() must be set by the
            // time a message is posted.
            sessionId = getNav().getSessionId();
        }
        return sessionId;
    }

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.SLAVE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.session_live_stream_composer, container, false);
    }

    @Override
    public void onStart() {
        // hide the action bar
        Util.hideActionBar(getActivity());

        // show the keyboard
        messageEditText.requestFocus();
        // Focus is requested before the keyboard is shown so that it attaches to the message
        // field. ADJUST_PAN pans the window to keep the field visible instead of resizing the
        // layout.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Util.showKeyboard(getActivity(), messageEditText);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Mirrors onStart: the keyboard is hidden and the action bar restored once the composer
        // stops.
        super.onStop();
        // hide the keyboard
        Util.hideKeyboardForFragment(this);
        // restore the action bar
        Util.showActionBar(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init
        messageEditText = (EditText) getView().findViewById(R.id.session_live_stream_composer_edit);

        // Enable the Post button when the user has actually entered any text
        messageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // postButton is only assigned further down in this method. Nothing may change the
                // text before then, or this listener hits a null field. Any character, spaces
                // included, enables posting.
                postButton.setEnabled(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // init the checkbox
        this.anonymousCheckBox = (CheckBox) getView().findViewById(R.id.checkbox_anonymous);
        if (CONFIG.hideAnonymousStreamMessagingCheckBox()) {
            // INVISIBLE keeps the checkbox's space in the layout. Its isChecked value is still
            // sent with every message.
            this.anonymousCheckBox.setVisibility(View.INVISIBLE);
        }

        // logic for cancel button
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            // Whitespace-only text counts as empty here, so the composer closes without asking.
            @Override
            public void onClick(View v) {
                // Check if the user entered any text
                if (!TextUtils.isEmpty(messageEditText.getText().toString().trim())) {

                    // If the user has any text, ask if he/she wants to close directly, notifying the user
                    // that the data will be lost
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.cancel)
                            .setMessage(R.string.session_live_stream_composer_cancel_confirm)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    closeComposer();
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .create().show();


                } else {

                    // if the message is empty, the user can close the composer without confirmation
                    closeComposer();
                }
            }
        });

        // get post button
        postButton = (TextView) view.findViewById(R.id.btn_post);
        postButton.setText(SEMANTICS.liveStreamComposerPost());

        // by default, disabled
        postButton.setEnabled(false);

        // logic for post button
        postButton.setOnClickListener(new View.OnClickListener() {
            // The message is stored trimmed with the anonymous flag, and then the sync sends it.
            // The composer closes without waiting for the sync.
            @Override
            public void onClick(View v) {

                //
                // validation
                //

                // Check if the user entered any text
                if (TextUtils.isEmpty(messageEditText.getText().toString().trim())) {

                    // if it's empty, don't post
                    messageEditText.setError(getString(R.string.error_empty_message));

                } else {

                    // refresh pager titles
                    BusProvider.post(new RefreshPagerTitles());

                    // Store the message in the database.
                    SessionLiveStreamMessages.addMessage(getContext(), getSessionId(), messageEditText.getText().toString().trim(), SessionLiveStreamMessages.StreamType.MESSAGE, null, anonymousCheckBox.isChecked());

                    // send messages to API
                    SessionLiveApi.getInstance().syncStreamMessages(getActivity(), getSessionId());

                    // close composer
                    closeComposer();
                }
            }
        });
    }
}

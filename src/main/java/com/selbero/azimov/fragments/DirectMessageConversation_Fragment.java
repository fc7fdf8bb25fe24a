package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.pritelor.analytics.GenericAnalyticScreen;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.DirectMessageConversationAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.userData.DirectMessages;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

/**
 * Displays messages in a conversation
 *
 */
public class DirectMessageConversation_Fragment
    extends MessageList_F
{

    // Cached data
    private TextView otherAttendeeName;

    // Whether the message carried in the navigation has already been sent
    private static final String STATE_NAV_MESSAGE_SENT = "navMessageSent";
    private boolean navMessageSent;

    /**
     * Get the message serial for this fragment view
     *
     * @return the message serial
     */
    private int getThreadId()
    {
        // Fetch the serial from the navigation
        int serial = -1;
        // Returns -1 with no nav or an empty serial; a non-numeric serial makes parseInt throw.
        Nav nav = getNavigation();

        // Do we have a serial in the nav?
        if (null != nav)
        {
            String serialString = nav.getSerial();
            if (Util.isNotEmpty(serialString))
            {
                return Integer.parseInt(serialString);
            }
        }
        return serial;
    }

    @Override
    protected RowAdapter createAdapter()
    {
        return new DirectMessageConversationAdapter(this);
    }

    @Override
    protected int getErrorMessageId()
    {
        // Message shown when no text was entered
        return R.string.attendee_direct_message_mandatory;
    }

    @Override
    protected void postMessage(String message)
    {
        // Store the outgoing message for this conversation
        DirectMessages.queueOutgoingMessage(getAppContext(), getThreadId(), message);
        // Tracked only after the message is stored.
        trackEvent("Send", "DirectMessageConversation_F");
    }

    protected int getLayoutResId()
    {
        return R.layout.direct_message_conversation;
    }

    @Override
    protected void reloadData()
    {
        // Trigger a sync
        AttendeeMessagingApi.getInstance().syncDirectMessages(getAppContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Make the layout and return the view
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onNewDirectMessageReceived(AttendeeMessagingApi.OnNewDirectMessagesSynced event)
    {
        // See if the message is relevant to the current conversation
        if (event.messageIds.contains(getThreadId()))
        {
            loadMessages();
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onPendingDirectMessageSent(AttendeeMessagingApi.OnPendingDirectMessageSent event)
    {
        // Ensure the new pending message shows
        loadMessages();
    }

    @Override
    public void onViewCreated(View view, Bundle savedState)
    {
        // Call base
        super.onViewCreated(view, savedState);

        // Fetch the other attendee view
        otherAttendeeName = (TextView) view.findViewById(R.id.other_attendee_name);
    }

    public static void openConversation(long attendeeId)
    {
        // Create a navigation item
        Nav nav = new Nav("/messages");
        // The id is written as a long string but read back as an int, so an id such as 3000000000
        // makes getThreadId throw.
        nav.setSerial(Long.toString(attendeeId));
        ReplaceInfoUtil.handleNav(nav);
    }

    @Override
    protected void restoreState(Bundle savedState)
    {
        // Call base
        super.restoreState(savedState);
        if (savedState != null && savedState.getBoolean(STATE_NAV_MESSAGE_SENT))
        {
            navMessageSent = true;
        }

        // Fetch the actual attendee name
        int threadId = getThreadId();
        // The thread id doubles as the other attendee's id.
        String attendeeName = new Attendee(threadId).name();

        // Set the title name if in the dialog or the header field if not
        if(isDialogShowing())
        {
            // The dialog title replaces the header, so the header field is hidden;
            // otherAttendeeName must already be set by onViewCreated.
            getDialog().setTitle(attendeeName);
            otherAttendeeName.setVisibility(View.GONE);
        }
        else
        {
            otherAttendeeName.setText(attendeeName);
        }

        // track screen view
        Product.getInstance().getAnalyticsManager().trackScreen(new GenericAnalyticScreen("DirectMessageConversation_F/" + attendeeName));

        // send a message passed in with the navigation, if any
        Nav nav = getNavigation();
        if(nav != null)
        {
            String msg = nav.getMessage();
            if(!navMessageSent && !TextUtils.isEmpty(msg))
            {
                // The message carried in the nav is sent only once, not again on later restores.
                navMessageSent = true;
                sendMessage(msg);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_NAV_MESSAGE_SENT, navMessageSent);
    }

    @Override
    public boolean shouldRegisterBus()
    {
        // Registration is required for the @Subscribe handlers here to receive events.
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Widened to long for the loader; -1 is passed through when no serial is present.
        return DirectMessages.createConversationLoader(getAppContext(),(long)getThreadId());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // Call base load
        super.onLoadFinished(loader, data);

        // Mark the conversation as read
        int threadId = getThreadId();
        // Runs on every load, including reloads after new messages, so the open conversation
        // always stays marked read.
        AttendeeMessagingApi.getInstance().markConversationRead(getAppContext(), threadId);
    }
}

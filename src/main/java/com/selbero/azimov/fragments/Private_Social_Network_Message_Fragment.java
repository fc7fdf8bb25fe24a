/*
 * Shows a single social message with its comments, found in SocialMessageStore by the nav serial,
 * and lets the user add comments. onCreate loads the stored message and asks SocialMessageApi for
 * fresh detail; the result replaces the message on the main thread. onActivityCreated either wires
 * the list, adapter and send button, or hides the inputs and shows a not-found empty view when no
 * message was found. When the current attendee wrote the message, the menu shows a delete item.
 * That item posts a DeleteMessageDialog on the bus; confirming it removes the message from the
 * store, goes back, syncs message details and records an analytics event.
 */
package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.SocialMessageAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Comment;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DialogPostWrapper;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialMessageApi;
import com.selbero.azimov.store.SocialMessageStore;
import com.selbero.azimov.util.DualScreenUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Private_Social_Network_Message_Fragment extends AzimovFragmentImpl
{

    private RecyclerView recyclerView;
    private ImageView sendButton;
    private EditText commentInput;
    private SocialMessage message;
    /**
     * Created in loadMessage and reused by the send handler to save the message with its new
     * comment.
     */
    private SocialMessageStore messageStore;
    private SocialMessageApi messageApi;
    private SocialMessageAdapter adapter;
    private EmptyView emptyView;

    private void loadMessageUpdates() {
        if (this.message != null) {
            // The listener can be called off the main thread, so the result is applied through
            // runOnMainThread. Only the first returned message is used. An empty list or a null
            // first entry keeps the current message.
            this.messageApi.fetchMessageDetail(this.message.getUuid(), new SocialMessageApi.SocialMessageSyncListener() {
                @Override
                public void onMessagesSynced(final List<SocialMessage> newMessages) {
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!newMessages.isEmpty()) {
                                SocialMessage newMessage = newMessages.get(0);
                                if(newMessage != null) {
                                    message = newMessage;
                                    // The fetch may finish before onActivityCreated creates the
                                    // adapter. The new message is still kept in the field, so the
                                    // adapter built later uses it.
                                    if(adapter != null) {
                                        adapter.setMessage(message);
                                        adapter.notifyDataSetChanged();
                                    }

                                }
                            }
                        }
                    });
                }
            });
        }

    }

    private void setupSendButton() {
        // No listener is set without a message; in that case onActivityCreated hides the button.
        if (this.message != null) {
            this.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String commentText = commentInput.getText().toString();
                    // Empty input only shows a snackbar; nothing is saved or sent.
                    if(TextUtils.isEmpty(commentText)) {
                        IActionableAlertBuilder builder = AlertUtil.newSnackbarBuilder(view);
                        builder.setText( R.string.error_psn_empty_message);
                        builder.show();
                    } else {
                        // The comment gets a random UUID, the current attendee, the current date
                        // and the parent message's UUID. It is added to the in-memory message
                        // first.
                        Comment newComment = new Comment(UUID.randomUUID().toString(), commentText, "allowed", AttendeeApi.getInstance().getAttendee(), false, new Date(), false, message.getUuid(), true);
                        message.addComment(newComment);
                        commentInput.setText("");
                        // The message is saved to the store with the new comment, and then
                        // SocialMessageApi is asked to send pending comments. The local copy and
                        // the list are updated without waiting for the server.
                        messageStore.saveMessage(message, true, false);
                        adapter.notifyDataSetChanged();
                        // Scrolls to the last item so the new comment is visible. For example,
                        // with 5 items the list scrolls to position 4.
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        Util.hideKeyboardForFragment(Private_Social_Network_Message_Fragment.this);
                        SocialMessageApi.getInstance().sendPendingComments();
                        trackEvent(new GenericAnalyticEvent(getNav(), "Replied to PSN Message", null));
                    }

                }
            });
        }

    }

    private void loadMessage() {
        this.messageStore = new SocialMessageStore();
        Nav nav = this.getNav();
        if (nav != null) {
            // The message stays null when there is no nav, the serial is empty, or the store finds
            // no visible message with that serial. Each of these leads to the not-found view.
            String serialOfMessage = nav.getSerial();
            if (Util.isNotEmpty(serialOfMessage)) {
                this.message = this.messageStore.getVisibleMessage(serialOfMessage);
            }
        }

    }

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.SLAVE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.message != null) {
            // The list is vertical and set to a fixed size. The adapter receives the message and
            // the activity.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getAppContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            this.recyclerView.setLayoutManager(linearLayoutManager);
            this.recyclerView.setHasFixedSize(true);
            this.adapter = new SocialMessageAdapter(this.message, this.getActivity());
            this.recyclerView.setAdapter(this.adapter);
            this.setupSendButton();
        } else {
            // Without a message, the list and the comment controls are hidden and the empty view
            // shows only the not-found title.
            this.recyclerView.setVisibility(View.GONE);
            this.sendButton.setVisibility(View.GONE);
            this.commentInput.setVisibility(View.GONE);
            EmptyView.Builder builder = EmptyView.Builder.of(this.emptyView);
            builder.setTitleRes(R.string.psn_message_not_found);
            builder.build();
            this.emptyView.setVisibility(View.VISIBLE);
            this.emptyView.setState(0);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // The message is read from the store before the detail fetch starts, because
        // loadMessageUpdates does nothing when message is null.
        this.loadMessage();
        this.messageApi = SocialMessageApi.getInstance();
        this.loadMessageUpdates();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clear previous menu items
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);

        // The delete item appears only when the message's author id equals the current attendee
        // id. Item id 13 is the same id onOptionsItemSelected checks.
        if (this.message != null && this.message.getAuthorId() == AttendeeApi.getInstance().getAttendeeId()) {
            final MenuItem deleteButton = menu.add(
                    0,
                    13,
                    0,
                    R.string.menu_delete);

            // The icon comes from requireContext, which throws if the fragment is not attached. It
            // is tinted like the other action bar icons and always shown as an action.
            Drawable btnDeleteIcon = requireContext().getDrawable(R.drawable.icon_delete);
            Theme.applyTint(this.getAppContext(), btnDeleteIcon, R.color.actionbar_icon);
            deleteButton.setIcon(btnDeleteIcon);
            deleteButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_private_social_network_message, container, false);
    }

    @Override
    public void onDestroy() {
        // The API reference is dropped on destroy. Work already started keeps its own listener.
        this.messageApi = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog receives only the message UUID, under "arg_uuid", and is posted on the bus
        // with the tag "delete_message" for a subscriber to show. The superclass result is still
        // returned for every item.
        if (item.getItemId() == 13 && this.message != null) {
            DeleteMessageDialog dialog = new DeleteMessageDialog();
            Bundle args = new Bundle();
            args.putString("arg_uuid", this.message.getUuid());
            dialog.setArguments(args);
            DialogPostWrapper wrapper = new DialogPostWrapper(dialog, "delete_message");
            BusProvider.post(wrapper);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.rv_content);
        this.sendButton = (ImageView)view.findViewById(R.id.bn_send);
        this.commentInput = (EditText)view.findViewById(R.id.et_comment);
        this.emptyView = (EmptyView)view.findViewById(R.id.ev_empty);
    }

    /**
     * A static nested class with a public no-argument constructor can be recreated by the fragment
     * framework. Its only state comes from the arguments bundle.
     */
    public static class DeleteMessageDialog extends DialogFragment {
        public DeleteMessageDialog() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity());
            builder.setTitle(R.string.psn_dialog_delete_title);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Pressing OK runs the delete; Cancel just dismisses the dialog.
                    deleteMessage();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        }

        private void deleteMessage() {
            Bundle arguments = this.getArguments();
            // Without arguments, nothing is deleted, but the back navigation, detail sync and
            // analytics event below still run.
            if (arguments != null) {
                SocialMessageStore messageStore = new SocialMessageStore();
                messageStore.deleteMessage(arguments.getString("arg_uuid"));
            }

            // After the local delete, the app goes back from the message screen. Message details
            // are then synced and the deletion is recorded under the "/psn_message" path.
            DualScreenUtils.handleBackPress(this.getActivity());
            SocialMessageApi.getInstance().syncMessageDetails();
            Product.getInstance().getAnalyticsManager().trackEvent(new GenericAnalyticEvent("/psn_message", "Deleted PSN Message", null));
        }
    }
}

package com.selbero.azimov.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.controllers.SocialMessageController;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.util.PSNUtil;
import com.selbero.azimov.viewholders.SocialMessageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the social messages
 *
 */
public class SocialMessagesAdapter extends RecyclerView.Adapter<SocialMessageHolder> {

    /**
     * List of the social messages
     */
    List<SocialMessage> messages = new ArrayList<SocialMessage>();

    /**
     * Controller for loading social messages
     */
    private SocialMessageController controller;

    /**
     * The event identifier used for the preference keys
     */
    private String eventId;

    @Override
    public void onBindViewHolder(SocialMessageHolder holder, int position) {

        SocialMessage message = messages.get(position);

        holder.bind(message);

        // Binding has a side effect: it can trigger a load of more messages.
        updateLastMessage(message.getUuid(), position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public SocialMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_message, parent, false);
        return new SocialMessageHolder(view);
    }

    /**
     * Update the last message id read
     *
     * @param uuid
     * @param position
     */
    private void updateLastMessage(String uuid, int position) {

        // The key is made per event by the suffix; it reads "" if nothing has been stored yet.
        String lastUuid = Prefs.getDefault().getString("last_social_message_id" + PSNUtil.userKeySuffix(eventId), "");
        if(controller != null) {

            // A load starts when the bound message is the last one read (using its uuid) or when
            // the final row binds (using the stored next-message id). Otherwise id is null, and an
            // empty stored id also loads nothing.
            String id = lastUuid.equals(uuid) ? uuid : position == getItemCount() - 1 ?
                    Prefs.getDefault().getString(PSNUtil.lastMessageIdKey(eventId), "") : null;

            if(!TextUtils.isEmpty(id)) {
                controller.loadMessages(id);
            }
        }
    }

    /**
     * Set the event identifier for the given positions
     *
     * @param eventIdentifier
     */
    public void setEventId(String eventIdentifier) {
        this.eventId = eventIdentifier;
    }

    /**
     * Set the social messages
     */
    public void setMessages(List<SocialMessage> messages) {
        // The list is held by reference; later changes to it appear only after the adapter is
        // notified.
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Set the controller which will pull messages down
     *
     * @param controller
     */
    public void setController(SocialMessageController controller) {
        this.controller = controller;
    }
}

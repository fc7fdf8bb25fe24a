/*
 * Provides the RecyclerView view holders for a chat list, one subclass per row layout: plain
 * centered messages, left and right message bubbles that also show the sender's initials, and a
 * tip-details card. Each subclass looks up its child views once in its constructor and refills
 * them from a Chat on every onBind call. hideError and showError let the adapter toggle a failure
 * indicator, and only Right acts on them. The base class holds no state of its own and only fixes
 * the three calls each row must answer.
 */
package com.dorralio.livesafesdk.chat;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.tip.Tip;

/**
 * The view holder for chat items.
 */
abstract class ChatViewHolder extends RecyclerView.ViewHolder {

    /**
     * Hands the inflated row to RecyclerView.ViewHolder, which keeps it as itemView.
     */
    public ChatViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Binds the given chat to the views.
     *
     * @param chat The chat.
     */
    abstract void onBind(Chat chat);

    /**
     * Hides any views used to display an error for a failed chat.
     */
    abstract void hideError();

    /**
     * Shows any views used to display an error for a failed chat.
     */
    abstract void showError();

    /**
     * Center view holder.
     */
    static final class Center extends ChatViewHolder {
        private TextView tvChatText;
        private TextView tvTime;

        public Center(View itemView) {
            super(itemView);
            // Lookups run once per holder, so rebinding a recycled row does not search the view
            // tree again; a layout without these ids leaves the fields null and onBind then throws
            // a NullPointerException.
            tvChatText = (TextView) itemView.findViewById(R.id.tvChatText);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }

        @Override
        void onBind(Chat chat) {
            // Populate text
            tvTime.setText(chat.getReadableDate());
            // This holder sets no auto-link mask, so any links in the text are not made clickable
            // here.
            tvChatText.setText(chat.getMessage());
        }

        /**
         * Center rows have no error views, so both error toggles are no-ops.
         */
        @Override
        void hideError() {
            // Do nothing
        }

        @Override
        void showError() {
            // Do nothing
        }
    }

    /**
     * Left view holder.
     */
    static final class Left extends ChatViewHolder {

        private TextView tvChatText;
        private TextView tvTime;
        private ContactInitialView contactInitialView;

        public Left(View itemView) {
            super(itemView);
            tvChatText = (TextView) itemView.findViewById(R.id.tvChatText);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            contactInitialView = (ContactInitialView) itemView.findViewById(R.id.initials_view);
        }

        @Override
        void onBind(Chat chat) {
            // Populate text
            tvTime.setText(chat.getReadableDate());
            // The mask has to be set before setText, because TextView applies it when text is set
            // and would leave the current text unlinked if set afterwards.
            tvChatText.setAutoLinkMask(Linkify.WEB_URLS |
                    Linkify.EMAIL_ADDRESSES |
                    Linkify.PHONE_NUMBERS |
                    Linkify.MAP_ADDRESSES);
            tvChatText.setText(chat.getMessage());

            // The text color is forced to white on every bind; Right leaves whatever color its
            // layout gives.
            tvChatText.setTextColor(Color.WHITE);

            // Initials
            contactInitialView.populateView(chat.getSenderName());
        }

        @Override
        void hideError() {
            // Do nothing
        }

        @Override
        void showError() {
            // Do nothing
        }

    }

    /**
     * Right view holder.
     */
    static final class Right extends ChatViewHolder {
        private TextView tvChatText;
        private TextView tvTime;
        /**
         * Holds the failure marker that takes the place of the timestamp in showError.
         */
        private View errorIcon;
        private ContactInitialView contactInitialView;

        public Right(View itemView) {
            super(itemView);
            tvChatText = (TextView) itemView.findViewById(R.id.tvChatText);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            errorIcon = itemView.findViewById(R.id.errorIcon);
            contactInitialView = (ContactInitialView) itemView.findViewById(R.id.initials_view);
        }

        @Override
        void hideError() {
            // INVISIBLE rather than GONE keeps both views' space reserved, so toggling between
            // icon and time does not shift the bubble.
            errorIcon.setVisibility(View.INVISIBLE);
            tvTime.setVisibility(View.VISIBLE);
        }

        /**
         * Nothing here resets the error state, so a recycled holder keeps what the last showError
         * or hideError call left until the adapter calls one of them again.
         */
        @Override
        void onBind(Chat chat) {
            // Populate text
            tvTime.setText(chat.getReadableDate());
            tvChatText.setAutoLinkMask(Linkify.WEB_URLS |
                    Linkify.EMAIL_ADDRESSES |
                    Linkify.PHONE_NUMBERS |
                    Linkify.MAP_ADDRESSES);
            tvChatText.setText(chat.getMessage());

            // Initials
            contactInitialView.populateView(chat.getSenderName());
        }

        @Override
        void showError() {
            errorIcon.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Chat tip details view holder.
     */
    static final class TipDetails extends ChatViewHolder {
        private ChatTipDetailsView chatTipDetailsView;
        private ImageView iconView;

        public TipDetails(View itemView) {
            super(itemView);

            chatTipDetailsView = (ChatTipDetailsView) itemView.findViewById(R.id.chatTipDetailsView);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        }

        @Override
        void onBind(Chat chat) {
            // The tip and its type are dereferenced without checks, so a chat in this row needs
            // both.
            Tip tip = chat.getTip();

            chatTipDetailsView.setTip(tip);

            // TextUtils.isEmpty treats null and "" alike, so either skips the image load.
            if (!TextUtils.isEmpty(tip.getType().getIcon())) {
                // Glide loads asynchronously, ties the request to the view's context lifecycle and
                // replaces any earlier request still pending on the same ImageView.
                Glide.with(iconView.getContext())
                        .load(tip.getType().getIcon())
                        .into(iconView);
            }
        }

        @Override
        void hideError() {
            // Do nothing
        }

        @Override
        void showError() {
            // Do nothing
        }
    }
}

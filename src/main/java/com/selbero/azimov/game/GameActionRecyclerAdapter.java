/*
 * RecyclerView adapter that shows game actions as picture, label and usage-badge cells, and
 * reports taps to an optional click listener. An optional footer adds one extra position after the
 * items; that cell is bound invisible and backed by an empty GameAction. Label and badge colors
 * are resolved once per adapter from the app context, and each view holder applies them when it is
 * created, so binding only sets content and visibility.
 */
package com.selbero.azimov.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class GameActionRecyclerAdapter extends RecyclerView.Adapter<GameActionRecyclerAdapter.GameActionViewHolder> {

    private ArrayList<GameAction> items;
    private GameActionRecyclerAdapter.OnActionClickListener clickListener;
    private boolean showFooter = false;
    /**
     * Resolved once when the adapter is built and shared by every view holder it creates.
     */
    private final GameActionTheme theme = new GameActionTheme(Controller.getAppContext());

    public GameActionRecyclerAdapter(ArrayList<GameAction> items) {
        this.items = items;
    }

    /**
     * Replaces the list reference and refreshes the whole view; there is no diffing.
     */
    public void setItems(ArrayList<GameAction> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only the last position counts as the footer, and only when the footer is on: with 3 items
     * the count is 4 and position 3 is the footer.
     */
    public boolean isFooter(int position) {
        if (!showFooter) {
            return false;
        }

        return position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        return showFooter ? items.size() + 1 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's value hash, so two equal actions get the same id; the footer's
        // empty action hashes the same on every call.
        return getItem(position).hashCode();
    }

    @NotNull
    @Override
    public GameActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_action, parent, false);
        return new GameActionViewHolder(view, theme);
    }

    @Override
    public void onBindViewHolder(GameActionViewHolder holder, int position) {
        if (isFooter(position)) {
            // Made invisible rather than gone so the footer keeps its cell space; the return skips
            // binding, so a recycled holder's old content stays hidden.
            holder.rootView.setVisibility(View.INVISIBLE);
            return;
        }

        GameAction action = (GameAction) getItem(position);

        holder.bind(action);
        // Visibility is reset here because a holder reused from the footer slot would otherwise
        // stay invisible.
        holder.rootView.setVisibility(View.VISIBLE);
        holder.rootView.setOnClickListener(v -> {
            // The listener field is read at tap time, so a listener set after binding still
            // receives clicks.
            if (this.clickListener != null) {
                this.clickListener.onActionClick(action);
            }
        });
    }

    public Object getItem(int position) {
        if (isFooter(position)) {
            // The footer has no backing item, so a new empty action stands in for it and is built
            // on each call.
            return new GameAction();
        }

        return items.get(position);
    }

    public void setOnActionClickListener(GameActionRecyclerAdapter.OnActionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public interface OnActionClickListener {
        void onActionClick(GameAction item);
    }

    /**
     * Holds the three colors resolved from the theme with resource defaults, computed once in the
     * constructor.
     */
    private static class GameActionTheme {
        final int labelTextColor;
        final int badgeTextColor;
        final int badgeBackgroundColor;

        private GameActionTheme(Context context) {
            this.labelTextColor = Theme.GetColor.of(context)
                .setDefaultRes(R.color.game_action_label_textColor)
                .resolveColor();

            this.badgeTextColor = Theme.GetColor.of(context)
                .setDefaultRes(R.color.game_action_count_badge_textColor)
                .resolveColor();

            this.badgeBackgroundColor = Theme.GetColor.of(context)
                .setDefaultRes(R.color.game_action_count_badge_bgColor)
                .resolveColor();
        }
    }

    public static class GameActionViewHolder extends RecyclerView.ViewHolder {

        public TextView countBadge;
        public TextView label;
        public ImageView picture;
        public View rootView;

        public GameActionViewHolder(View view, GameActionTheme theme) {
            super(view);


            this.rootView = view;
            this.countBadge = view.findViewById(R.id.game_action_count_badge);
            this.label = view.findViewById(R.id.game_action_label);
            this.picture = view.findViewById(R.id.game_action_picture);

            label.setTextColor(theme.labelTextColor);
            countBadge.setTextColor(theme.badgeTextColor);
            countBadge.setBackgroundColor(theme.badgeBackgroundColor);
        }

        /**
         * Binds the picture with a generic placeholder and sets the label; the badge follows the
         * same getUsageText rule as the detail screen and is hidden when the text is empty or
         * null.
         */
        private void bind(GameAction action) {
            ImageUtil.PopulateImageView populator = ImageUtil.PopulateImageView.create(picture, action.getPictureUrl());
            populator.setPlaceholder(ViewUtil.PLACEHOLDER_TYPE.GENERIC);
            populator.load();

            label.setText(action.getLabel());

            String countText = action.getUsageText();
            if (Util.isNotEmpty(countText)) {
                countBadge.setText(countText);
                countBadge.setVisibility(View.VISIBLE);
            }
            else {
                countBadge.setVisibility(View.GONE);
            }


        }
    }
}

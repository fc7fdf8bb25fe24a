/*
 * Shows compound items in a RecyclerView. SessionCompoundItem rows get a session layout and all
 * other rows get a default layout. updateItems computes a DiffUtil diff against the current list
 * on a background scheduler. Then, on the main thread, it dispatches the changes and swaps in the
 * new list. Each updateItems or clear first disposes the pending diff, so only the latest one can
 * land. Tapping a row opens the item's action URI, through in-app navigation when its scheme
 * matches the app's own scheme and through a system chooser otherwise.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.library.feature.bot.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that enables recycler view to display {@link CompoundItem}.
 */
public class CompoundItemAdapter extends RecyclerView.Adapter<CompoundItemViewHolder> {

    private final Activity activity;

    private final LayoutInflater inflater;

    /**
     * The list is replaced rather than changed in place: updateItems swaps in the diff's new list
     * and clear assigns a fresh empty one.
     */
    private List<CompoundItem> items = new ArrayList<>();

    private final CompoundItemTheme theme;

    /**
     * Read once at construction; openItem compares each action URI's scheme with it.
     */
    private final String urlScheme;

    /**
     * The pending diff subscription, kept so a newer update or clear can cancel it before it
     * dispatches.
     */
    private Disposable disposable;

    public CompoundItemAdapter(Activity activity, CompoundItemTheme theme) {
        this.activity = activity;
        this.theme = theme;
        inflater = LayoutInflater.from(activity);
        urlScheme = activity.getString(R.string.app_url_scheme);
    }

    @Override
    public void onBindViewHolder(CompoundItemViewHolder holder, int position) {

        CompoundItem compoundItem = items.get(position);
        // A null entry is skipped, so the holder gets no bind, tag or click listener for this
        // position.
        if (compoundItem == null) {
            return;
        }
        holder.bind(compoundItem);
        // The item is stored on the view and read back when tapped, so the listener opens whatever
        // the view holds at click time.
        holder.itemView.setTag(compoundItem);
        holder.itemView.setOnClickListener(view -> {

            Object item = view.getTag();
            if (item instanceof CompoundItem) {
                openItem((CompoundItem) item);
            }
        });
    }

    void clear() {

        // Disposing first stops a pending diff from later restoring its list over the emptied one.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Returns 1 for SessionCompoundItem and 0 for anything else, including null.
        // onCreateViewHolder treats every value other than 1 as the default layout.
        CompoundItem item = items.get(position);
        if (item instanceof SessionCompoundItem) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public CompoundItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType != 1) {
            View view = inflater.inflate(R.layout.chat_compound_message_item, parent, false);
            return new DefaultCompoundItemViewHolder(view, theme);
        } else {
            View view = inflater.inflate(R.layout.chat_compound_message_item_sesssion, parent, false);
            return new SessionCompoundItemViewHolder(view, theme);
        }
    }

    void updateItems(List<CompoundItem> newItems) {

        // A null list is treated as empty, so the diff removes every current row.
        if (newItems == null) {
            newItems = new ArrayList<>();
        }
        // Cancelling the earlier diff keeps two results from dispatching against a list that no
        // longer matches their old side.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The diff is computed on Schedulers.computation(), off the main thread. Dispatching it and swapping
        // the list happen on the main thread. The callback holds the current list as the old side.
        disposable = Single.just(new CompoundDiffCallback(items, newItems))
                .map(callback -> new Pair<>(DiffUtil.calculateDiff(callback), callback))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((pair, throwable) -> {

                    // On error the current list and rows stay as they were.
                    if (throwable != null || pair == null) {
                        return;
                    }
                    pair.first.dispatchUpdatesTo(CompoundItemAdapter.this);
                    // The adapter now holds the very list passed in, or the empty list made for
                    // null.
                    items = pair.second.newItems;
                });
    }

    private void openItem(CompoundItem compoundItem) {

        Uri uri = compoundItem.getActionUri();
        // A URI without a scheme gives null, which never equals urlScheme, so it goes to the
        // chooser.
        String scheme = uri.getScheme();
        if (urlScheme.equals(scheme)) {
            ReplaceInfoUtil.handleNav(new Nav(uri));
        } else {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
            Intent activityChooser = Intent.createChooser(viewIntent, activity.getString(R.string.open_with));
            // The chooser starts only if the system can resolve it; otherwise the tap does
            // nothing.
            if (activityChooser.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(activityChooser);
            }
        }
    }

    /**
     * Both checks use CompoundItem.equals, so an edited item is reported as a removal plus an
     * insertion rather than a change.
     */
    static class CompoundDiffCallback extends DiffUtil.Callback {

        private final List<CompoundItem> oldItems;

        private final List<CompoundItem> newItems;

        CompoundDiffCallback(List<CompoundItem> oldItems, List<CompoundItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areContentsTheSame(int oldIndex, int newIndex) {

            CompoundItem oldItem = oldItems.get(oldIndex);
            CompoundItem newItem = newItems.get(newIndex);
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(int oldIndex, int newIndex) {
            CompoundItem oldItem = oldItems.get(oldIndex);
            CompoundItem newItem = newItems.get(newIndex);
            return oldItem.equals(newItem);
        }
    }
}

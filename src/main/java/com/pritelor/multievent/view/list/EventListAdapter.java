/*
 * RecyclerView adapter for the event list, holding a mixed list of header and event view models.
 * Each row's view type comes from its model: headers get the group layout, and events get the
 * layout chosen once from the list style string at construction. Any other model falls back to the
 * thumbnail layout. setData replaces all rows and addItems appends rows. Section lookups for fast
 * scrolling are delegated to an optional SectionIndexer that is set separately.
 */
package com.pritelor.multievent.view.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.multievent.view.EventHeaderViewModel;
import com.pritelor.multievent.view.EventSelectedListener;
import com.pritelor.multievent.view.EventViewModel;
import com.pritelor.multievent.view.MEGViewModel;
import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter<MEGViewHolder>
        implements SectionIndexer {

    private SectionIndexer sectionIndexer;

    private List<MEGViewModel> items;

    private final EventSelectedListener listener;

    private final int eventViewType;

    public EventListAdapter(String listStyle, EventSelectedListener listener) {
        this.items = new ArrayList<>();
        this.listener = listener;

        // An unknown style, such as a misspelled value, gets the thumbnail row; a null listStyle
        // makes this String switch throw NullPointerException.
        switch (listStyle) {
            case "tile":
                eventViewType = VIEW_TYPE_IMAGE;
                break;
            case "tile_overlay":
                eventViewType = VIEW_TYPE_OVERLAY;
                break;
            case "list":
            default:
                eventViewType = VIEW_TYPE_THUMBNAIL;
        }
    }

    @Override
    public void onBindViewHolder(MEGViewHolder holder, int position) {
        MEGViewModel vm = this.items.get(position);
        // Binding happens only when holder and model types match, so a model of neither kind
        // placed on a thumbnail holder binds nothing.
        if (holder instanceof MEGEventViewHolder && vm instanceof EventViewModel) {
            MEGEventViewHolder eventViewHolder = (MEGEventViewHolder) holder;
            eventViewHolder.bind((EventViewModel) vm);
        } else if (holder instanceof MEGHeaderViewHolder && vm instanceof EventHeaderViewModel) {
            MEGHeaderViewHolder headerViewHolder = (MEGHeaderViewHolder) holder;
            headerViewHolder.bind((EventHeaderViewModel) vm);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MEGViewModel vm = this.items.get(position);
        if (vm instanceof EventViewModel) {
            return this.eventViewType;
        } else if (vm instanceof EventHeaderViewModel) {
            return VIEW_TYPE_GROUP;
        }
        // Here such a model is given a thumbnail holder, which onBindViewHolder then leaves
        // unbound.
        return VIEW_TYPE_EMPTY;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Without an indexer every lookup reports 0 and getSections returns an empty array, so
        // fast-scroll labels have nothing to show.
        return this.sectionIndexer != null ? this.sectionIndexer.getPositionForSection(sectionIndex) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return this.sectionIndexer != null ? this.sectionIndexer.getSectionForPosition(position) : 0;
    }

    @Override
    public Object[] getSections() {
        Object[] empty = new Object[0];
        return  this.sectionIndexer != null ? this.sectionIndexer.getSections() : empty;
    }

    /**
     * Adopts the given list itself as the backing list, so later addItems calls append into the
     * caller's list.
     */
    public void setData(List<MEGViewModel> vms) {
        this.items = vms;
        notifyDataSetChanged();
    }

    @Override
    public MEGViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case VIEW_TYPE_GROUP:
                view = inflater.inflate(R.layout.row_meg_group_header, parent, false);
                return new MEGHeaderViewHolder(view);
            case VIEW_TYPE_IMAGE:
                view = inflater.inflate(R.layout.row_meg_image_tile, parent, false);
                return new ImageTileViewHolder(view, this.listener);
            case VIEW_TYPE_OVERLAY:
                view = inflater.inflate(R.layout.row_meg_overlay_tile, parent, false);
                return new OverlayTileViewHolder(view, this.listener);
            case VIEW_TYPE_THUMBNAIL:
            default:
                view = inflater.inflate(R.layout.row_meg_thumbnail, parent, false);
                return new ThumbnailItemViewHolder(view, this.listener);
        }
    }

    /**
     * Nothing here refreshes the indexer when items change; section lookups reflect whatever data
     * the supplied indexer was built from.
     */
    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    public void addItems(List<MEGViewModel> events) {
        // The old size is captured before appending; for example, 10 rows plus 3 new ones notify
        // an insertion at positions 10 to 12.
        final int posStart = this.items.size();
        this.items.addAll(events);
        this.notifyItemRangeInserted(posStart, events.size());
    }

    /**
     * onCreateViewHolder picks the layout from this number alone, so values must differ per
     * layout; the only alias is EMPTY sharing THUMBNAIL's value.
     */
    private static final int VIEW_TYPE_GROUP = 0;
    // unknown items share the thumbnail view type
    private static final int VIEW_TYPE_EMPTY = 1;
    private static final int VIEW_TYPE_THUMBNAIL = 1;
    private static final int VIEW_TYPE_IMAGE = 2;
    private static final int VIEW_TYPE_OVERLAY = 3;
}

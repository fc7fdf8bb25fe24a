// Stand-in for CommonsWare's cwac-merge MergeAdapter: one ListAdapter showing its added adapters and views one after another.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> pieces = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /** Appends an adapter; its changes are passed on as changes of this adapter. */
    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /** Appends a single view as a row that the list does not select (it handles its own clicks). */
    public void addView(View view) {
        pieces.add(new ViewPiece(view));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    /** The piece holding a position, and the position within it. */
    private ListAdapter pieceAt(int[] position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position[0] < size) {
                return piece;
            }
            position[0] -= size;
        }
        throw new IndexOutOfBoundsException("no row at position " + position[0]);
    }

    @Override
    public Object getItem(int position) {
        int[] local = {position};
        return pieceAt(local).getItem(local[0]);
    }

    @Override
    public long getItemId(int position) {
        int[] local = {position};
        return pieceAt(local).getItemId(local[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] local = {position};
        return pieceAt(local).getView(local[0], convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    /** Each piece's types are numbered after those of the pieces before it; single views are never recycled. */
    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                int type = piece.getItemViewType(position);
                return type < 0 ? type : typeOffset + type;
            }
            position -= size;
            typeOffset += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] local = {position};
        return pieceAt(local).isEnabled(local[0]);
    }

    /** An added view: one row, not selectable by the list. */
    private static final class ViewPiece extends BaseAdapter {
        private final View view;

        ViewPiece(View view) {
            this.view = view;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}

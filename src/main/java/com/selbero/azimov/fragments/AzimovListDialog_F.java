package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ViewUtil;

/**
 *
 * Basic abstract class for {@link DialogFragment} that uses a ListView as the content view.
 */
abstract public class AzimovListDialog_F extends AzimovDialog_F {

    private View listView;

    private View emptyProgressView;

    /**
     * Helper for setting the {@link ListAdapter} for this dialog.
     */
    protected void setAdapter(final ListAdapter adapter) {
        // getListView() reads from getView(), so this only works while the view exists.
        getListView().setAdapter(adapter);
    }

    /**
     * Helper for showing the loading indicator.
     *
     * @param shown Is shown indicator
     */
    public void setContentShown(boolean shown) {
        // Does nothing until onViewCreated has found both views. The layout must contain
        // R.id.empty_progress and android.R.id.list.
        if (emptyProgressView != null && listView != null) {
            if (!shown) {
                listView.setVisibility(View.GONE);
                emptyProgressView.setVisibility(View.VISIBLE);
            } else {
                emptyProgressView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Helper for accessing the {@link ListView}.
     */
    public ListView getListView() {
        // The layout's list must use the id android.R.id.list; otherwise this returns null.
        return (ListView) getView().findViewById(android.R.id.list);
    }

    /**
     * @see DialogFragment#onActivityCreated(Bundle)
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Styling runs only when the inflated layout actually holds a list.
        if (getListView() != null) {
            ViewUtil.styleListView(getActivity(), getListView(), true);
        }
    }

    /**
     * @see DialogFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_listview_checkable, container, false);
    }

    /**
     * @see DialogFragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter so it is not kept by the list once the view is gone.
        if (getListView() != null) {
            setAdapter(null);
        }
    }

    /**
     * @see DialogFragment#onViewCreated(View, Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.emptyProgressView = view.findViewById(R.id.empty_progress);
        this.listView = view.findViewById(android.R.id.list);
    }
}

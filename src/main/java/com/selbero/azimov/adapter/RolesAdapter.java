package com.selbero.azimov.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.user.Role;
import com.selbero.azimov.viewholders.RolesViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays a row for each {@link Role}.
 */
public class RolesAdapter extends RecyclerView.Adapter<RolesViewHolder> {

	/**
	 * Starts empty, so the adapter shows no rows until setRoles is called.
	 */
	private List<Role> roles = new ArrayList<>();

	@Override
	public RolesViewHolder onCreateViewHolder(final ViewGroup parent,
	                                          final int viewType) {
		return new RolesViewHolder(inflateView(parent, RolesViewHolder.rowLayout));
	}

	@Override
	public void onBindViewHolder(final RolesViewHolder holder,
	                             final int position) {
		holder.bindRole(roles.get(position));
	}

	@Override
	public int getItemCount() {
		return roles.size();
	}

	/**
	 * Sets a new list of {@link Role} to be displayed by the adapter.
	 *
	 * @param roles
	 * 		  The new list of {@link Role}.
	 */
	public void setRoles(final List<Role> roles) {
		// The given list itself is kept, not copied, and every row is rebound.
		this.roles = roles;
		notifyDataSetChanged();
	}

	private View inflateView(final ViewGroup parent,
	                         final int layout) {
		// attachToRoot is false because RecyclerView attaches the view; the parent only supplies
		// layout params.
		return LayoutInflater
				.from(parent.getContext())
				.inflate(layout, parent, false);
	}
}

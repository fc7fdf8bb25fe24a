package com.selbero.azimov.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.user.Role;
import com.selbero.azimov.R;

/**
 * Roles tile viewholder
 */
public class RolesViewHolder extends RecyclerView.ViewHolder {
    public static final int rowLayout = R.layout.row_roles;
    private final TextView titleView;

    /**
     * Constructor
     *
     * @param itemView the item view instance
     */
    public RolesViewHolder(View itemView) {
        super(itemView);

        // rowLayout must provide R.id.title, or bindRole throws.
        titleView = itemView.findViewById(R.id.title);
    }

    /**
     * Bind role
     *
     * @param role the role
     */
    public void bindRole(Role role) {
        // Only the name is shown; the row has no click handling.
        titleView.setText(role.getName());
    }
}

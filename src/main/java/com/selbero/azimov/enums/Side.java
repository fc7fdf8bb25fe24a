/*
 * Maps each screen side to the id of its frame container.
 */
package com.selbero.azimov.enums;

import com.selbero.azimov.R;

public enum Side {
    left(R.id.frame_master),
    right(R.id.frame_slave);

    public final int holder;

    Side(int res) {
        holder = res;
    }
}

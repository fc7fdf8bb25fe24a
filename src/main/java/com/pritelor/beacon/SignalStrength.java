/*
 * Comparable, parcelable beacon signal reading reduced to an integer level.
 */
package com.pritelor.beacon;

import android.os.Parcelable;

public interface SignalStrength extends Comparable<SignalStrength>, Parcelable {

    int getLevel();

}

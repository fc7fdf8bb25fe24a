/*
 * Created by DeepMapSettings once for each parsed show-type entry.
 */
package com.selbero.azimov.util;

public class DeepMapTypeValues {
    public DeepMapTypeValues(int subtype, int value, int minValue) {

    }
}

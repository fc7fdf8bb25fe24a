// Stand-in for MPAndroidChart 2.x (chart renderer, not served): turns a value into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}

// Stand-in for MPAndroidChart 2.x (chart renderer, not served): a value axis; it keeps its settings.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends ComponentBase {
    private ValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private float axisMaxValue = Float.NaN;

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }
}

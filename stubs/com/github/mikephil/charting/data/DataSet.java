// Stand-in for MPAndroidChart 2.x (chart renderer, not served): a labelled series of entries with its colour and value labels.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T> {
    private final List<T> values;
    private final String label;
    private int color = 0xFF8CEAFF;
    private ValueFormatter valueFormatter;

    protected DataSet(List<T> values, String label) {
        this.values = new ArrayList<>(values);
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }
}

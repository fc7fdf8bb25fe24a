// Stand-in for MPAndroidChart 2.x (chart renderer, not served): the chart's legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}

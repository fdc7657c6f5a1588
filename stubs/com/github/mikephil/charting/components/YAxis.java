// Stand-in for MPAndroidChart 3.1's YAxis (not served): a vertical value axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}

/*
 * A stand-in for the chart library's YAxis, because the chart library
 * (com.github.mikephil.charting) is not served by the package registry. A value axis at the left
 * or right of the plot.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}

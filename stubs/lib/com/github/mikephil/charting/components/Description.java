/*
 * A stand-in for the chart library's Description, because the chart library
 * (com.github.mikephil.charting) is not served by the package registry. The chart's description
 * text; the app only switches it off, and with no text set LineChart draws none.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}

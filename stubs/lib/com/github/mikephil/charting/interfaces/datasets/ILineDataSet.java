/*
 * A stand-in for the chart library's ILineDataSet, because the chart library
 * (com.github.mikephil.charting) is not served by the package registry. What LineChart reads to
 * draw one line.
 */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getEntries();

    String getLabel();

    int getColor();

    int getCircleColor();

    /** In dp. */
    float getLineWidth();

    /** In dp. */
    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    /** Null for a solid line. */
    DashPathEffect getDashPathEffect();
}

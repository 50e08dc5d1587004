/*
 * A stand-in for the chart library's AxisBase, because the chart library
 * (com.github.mikephil.charting) is not served by the package registry. What the X and Y axes
 * share: the dashed grid and the smallest step between labels.
 */
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

public abstract class AxisBase extends ComponentBase {

    private DashPathEffect gridDashPathEffect;
    private float granularity;

    /**
     * Grid lines dashed with the given dash and gap lengths (pixels), starting at phase.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    /**
     * Labels are never closer than this, in data units (0: no limit).
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }
}

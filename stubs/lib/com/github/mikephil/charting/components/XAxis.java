/*
 * A stand-in for the chart library's XAxis, because the chart library
 * (com.github.mikephil.charting) is not served by the package registry. The axis below the plot.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    private boolean avoidFirstLastClipping;

    /**
     * Keeps the first and last labels wholly inside the chart instead of centred on their point.
     */
    public void setAvoidFirstLastClipping(boolean enabled) {
        this.avoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }
}

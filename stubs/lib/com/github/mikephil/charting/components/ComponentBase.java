/*
 * A stand-in for the chart library's ComponentBase, because the chart library
 * (com.github.mikephil.charting) is not served by the package registry. A part of the chart
 * (axis, legend, description) that can be switched off; LineChart skips the parts that are off.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

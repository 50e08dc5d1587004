/*
 * A stand-in for the chart library's Legend, because the chart library
 * (com.github.mikephil.charting) is not served by the package registry. The row under the chart
 * naming each line next to a mark in its colour.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * The mark drawn before each label.
     */
    public enum LegendForm {
        SQUARE, LINE
    }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}

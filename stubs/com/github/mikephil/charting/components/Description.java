// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.components;

/** Text drawn in the chart's bottom-right corner when enabled and non-empty. */
public class Description extends ComponentBase
{
    private String text = "";

    public void setText(String text) { this.text = text; }

    public String getText() { return text; }
}

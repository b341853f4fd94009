// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.data;

/** A bar at position x with height y. */
public class BarEntry extends Entry
{
    public BarEntry(float x, float y, Object data)
    {
        super(x, y, data);
    }
}

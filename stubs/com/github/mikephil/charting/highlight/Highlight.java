// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.highlight;

/** A highlighted value: x (for pie charts the entry index) and the index of its data set. */
public class Highlight
{
    private final float x, y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex)
    {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public int getDataSetIndex() { return dataSetIndex; }
}

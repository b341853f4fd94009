// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.data;

/** One value of a data set: x, y and an arbitrary payload. */
public class Entry
{
    private float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y, Object data)
    {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() { return x; }

    public void setX(float x) { this.x = x; }

    public float getY() { return y; }

    public Object getData() { return data; }
}

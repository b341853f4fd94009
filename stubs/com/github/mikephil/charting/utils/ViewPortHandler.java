// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The area a chart draws its data into (the view minus its padding), updated on every draw. */
public class ViewPortHandler
{
    private final RectF contentRect = new RectF();

    public RectF getContentRect()
    {
        return contentRect;
    }
}

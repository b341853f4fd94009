// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public final class Easing
{
    private Easing() {}

    /** Easing curves for Chart.animateXY; each maps linear time 0..1 to an animation phase 0..1. */
    public enum EasingOption implements TimeInterpolator
    {
        EaseOutSine;

        @Override
        public float getInterpolation(float t)
        {
            return (float) Math.sin(t * Math.PI / 2);
        }
    }
}

package com.bravenix.pmkino3.utils;

import android.graphics.Color;

public final class ColorUtils {

    /**
     * The HSL lightness of a color, from 0 (black) to 1 (white); alpha is ignored.
     */
    public static double lightnessOf(int color) {
        final int max = Math.max(Color.red(color), Math.max(Color.green(color), Color.blue(color)));
        final int min = Math.min(Color.red(color), Math.min(Color.green(color), Color.blue(color)));
        return (max + min) / (2 * 255.0);
    }
}

package com.bravenix.pmkino3.interfaces.color;

/**
 * Colors picked from an image: its dominant color and a text color readable on it (ARGB ints).
 */
public interface Colors {

    int getBackgroundColor();

    int getTextColor();
}

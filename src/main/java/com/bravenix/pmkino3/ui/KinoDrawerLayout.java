/*
 * Extends DrawerLayout with no-argument shortcuts that act on the drawer at the start edge, which
 * is left or right depending on layout direction. The three constructors pass straight to the
 * superclass.
 */
package com.bravenix.pmkino3.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A DrawerLayout whose no-argument drawer methods act on the start drawer.
 */
public class KinoDrawerLayout extends DrawerLayout {

    public KinoDrawerLayout(Context context) {
        super(context);
    }

    public KinoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KinoDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isDrawerOpen() {
        return isDrawerOpen(GravityCompat.START);
    }

    public void openDrawer() {
        openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        closeDrawer(GravityCompat.START);
    }
}

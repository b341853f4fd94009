package com.bravenix.pmkino3.views.main;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bravenix.util.PMUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Drawer listener which lets clients specify
 * one-time actions that run once the drawer has finished opening or closing.
 */
public class KinoDrawerListener implements DrawerLayout.DrawerListener {

    private final DrawerLayout drawerLayout;

    private int callLimiter = 0;

    private final Map<OneTimeActionMode, Runnable> actions = new HashMap<>();

    public KinoDrawerListener(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    /**
     * One pending action per mode. Setting a mode again replaces the earlier action.
     */
    public void setOneTimeAction(OneTimeActionMode mode, Runnable runnable) {
        actions.put(mode, runnable);
    }

    @Override
    public void onDrawerSlide(View view, float v) {
        // called, when position is changed
    }

    @Override
    public void onDrawerOpened(View view) {
        // The action runs before removal, so an AFTER_OPENING action registered while it runs is
        // removed too.
        Runnable action = actions.get(OneTimeActionMode.AFTER_OPENING);
        if (action != null) {
            action.run();
            actions.remove(OneTimeActionMode.AFTER_OPENING);
        }
    }

    @Override
    public void onDrawerClosed(View view) {
        // An AFTER_CLOSING action registered while this one runs is removed along with it.
        Runnable action = actions.get(OneTimeActionMode.AFTER_CLOSING);
        if (action != null) {
            action.run();
            actions.remove(OneTimeActionMode.AFTER_CLOSING);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // Only a user drag hides the keyboard here. openDrawer/closeDrawer settle without passing
        // through STATE_DRAGGING.
        // check and hide the keyboard
        if (newState == DrawerLayout.STATE_DRAGGING) PMUtil.hideSoftKeyboard(drawerLayout);
    }

    public enum OneTimeActionMode {

        AFTER_CLOSING, AFTER_OPENING;

    }
}

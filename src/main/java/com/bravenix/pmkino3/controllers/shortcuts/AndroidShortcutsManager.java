/*
 * Translates the app's Shortcut model into calls on the platform ShortcutManager for dynamic
 * launcher shortcuts. Each public method first checks isSupported and returns without effect below
 * API 25. As a result, the @TargetApi helpers manager and toShortcutInfo are reached only on API
 * 25 or later. Shortcuts are addressed by their id, which idOf wraps into the one-element list the
 * platform methods take.
 */
package com.bravenix.pmkino3.controllers.shortcuts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.models.shortcut.Shortcut;

import java.util.Collections;
import java.util.List;

/**
 * {@link ShortcutsManager} over the platform's dynamic shortcuts. Below API 25 there are none and
 * every call does nothing.
 */
public final class AndroidShortcutsManager implements ShortcutsManager {

    /**
     * The application instance, used both to look up the system service and to build shortcut info
     * and icons.
     */
    private final Context context;

    public AndroidShortcutsManager(Pmkino3App app) {
        this.context = app;
    }

    @Override
    public void add(Shortcut shortcut) {
        if (isSupported()) {
            manager().addDynamicShortcuts(Collections.singletonList(toShortcutInfo(shortcut)));
        }
    }

    @Override
    public void enable(Shortcut shortcut) {
        if (isSupported()) {
            manager().enableShortcuts(idOf(shortcut));
        }
    }

    @Override
    public void disable(Shortcut shortcut) {
        if (isSupported()) {
            // Picks the overload that carries the disabled message only when the shortcut has one.
            if (shortcut.disabledMessage.isPresent()) {
                manager().disableShortcuts(idOf(shortcut), shortcut.disabledMessage.get());
            } else {
                manager().disableShortcuts(idOf(shortcut));
            }
        }
    }

    @Override
    public void remove(Shortcut shortcut) {
        if (isSupported()) {
            manager().removeDynamicShortcuts(idOf(shortcut));
        }
    }

    @Override
    public void reportUsed(String shortcutId) {
        if (isSupported()) {
            manager().reportShortcutUsed(shortcutId);
        }
    }

    private static boolean isSupported() {
        // N_MR1 is API level 25, the first level with dynamic shortcuts.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private ShortcutManager manager() {
        return context.getSystemService(ShortcutManager.class);
    }

    private static List<String> idOf(Shortcut shortcut) {
        return Collections.singletonList(shortcut.id);
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private ShortcutInfo toShortcutInfo(Shortcut shortcut) {
        final ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, shortcut.id)
                .setIcon(shortcut.icon(context));
        // Each optional field is set only when present; the id and icon are always set.
        shortcut.shortLabel.ifPresent(builder::setShortLabel);
        shortcut.longLabel.ifPresent(builder::setLongLabel);
        shortcut.disabledMessage.ifPresent(builder::setDisabledMessage);
        shortcut.intent.ifPresent(builder::setIntent);
        return builder.build();
    }
}

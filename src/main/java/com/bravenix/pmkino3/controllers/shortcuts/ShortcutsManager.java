package com.bravenix.pmkino3.controllers.shortcuts;

import com.bravenix.pmkino3.models.shortcut.Shortcut;

/**
 * Publishes the app's launcher shortcuts. Shortcuts are matched by their id.
 */
public interface ShortcutsManager {

    /**
     * Publishes the shortcut, or updates the published one with the same id.
     */
    void add(Shortcut shortcut);

    void enable(Shortcut shortcut);

    /**
     * Disables the shortcut; pinned copies show its disabled message.
     */
    void disable(Shortcut shortcut);

    void remove(Shortcut shortcut);

    void reportUsed(String shortcutId);
}

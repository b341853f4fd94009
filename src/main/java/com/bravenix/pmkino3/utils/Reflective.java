package com.bravenix.pmkino3.utils;

import android.app.Application;

import com.annimon.stream.Optional;

import java.lang.reflect.Field;

import timber.log.Timber;

/**
 * Reflection helpers that report failures as empty results instead of exceptions.
 */
public final class Reflective {

    /**
     * Looks up a field declared by {@code cls} itself (not inherited), any visibility.
     */
    public static Optional<Field> field(Class<?> cls, String name, boolean makeAccessible) {
        try {
            final Field field = cls.getDeclaredField(name);
            if (makeAccessible) field.setAccessible(true);
            return Optional.of(field);
        } catch (NoSuchFieldException | SecurityException e) {
            Timber.w(e, "field %s#%s not accessible", cls.getName(), name);
            return Optional.empty();
        }
    }

    /**
     * The running Application, for the static helpers that get no Context from their callers.
     */
    static Optional<Application> application() {
        try {
            final Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
            return Optional.ofNullable((Application) app);
        } catch (Exception e) {
            Timber.e(e, "no current application");
            return Optional.empty();
        }
    }
}

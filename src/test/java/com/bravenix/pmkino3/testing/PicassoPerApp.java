package com.bravenix.pmkino3.testing;

import com.squareup.picasso.Picasso;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Picasso takes one singleton per process, but each test's app sets up its own image loader (the
 * push manager takes it as the app starts): here the newest one replaces the last.
 */
@Implements(value = Picasso.class, isInAndroidSdk = false)
public class PicassoPerApp {

    @Implementation
    protected static void setSingletonInstance(Picasso picasso) {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", picasso);
    }
}

package com.bravenix.pmkino3.controllers.router;

import android.content.Context;
import android.os.Bundle;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.models.Routing;

/**
 * Decides which screen the app opens with.
 */
public interface StartRedirectRouter {

    /**
     * The routing that can be decided right away; globalData are the extras the app was started
     * with.
     */
    Optional<Routing> createImmediate(Context context, Bundle globalData);
}

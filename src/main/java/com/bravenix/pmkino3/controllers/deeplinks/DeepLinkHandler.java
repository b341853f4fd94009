package com.bravenix.pmkino3.controllers.deeplinks;

import android.content.Intent;
import android.net.Uri;

import io.reactivex.Single;

/**
 * Turns a deep link into the intent of the screen it points to.
 */
public interface DeepLinkHandler {

    /**
     * Fails for a null or unknown link.
     */
    Single<Intent> resolve(Uri uri);
}

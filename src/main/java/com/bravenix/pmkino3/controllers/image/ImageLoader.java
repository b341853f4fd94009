package com.bravenix.pmkino3.controllers.image;

import android.content.Context;

import com.bravenix.pmkino3.models.image.ImageLoad;
import com.bravenix.pmkino3.models.image.Transform;

/**
 * Loads remote images.
 */
public interface ImageLoader {

    ImageLoad load(String url);

    Transform newBlurTransform(Context context, int radius);
}

package com.bravenix.pmkino3.models.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bravenix.pmkino3.functions.Action2;
import com.bravenix.pmkino3.functions.Action3;

/**
 * A pending image request for one URL; configure it and finish with into() or intoBitmap().
 */
public interface ImageLoad {

    ImageLoad doOnStart(Action2<String, ImageView> action);

    ImageLoad doOnSuccess(Action3<String, ImageView, Bitmap> action);

    ImageLoad transform(Transform transform);

    void into(ImageView view);

    /**
     * Loads synchronously; must not be called on the main thread. Null if loading failed.
     */
    Bitmap intoBitmap();
}

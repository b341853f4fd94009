package com.bravenix.pmkino3.controllers.image;

import com.bravenix.pmkino3.models.image.Transform;
import com.squareup.picasso.Transformation;

/**
 * Wraps a Picasso transformation so it can travel as a {@link Transform}.
 */
final class PicassoTransform implements Transform {

    final Transformation transformation;

    PicassoTransform(Transformation transformation) {
        this.transformation = transformation;
    }
}

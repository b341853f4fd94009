package com.bravenix.pmkino3.models.image;

/**
 * Marker for an image transformation created by the ImageLoader that also applies it.
 */
public interface Transform {
}

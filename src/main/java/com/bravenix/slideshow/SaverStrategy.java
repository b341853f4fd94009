package com.bravenix.slideshow;

import android.os.Bundle;

import java.util.List;

/**
 * Reads a list of slideshow items back from saved state.
 */
public interface SaverStrategy<T> {
  /**
   * Returns null when nothing is stored under the key.
   */
  List<T> restore(Bundle savedInstanceState, String key);
}

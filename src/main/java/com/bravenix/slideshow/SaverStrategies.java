/*
 * Supplies SaverStrategy implementations that read a list back from a Bundle by key, one for each
 * Bundle list type. The three fixed strategies are shared instances, while parcelables() returns a
 * new strategy on each call. When the key is missing, the Bundle getters return null, and
 * CircularViewPagerSupport treats that like an empty list.
 */
package com.bravenix.slideshow;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SaverStrategies {
  private static final SaverStrategy<CharSequence> CHAR_SEQUENCES = new SaverStrategy<CharSequence>() {
    @Override public ArrayList<CharSequence> restore(Bundle savedInstanceState, String key) {
      return savedInstanceState.getCharSequenceArrayList(key);
    }
  };

  private static final SaverStrategy<String> STRINGS = new SaverStrategy<String>() {
    @Override public ArrayList<String> restore(Bundle savedInstanceState, String key) {
      return savedInstanceState.getStringArrayList(key);
    }
  };

  private static final SaverStrategy<Integer> INTS = new SaverStrategy<Integer>() {
    @Override public ArrayList<Integer> restore(Bundle savedInstanceState, String key) {
      return savedInstanceState.getIntegerArrayList(key);
    }
  };

  public static <T extends Parcelable> SaverStrategy<T> parcelables() {
    return new SaverStrategy<T>() {
      @Override public ArrayList<T> restore(Bundle savedInstanceState, String key) {
        // T comes from the caller's type argument; the elements are not checked against T when the
        // list is returned.
        return savedInstanceState.getParcelableArrayList(key);
      }
    };
  }
}

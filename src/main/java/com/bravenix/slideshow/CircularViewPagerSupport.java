/*
 * Makes a ViewPager loop by wrapping a SlideshowPagerAdapter in an adapter with one extra page at
 * each end. Once scrolling settles on one of those end pages, the pager jumps without animation to
 * the real page showing the same item. Construction restores a pager index and, through the
 * optional SaverStrategy, the item list from saved state, installs the wrapper and the page
 * listener, and registers itself with the delegate adapter. Callers forward onResume, onPause and
 * onDestroy, so the delegate's page listener is attached only while resumed and the loop listener
 * is removed at the end. getCurrentItem and itemAt translate pager positions back to item indexes.
 */
package com.bravenix.slideshow;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public final class CircularViewPagerSupport<T> {
  private static final String STATE_INDEX = CircularViewPagerSupport.class.getName() + "_index";
  private static final String STATE_ITEMS = CircularViewPagerSupport.class.getName() + "_items";

  private ViewPager viewPager;
  private SaverStrategy<T> itemListSaver;
  /**
   * A pager position read from the saved bundle; setItems applies it to the first non-empty list
   * and then clears it.
   */
  private Integer storedIndex;
  private CircularPageChangeListener circularPageChangeListener;
  private CircularPagerAdapter<T> circularAdapter;

  private CircularViewPagerSupport(
      ViewPager viewPager,
      SlideshowPagerAdapter<T> adapter,
      Bundle savedInstanceState,
      SaverStrategy<T> itemListSaver) {
    this.viewPager = viewPager;
    this.itemListSaver = itemListSaver;

    List<T> items = null;
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey(STATE_INDEX)) {
        storedIndex = savedInstanceState.getInt(STATE_INDEX);
      }

      if (itemListSaver != null) {
        // The saver may return null, for example when the key is absent, and the code below then
        // falls back to the adapter's own items.
        items = itemListSaver.restore(savedInstanceState, STATE_ITEMS);
      }
    }

    circularAdapter = new CircularPagerAdapter<>(adapter);
    viewPager.setAdapter(circularAdapter);
    adapter.addCircularSupport(this);

    // Built with the count from before setItems runs; setItems updates it once the real items are
    // in.
    circularPageChangeListener =
        new CircularPageChangeListener(viewPager, circularAdapter.getCount());
    viewPager.addOnPageChangeListener(circularPageChangeListener);

    // A restored list is used only when it holds at least one item.
    setItems(items == null || items.isEmpty() ? adapter.getItems() : items);
  }

  public void onResume() {
    // Pairs with onPause, so the delegate's page listener is attached only between the two calls.
    circularAdapter.delegate.registerPageChangeListener(viewPager);
  }

  public void onPause() {
    circularAdapter.delegate.unregisterPageChangeListener(viewPager);
  }

  public void onDestroy() {
    viewPager.removeOnPageChangeListener(circularPageChangeListener);
  }

  /**
   * Returns the logical position over the real items of the ViewPager, even when it is looping
   */
  public int getCurrentItem() {
    return circularAdapter.getRealPosition(viewPager.getCurrentItem());
  }

  /**
   * Allows to replace the internally used list of items with a new one. A previously stored
   * index is applied once; an empty list moves the pager to position 1.
   */
  public void setItems(List<T> newItems) {
    circularAdapter.setItems(newItems);
    // The listener's end index must follow the padded count, or the jump from an end page would
    // land on the wrong page.
    circularPageChangeListener.setTotalItemCount(circularAdapter.getCount());
    if (newItems.isEmpty()) {
      viewPager.setCurrentItem(1, false);
    } else if (storedIndex != null) {
      viewPager.setCurrentItem(storedIndex, false);
      storedIndex = null;
    }

    viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
    // Keeps one page alive on each side, so the padding page next to the first or last item is
    // already built when the user swipes onto it.
    viewPager.setOffscreenPageLimit(1);
  }

  /**
   * Returns the item found at the given pager position, mapped to the real index of the data set
   */
  public T itemAt(int index) {
    return circularAdapter.delegate.itemAt(circularAdapter.getRealPosition(index));
  }

  public static <T> Builder<T> builder(Class<T> clazz) {
    return new Builder<T>();
  }

  private static final class CircularPagerAdapter<T> extends PagerAdapter {
    private final SlideshowPagerAdapter<T> delegate;

    private CircularPagerAdapter(SlideshowPagerAdapter<T> delegate) {
      this.delegate = delegate;
    }

    private void setItems(List<T> newItems) {
      delegate.setItems(newItems);
      notifyDataSetChanged();
    }

    /**
     * Maps padded pager positions to delegate indexes. Example with 3 items (5 pages): 0→2, 1→0,
     * 2→1, 3→2, 4→0. With fewer than 2 items the position passes through unchanged.
     */
    private int getRealPosition(int position) {
      int count = delegate.getCount();
      if (count < 2) {
        return position;
      }

      int lastIndex = count - 1;
      if (position == 0) {
        return lastIndex;
      }

      // ++count makes count the delegate count plus one, which is the index of the last padding
      // page.
      if (position == ++count) {
        return 0;
      }

      return position - 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Both padding pages therefore build a duplicate of the last or the first item.
      return delegate.instantiateItem(container, getRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      delegate.destroyItem(container, getRealPosition(position), object);
    }

    /**
     * The delegate answers with a real item index, which sits one page further on; POSITION_NONE
     * and POSITION_UNCHANGED pass through.
     */
    @Override
    public int getItemPosition(Object object) {
      int position = delegate.getItemPosition(object);
      return position < 0 ? position : position + 1;
    }

    @Override
    public float getPageWidth(int position) {
      return delegate.getPageWidth(position);
    }

    @Override
    public int getCount() {
      // One padding page before the first item and one after the last, so an empty list still
      // gives the pager 2 pages.
      return delegate.getCount() + 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // This only matches if the delegate's instantiateItem returns the page view itself as its
      // key object.
      return view == object;
    }
  }

  private static final class CircularPageChangeListener implements ViewPager.OnPageChangeListener {
    private final ViewPager viewPager;
    /**
     * Index of the last pager page, that is the padded count minus one.
     */
    private int lastIndex;
    private int currentPosition;

    private CircularPageChangeListener(ViewPager viewPager, int totalItemCount) {
      this.viewPager = viewPager;
      currentPosition = 0;
      setTotalItemCount(totalItemCount);
    }

    public void setTotalItemCount(int totalItemCount) {
      this.lastIndex = totalItemCount - 1;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // No op.
    }

    @Override
    public void onPageSelected(int position) {
      this.currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      // The jump waits for the idle state so that a running swipe is not cut short, and because it
      // is not animated the user sees the same item. Example with 3 items: lastIndex is 4, so page
      // 0 jumps to 3 and page 4 jumps to 1.
      if (state == ViewPager.SCROLL_STATE_IDLE) {
        if (currentPosition == 0) {
          viewPager.setCurrentItem(lastIndex - 1, false);
        } else if (currentPosition == lastIndex) {
          viewPager.setCurrentItem(1, false);
        }
      }
    }
  }

  public static final class Builder<T> {
    private ViewPager vp;
    private SlideshowPagerAdapter<T> adapter;
    private Bundle savedInstanceState;
    private SaverStrategy<T> itemListSaver;

    Builder() {
    }

    public Builder<T> attachTo(ViewPager vp) {
      this.vp = vp;
      return this;
    }

    public Builder<T> adapter(SlideshowPagerAdapter<T> adapter) {
      this.adapter = adapter;
      return this;
    }

    public Builder<T> savedInstanceState(Bundle savedInstanceState) {
      this.savedInstanceState = savedInstanceState;
      return this;
    }

    public Builder<T> saverStrategy(SaverStrategy<T> strategy) {
      this.itemListSaver = strategy;
      return this;
    }

    public CircularViewPagerSupport<T> build() {
      // Only the pager and the adapter are required; the saved state and the saver may stay null.
      if (vp == null) {
        throw new NullPointerException("viewPager == null");
      }
      if (adapter == null) {
        throw new NullPointerException("adapter == null");
      }
      return new CircularViewPagerSupport<>(vp, adapter, savedInstanceState, itemListSaver);
    }
  }
}

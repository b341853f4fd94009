package com.bravenix.slideshow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pager adapter for a slideshow: one page per item, built by a {@link ViewHolder}. While the page
 * change listener is registered, the shown slide slowly zooms in over the slide interval, the
 * time each slide stays before the slideshow moves on.
 */
public abstract class SlideshowPagerAdapter<T> extends PagerAdapter {
  private static final float ZOOM = 1.05f;

  private final long intervalMillis;
  private final List<Page> pages = new ArrayList<>();
  private List<T> items = new ArrayList<>();
  private CircularViewPagerSupport<T> circularSupport;
  private ViewPager viewPager;

  private final ViewPager.OnPageChangeListener pageChangeListener =
      new ViewPager.SimpleOnPageChangeListener() {
        @Override public void onPageSelected(int position) {
          zoomCurrentPage();
        }
      };

  public SlideshowPagerAdapter(long intervalMillis) {
    this.intervalMillis = intervalMillis;
  }

  protected abstract ViewHolder<T> createViewHolder(LayoutInflater inflater, ViewGroup parent);

  public abstract static class ViewHolder<T> {
    protected final View itemView;

    public ViewHolder(View itemView) {
      this.itemView = itemView;
    }

    protected abstract void bind(T item, int position);
  }

  /**
   * Called by CircularViewPagerSupport once it wraps this adapter; pager positions then differ
   * from item indices.
   */
  void addCircularSupport(CircularViewPagerSupport<T> circularSupport) {
    this.circularSupport = circularSupport;
  }

  public List<T> getItems() {
    return items;
  }

  public void setItems(List<T> items) {
    this.items = items != null ? new ArrayList<>(items) : new ArrayList<T>();
  }

  /**
   * Indices past the end wrap around; null while there are no items.
   */
  public T itemAt(int realIndex) {
    return items.isEmpty() ? null : items.get(realIndex % items.size());
  }

  public void registerPageChangeListener(ViewPager viewPager) {
    this.viewPager = viewPager;
    viewPager.addOnPageChangeListener(pageChangeListener);
    zoomCurrentPage();
  }

  public void unregisterPageChangeListener(ViewPager viewPager) {
    viewPager.removeOnPageChangeListener(pageChangeListener);
    this.viewPager = null;
    for (Page page : pages) {
      resetZoom(page.view);
    }
  }

  @Override public int getCount() {
    return items.size();
  }

  /**
   * Without items the page stays unbound. Positions past the end wrap around, as the circular
   * wrapper asks for them when there are fewer than two items.
   */
  @Override public Object instantiateItem(ViewGroup container, int position) {
    ViewHolder<T> holder = createViewHolder(LayoutInflater.from(container.getContext()), container);
    int index = items.isEmpty() ? -1 : position % items.size();
    if (index >= 0) {
      holder.bind(items.get(index), index);
    }
    container.addView(holder.itemView);
    Page page = new Page(holder.itemView, index);
    pages.add(page);
    if (viewPager != null && index >= 0 && index == currentIndex()) {
      zoomIn(page.view);
    }
    return holder.itemView;
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    View view = (View) object;
    resetZoom(view);
    container.removeView(view);
    for (Iterator<Page> it = pages.iterator(); it.hasNext(); ) {
      if (it.next().view == view) {
        it.remove();
      }
    }
  }

  /**
   * Makes the pager rebuild every page after the items change.
   */
  @Override public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  @Override public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  private int currentIndex() {
    if (viewPager == null || items.isEmpty()) {
      return -1;
    }
    int index = circularSupport != null ? circularSupport.getCurrentItem() : viewPager.getCurrentItem();
    return index % items.size();
  }

  private void zoomCurrentPage() {
    int current = currentIndex();
    for (Page page : pages) {
      if (page.index >= 0 && page.index == current) {
        zoomIn(page.view);
      } else {
        resetZoom(page.view);
      }
    }
  }

  private void zoomIn(View view) {
    resetZoom(view);
    view.animate()
        .scaleX(ZOOM)
        .scaleY(ZOOM)
        .setDuration(intervalMillis)
        .setInterpolator(new LinearInterpolator())
        .start();
  }

  private static void resetZoom(View view) {
    view.animate().cancel();
    view.setScaleX(1f);
    view.setScaleY(1f);
  }

  private static final class Page {
    final View view;
    final int index;

    Page(View view, int index) {
      this.view = view;
      this.index = index;
    }
  }
}

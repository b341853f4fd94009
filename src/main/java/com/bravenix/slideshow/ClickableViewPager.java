/*
 * A ViewPager that reports taps, and the start and end of each touch, to its own listener lists
 * while still paging normally. The DOWN position is recorded when the pager first sees a gesture,
 * and a lift within a small distance of it counts as a click. Touch-up comes from
 * onInterceptTouchEvent for gestures a child keeps and from onTouchEvent for the rest. Both
 * handlers pass every event on to ViewPager unchanged.
 */
package com.bravenix.slideshow;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ClickableViewPager extends ViewPager {

  private final List<ClickListener> clickListeners = new ArrayList<>(2);
  private final List<TouchListener> touchListeners = new ArrayList<>(2);

  private float startX;
  private float startY;
  /**
   * 4 dp converted to pixels for this screen; at a density of 2 that is 8 px on each axis.
   */
  private final float clickThreshold;

  public interface TouchListener {
    void onTouchDown(ClickableViewPager view);

    void onTouchUp(ClickableViewPager view);
  }

  public interface ClickListener {
    void onClick(ClickableViewPager view);
  }

  public ClickableViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    clickThreshold = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 4f, context.getResources().getDisplayMetrics());
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    int action = ev.getAction();
    if (action == MotionEvent.ACTION_DOWN) {
      // ViewGroup calls onInterceptTouchEvent for every ACTION_DOWN, so the start point is set for
      // each gesture even when a child takes it.
      startX = ev.getX();
      startY = ev.getY();
      notifyTouchListener(action);
    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      // Only a gesture that a child view holds ends here; onTouchEvent sees the end of the others.
      notifyTouchListener(action);
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      // Click listeners fire before touch-up listeners. Touch-up fires whether or not the gesture
      // was a tap, and also when a parent cancels it.
      if (action == MotionEvent.ACTION_UP && isAClick(event.getX(), event.getY())) {
        notifyClickListener();
      }
      notifyTouchListener(action);
    }
    return super.onTouchEvent(event);
  }

  @Override
  @Deprecated
  public final void setOnClickListener(View.OnClickListener listener) {
    super.setOnClickListener(listener);
  }

  @Override
  @Deprecated
  public final void setOnTouchListener(View.OnTouchListener listener) {
    super.setOnTouchListener(listener);
  }

  public final void addClickListener(ClickListener clickListener) {
    clickListeners.add(clickListener);
  }

  public final void removeClickListener(ClickListener clickListener) {
    clickListeners.remove(clickListener);
  }

  public final void addTouchListener(TouchListener touchListener) {
    touchListeners.add(touchListener);
  }

  public final void removeTouchListener(TouchListener touchListener) {
    touchListeners.remove(touchListener);
  }

  private boolean isAClick(float endX, float endY) {
    float differenceX = Math.abs(startX - endX);
    float differenceY = Math.abs(startY - endY);
    // Both axes must stay within the threshold; with 8 px, a move of 5 px sideways and 9 px down
    // is not a click.
    return differenceX <= clickThreshold && differenceY <= clickThreshold;
  }

  private void notifyClickListener() {
    for (ClickListener clickListener : clickListeners) {
      clickListener.onClick(this);
    }
  }

  private void notifyTouchListener(int action) {
    for (TouchListener touchListener : touchListeners) {
      // Only DOWN, UP and CANCEL are passed in, so every other action counts as up.
      if (action == MotionEvent.ACTION_DOWN) {
        touchListener.onTouchDown(this);
      } else {
        touchListener.onTouchUp(this);
      }
    }
  }
}

// Stand-in for android-spinnerwheel (antistatic.spinnerwheel, a fork of the original; no known
// registry coordinates), which no registry here serves: only the members this app calls.
package antistatic.spinnerwheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel state, listeners and gestures along one axis. Item i sits at
 * centre + (i - currentItem) * itemDimension + scrollOffset; drags move the offset, release or
 * fling snaps to an item, and a tap reports the tapped item to the clicking listeners.
 */
public abstract class AbstractWheel extends View {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final List<View> itemViewPool = new ArrayList<>();
    private final GestureDetector gestures;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override public void onChanged() { onItemsChanged(); }
        @Override public void onInvalidated() { onItemsChanged(); }
    };
    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 3;
    private float scrollOffset;
    private boolean dragging, flung;
    private ValueAnimator animator;
    private int poolCursor;

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) {
                if (animator != null) animator.cancel();
                return true;
            }

            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!dragging) {
                    dragging = true;
                    ViewParent parent = getParent();
                    if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                }
                setScrollOffset(scrollOffset - axis(dx, dy));
                return true;
            }

            @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                flung = true;
                settle(axis(vx, vy) * 0.25f);
                return true;
            }

            @Override public boolean onSingleTapUp(MotionEvent e) {
                onTapped(axis(e.getX(), e.getY()));
                return true;
            }
        });
    }

    /** Picks the coordinate or velocity along the wheel's axis. */
    protected abstract float axis(float x, float y);

    /** Size of one item slot along the axis, in pixels. */
    protected abstract int getItemDimension();

    /** Centre of the current item's slot along the axis, in pixels. */
    protected abstract float getCenterCoordinate();

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = viewAdapter;
        itemViewPool.clear();
        if (adapter != null) adapter.registerDataSetObserver(observer);
        onItemsChanged();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Moves to index (clamped to the items); changing listeners hear about a real change. */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) return;
        // This stub clamps an out-of-range index to the first or last item. android-spinnerwheel's
        // non-cyclic wheel instead ignores such an index and keeps its current item.
        index = Math.max(0, Math.min(count - 1, index));
        if (index == currentItem) {
            if (animated) animateOffsetToZero(); else setScrollOffset(0);
            return;
        }
        int old = currentItem;
        currentItem = index;
        if (animated) {
            scrollOffset += (index - old) * getItemDimension();
            animateOffsetToZero();
        } else {
            if (animator != null) animator.cancel();
            scrollOffset = 0;
        }
        invalidate();
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) l.onChanged(this, old, index);
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    protected float getScrollOffset() {
        return scrollOffset;
    }

    /** Call before drawing a frame's items: the pooled item views get reused in order. */
    protected void resetItemViews() {
        poolCursor = 0;
    }

    /** The adapter's view for index, bound into the next pooled view. */
    protected View nextItemView(int index) {
        View convert = poolCursor < itemViewPool.size() ? itemViewPool.get(poolCursor) : null;
        View view = adapter.getItem(index, convert, null);
        if (view.getLayoutParams() == null) { // views inflated without a parent have none
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (poolCursor < itemViewPool.size()) itemViewPool.set(poolCursor, view);
        else itemViewPool.add(view);
        poolCursor++;
        return view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) return false;
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragging && !flung) settle(0);
            dragging = false;
            flung = false;
        }
        return handled || action == MotionEvent.ACTION_UP;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    private void onTapped(float coordinate) {
        int dim = getItemDimension();
        if (dim <= 0) return;
        int index = currentItem + Math.round((coordinate - getCenterCoordinate() - scrollOffset) / dim);
        if (index < 0 || index >= getItemsCount()) {
            settle(0);
            return;
        }
        if (clickingListeners.isEmpty()) {
            setCurrentItem(index, true);
        } else {
            for (OnWheelClickedListener l : new ArrayList<>(clickingListeners)) l.onItemClicked(this, index);
            if (scrollOffset != 0 && (animator == null || !animator.isRunning())) animateOffsetToZero();
        }
    }

    /** Snaps to the item nearest to the current offset plus extra pixels (fling momentum). */
    private void settle(float extra) {
        int dim = getItemDimension();
        if (dim <= 0) {
            setScrollOffset(0);
            return;
        }
        setCurrentItem(currentItem - Math.round((scrollOffset + extra) / dim), true);
    }

    private void setScrollOffset(float offset) {
        int dim = getItemDimension();
        float max = currentItem * dim;
        float min = -(getItemsCount() - 1 - currentItem) * dim;
        scrollOffset = Math.max(min, Math.min(max, offset));
        invalidate();
    }

    private void animateOffsetToZero() {
        if (animator != null) animator.cancel();
        if (scrollOffset == 0) return;
        animator = ValueAnimator.ofFloat(scrollOffset, 0f);
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            scrollOffset = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private void onItemsChanged() {
        int count = getItemsCount();
        if (animator != null) animator.cancel();
        scrollOffset = 0;
        if (count > 0 && currentItem >= count) {
            int old = currentItem;
            currentItem = count - 1;
            for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) l.onChanged(this, old, currentItem);
        }
        requestLayout();
        invalidate();
    }
}

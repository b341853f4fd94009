// Stand-in for android-spinnerwheel (antistatic.spinnerwheel, a fork of the original; no known
// registry coordinates), which no registry here serves: only the members this app calls.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Horizontal wheel: visibleItems slots share the width, the current item sits in the middle slot
 * at full opacity with an accent bar under it, and the others fade with distance.
 */
public class WheelHorizontalView extends AbstractWheel {
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public WheelHorizontalView(Context context) {
        this(context, null);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(resolveAccent(context));
    }

    @Override
    protected float axis(float x, float y) {
        return x;
    }

    @Override
    protected int getItemDimension() {
        int content = getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, content / getVisibleItems());
    }

    @Override
    protected float getCenterCoordinate() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Math.round(320 * density);
        }
        int height = Math.round(48 * density);
        if (getItemsCount() > 0) { // as tall as an item view, when it asks for more
            int slot = Math.max(1, (width - getPaddingLeft() - getPaddingRight()) / getVisibleItems());
            resetItemViews();
            View item = nextItemView(getCurrentItem());
            item.measure(MeasureSpec.makeMeasureSpec(slot, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, item.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int dim = getItemDimension();
        int count = getItemsCount();
        if (dim <= 0 || count == 0) return;
        int left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        int top = getPaddingTop(), bottom = getHeight() - getPaddingBottom();
        float center = getCenterCoordinate();
        int current = getCurrentItem();
        int reach = getVisibleItems() / 2 + 2 + (int) Math.ceil(Math.abs(getScrollOffset()) / dim);

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        resetItemViews();
        for (int i = Math.max(0, current - reach); i <= Math.min(count - 1, current + reach); i++) {
            float x = center + (i - current) * dim + getScrollOffset();
            if (x + dim / 2f < left || x - dim / 2f > right) continue;
            View item = nextItemView(i);
            item.setSelected(i == current);
            item.measure(MeasureSpec.makeMeasureSpec(dim, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
            item.layout(0, 0, dim, bottom - top);
            float distance = Math.min(1f, Math.abs(x - center) / dim);
            int alpha = Math.round(255 * (1f - 0.6f * distance));
            int saved = canvas.saveLayerAlpha(x - dim / 2f, top, x + dim / 2f, bottom, alpha);
            canvas.translate(x - dim / 2f, top);
            item.draw(canvas);
            canvas.restoreToCount(saved);
        }
        float inset = dim * 0.15f, bar = 3 * density;
        canvas.drawRect(center - dim / 2f + inset, bottom - bar, center + dim / 2f - inset, bottom, indicatorPaint);
        canvas.restore();
    }

    private static int resolveAccent(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true)
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return tv.data;
        }
        return 0xFF607D8B;
    }
}

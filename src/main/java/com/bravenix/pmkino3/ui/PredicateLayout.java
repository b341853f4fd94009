/*
 * Lays children out left to right and wraps them onto a new row when the next child would pass the
 * available width. Spacing comes from the horizontalSpacing and verticalSpacing attributes and is
 * stored in every child's LayoutParams, whatever params the child was added with. onMeasure
 * computes a single row height, the tallest child plus its vertical spacing, and onLayout reuses
 * it, so measure must run before layout.
 */
package com.bravenix.pmkino3.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bravenix.pmkino3.R;

public class PredicateLayout extends ViewGroup {

    /**
     * Pixel spacings read from XML, zero when absent. They are copied into each child's params.
     */
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * The uniform row height from the last onMeasure, read by onLayout and getLineHeight.
     */
    private int lineHeight;

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (isInEditMode()) return;

        // Only the attributes actually present are visited; the others keep zero.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PredicateLayout);

            int indexCount = ta.getIndexCount();

            for (int i = 0; i < indexCount; i++) {
                int attr = ta.getIndex(i);

                switch (attr) {
                    case R.styleable.PredicateLayout_horizontalSpacing:
                        horizontalSpacing = ta.getDimensionPixelSize(attr, 0);
                        break;
                    case R.styleable.PredicateLayout_verticalSpacing:
                        verticalSpacing = ta.getDimensionPixelSize(attr, 0);
                        break;
                    default:
                        break;
                }
            }
            // The TypedArray must be recycled once it has been read.
            ta.recycle();
        }
    }

    @SuppressWarnings("SuspiciousNameCombination") @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = widthSize - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int count = getChildCount();
        int lineHeight = 0;

        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        int childHeightMeasureSpec;
        // Children get an AT_MOST height bound only when this view has one. Under EXACTLY or
        // UNSPECIFIED they are measured without a height limit.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Each child may be at most as wide as the padded width.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), childHeightMeasureSpec);
            int childw = child.getMeasuredWidth();
            // lineHeight is the maximum over all children, not per row, so every row takes the
            // tallest child's height plus its vertical spacing.
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.verticalSpacing);

            // A child wraps when it would end past width. With width 300, no padding, 100 px
            // children and spacing 10, x goes 0, 110, 220; the third child would end at 320, so it
            // starts the second row.
            if (xPos + childw > width) {
                xPos = getPaddingLeft();
                yPos += lineHeight;
            }

            xPos += childw + lp.horizontalSpacing;
        }

        this.lineHeight = lineHeight;

        // UNSPECIFIED takes the content height, AT_MOST the smaller of content and bound, and
        // EXACTLY the full given size.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = yPos + lineHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (yPos + lineHeight < height) {
                height = yPos + lineHeight;
            }
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        // The measured width is the spec size minus the horizontal padding.
        setMeasuredDimension(width, height);
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Every child gets this layout's spacing, with a zero width and height that this layout never
     * reads.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(horizontalSpacing, verticalSpacing);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children declared in XML get the same spacing params; their own size is ignored anyway.
        return generateDefaultLayoutParams();
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Children added with other params get the spacing params in their place.
        return generateDefaultLayoutParams();
    }

    /**
     * Places children with the same wrap rule, but it tests against r - l and uses the row height
     * from the last measure. It records each child's row top in that child's params.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = r - l;
        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int childw = child.getMeasuredWidth();
            int childh = child.getMeasuredHeight();

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            if (xPos + childw > width) {
                xPos = getPaddingLeft();
                yPos += lineHeight;
            }

            child.layout(xPos, yPos, xPos + childw, yPos + childh);

            xPos += childw + lp.horizontalSpacing;
            lp.top = yPos;
        }
    }

    /**
     * Carries each child's spacing and, after layout, the y position of its row. The width and
     * height passed to the base class are zero.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;
        public int top;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(0, 0);

            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }
}

// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Base chart view: holds the data, the highlight and the animation phases, and draws the no-data
 * text and the description. Subclasses draw the data in drawData. Touch is not handled, so the
 * view keeps the plain View click behaviour.
 */
public abstract class Chart<T extends ChartData<?>> extends View
{
    protected T mData;
    /** The highlighted values, or null when nothing is highlighted. */
    protected Highlight[] mIndicesToHighlight;
    /** Animation phases 0..1 set by animateXY; 1 when not animating. */
    protected float mPhaseX = 1f, mPhaseY = 1f;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Legend legend = new Legend();
    private Description description;
    private String noDataText = "No chart data available.";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int noDataTextColor = Color.BLACK;
    private boolean touchEnabled = true, highlightPerTapEnabled = true;
    private ValueAnimator animator;

    public Chart(Context context)
    {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    protected float dp(float value)
    {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(T data)
    {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() { return mData; }

    /** Removes the data, so the no-data text is shown. */
    public void clear()
    {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    public Legend getLegend() { return legend; }

    public void setDescription(Description description)
    {
        this.description = description;
        invalidate();
    }

    public void setNoDataText(String text)
    {
        noDataText = text;
        invalidate();
    }

    public void setNoDataTextColor(int color)
    {
        noDataTextColor = color;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTapEnabled = enabled; }

    /** Highlights the value at x of the given data set; a data set index below 0 clears the highlight. */
    public void highlightValue(float x, int dataSetIndex, boolean callListener)
    {
        highlightValue(dataSetIndex < 0 ? null : new Highlight(x, Float.NaN, dataSetIndex), callListener);
    }

    public void highlightValue(Highlight highlight)
    {
        highlightValue(highlight, false);
    }

    /** Null, or a highlight that matches no entry, clears the highlight. There are no listeners to call. */
    public void highlightValue(Highlight highlight, boolean callListener)
    {
        boolean valid = highlight != null && mData != null && mData.getEntryForHighlight(highlight) != null;
        mIndicesToHighlight = valid ? new Highlight[] { highlight } : null;
        invalidate();
    }

    /** The current highlights, or null when nothing is highlighted. */
    public Highlight[] getHighlighted() { return mIndicesToHighlight; }

    /** The highlighted entry index/x for the data set, or null. */
    protected Highlight highlightFor(int dataSetIndex)
    {
        if (mIndicesToHighlight != null)
            for (Highlight h : mIndicesToHighlight)
                if (h.getDataSetIndex() == dataSetIndex)
                    return h;
        return null;
    }

    /** Animates the drawing: x phase over durationX, y phase over durationY, each with its easing. */
    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingOption easingX,
                          Easing.EasingOption easingY)
    {
        if (animator != null)
            animator.cancel();
        int total = Math.max(durationMillisX, durationMillisY);
        if (total <= 0)
        {
            mPhaseX = mPhaseY = 1f;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(total);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            float ms = a.getAnimatedFraction() * total;
            mPhaseX = phase(ms, durationMillisX, easingX);
            mPhaseY = phase(ms, durationMillisY, easingY);
            invalidate();
        });
        mPhaseX = mPhaseY = 0f;
        animator.start();
        invalidate();
    }

    private static float phase(float ms, int duration, Easing.EasingOption easing)
    {
        float t = duration <= 0 ? 1f : Math.min(1f, ms / duration);
        return easing != null ? easing.getInterpolation(t) : t;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (animator != null)
            animator.end();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        RectF content = mViewPortHandler.getContentRect();
        content.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());

        if (mData == null || mData.getEntryCount() == 0)
        {
            if (noDataText != null && !noDataText.isEmpty())
                drawCenteredText(canvas, noDataText, content.centerX(), content.centerY(), noDataTextColor,
                                 dp(12f), Paint.Align.CENTER);
            return;
        }

        drawData(canvas, content);

        if (description != null && description.isEnabled() && description.getText() != null
                && !description.getText().isEmpty())
            drawCenteredText(canvas, description.getText(), content.right - dp(5f), content.bottom - dp(10f),
                             description.getTextColor(), dp(8f), Paint.Align.RIGHT);
    }

    private void drawCenteredText(Canvas canvas, String text, float x, float y, int color, float size,
                                  Paint.Align align)
    {
        textPaint.setColor(color);
        textPaint.setTextSize(size);
        textPaint.setTextAlign(align);
        canvas.drawText(text, x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    /** Draws the chart's data into the content rectangle; only called when there are entries. */
    protected abstract void drawData(Canvas canvas, RectF content);

    /** Draws the formatted value of an entry centred on (x, y) in the data set's value style. */
    protected void drawValue(Canvas canvas, DataSet<?> set, int dataSetIndex, Entry entry, float x, float y)
    {
        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextSize(dp(set.getValueTextSize()));
        String text = set.getValueFormatter().getFormattedValue(entry.getY(), entry, dataSetIndex, mViewPortHandler);
        if (text == null || text.isEmpty())
            return;
        canvas.drawText(text, x, y - (mValuePaint.ascent() + mValuePaint.descent()) / 2, mValuePaint);
    }
}

// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Vertical bar chart. Each entry is a bar centred on its x, 0.85 x-units wide, with its height
 * scaled so the largest value fills the chart; entries sharing an x overlap. Axes are not drawn.
 */
public class BarChart extends Chart<BarData>
{
    private static final float BAR_WIDTH = 0.85f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private boolean drawGridBackground = false, drawValueAboveBar = true, drawBarShadow = false,
            drawBorders = false, fitBars = false;
    private boolean scaleEnabled = true, highlightFullBarEnabled = false, highlightPerDragEnabled = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();

    public BarChart(Context context)
    {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    /** Fills the chart area light grey behind the bars. */
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; invalidate(); }

    /** True draws value labels above the bars, false inside their top ends. */
    public void setDrawValueAboveBar(boolean enabled) { drawValueAboveBar = enabled; invalidate(); }

    /** Draws a grey full-height column behind each bar. */
    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; invalidate(); }

    /** Draws a border around the chart area. */
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; invalidate(); }

    /** True removes the half-unit margin left and right of the outer bars. */
    public void setFitBars(boolean enabled) { fitBars = enabled; invalidate(); }

    /** Kept only: this stand-in has no touch zooming or highlighting. */
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    public void setHighlightFullBarEnabled(boolean enabled) { highlightFullBarEnabled = enabled; }

    public void setHighlightPerDragEnabled(boolean enabled) { highlightPerDragEnabled = enabled; }

    @Override
    protected void drawData(Canvas canvas, RectF content)
    {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0f, maxY = 0f, textSize = 0f;
        for (BarDataSet set : mData.getDataSets())
        {
            textSize = Math.max(textSize, dp(set.getValueTextSize()));
            for (int i = 0; i < set.getEntryCount(); i++)
            {
                BarEntry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float margin = fitBars ? BAR_WIDTH / 2f : 0.5f;
        float xStart = minX - margin, xRange = maxX - minX + 2 * margin;
        if (maxY <= minY)
            maxY = minY + 1f;  // all values 0: keep the zero line at the bottom
        float yRange = maxY - minY;
        float labelSpace = drawValueAboveBar ? textSize * 1.4f : 0f;
        float top = content.top + (maxY > 0 ? labelSpace : 0f), bottom = content.bottom - (minY < 0 ? labelSpace : 0f);
        float xScale = content.width() / xRange, yScale = (bottom - top) / yRange;
        float zeroY = top + maxY * yScale;

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground)
        {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }

        // pass 0: shadows, pass 1: bars, pass 2: value labels, so later passes are never covered
        for (int pass = 0; pass < 3; pass++)
            for (int s = 0; s < mData.getDataSetCount(); s++)
            {
                BarDataSet set = mData.getDataSetByIndex(s);
                for (int i = 0; i < set.getEntryCount(); i++)
                {
                    BarEntry e = set.getEntryForIndex(i);
                    float left = content.left + (e.getX() - BAR_WIDTH / 2f - xStart) * xScale;
                    float right = left + BAR_WIDTH * xScale;
                    float valueY = zeroY - e.getY() * mPhaseY * yScale;
                    if (pass == 0 && drawBarShadow)
                    {
                        paint.setColor(Color.rgb(215, 215, 215));
                        bar.set(left, top, right, bottom);
                        canvas.drawRect(bar, paint);
                    }
                    else if (pass == 1)
                    {
                        paint.setColor(set.getColor(i));
                        bar.set(left, Math.min(valueY, zeroY), right, Math.max(valueY, zeroY));
                        canvas.drawRect(bar, paint);
                    }
                    else if (pass == 2)
                    {
                        float up = e.getY() >= 0 ? -1f : 1f;
                        float offset = (drawValueAboveBar ? 1f : -1f) * up * textSize * 0.7f;
                        drawValue(canvas, set, s, e, (left + right) / 2f, valueY + offset);
                    }
                }
            }

        if (drawBorders)
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1f));
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
    }
}

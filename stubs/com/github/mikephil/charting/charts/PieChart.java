// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Pie or donut chart. Slices start at the top and run clockwise; a highlighted slice (highlight x =
 * entry index) is moved outwards by the data set's selection shift.
 */
public class PieChart extends Chart<PieData>
{
    private boolean drawHole = true, drawSlicesUnderHole = false, drawCenterText = true,
            drawEntryLabels = true, rotationEnabled = true;
    private float holeRadiusPercent = 50f, transparentCircleRadiusPercent = 55f;
    private int holeColor = Color.WHITE;
    private CharSequence centerText = "";
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context)
    {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setColor(Color.BLACK);
        centerTextPaint.setTextSize(dp(12f));
    }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; invalidate(); }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) { holeRadiusPercent = percent; invalidate(); }

    /** Radius (percent of the pie radius) of the translucent ring drawn around the hole. */
    public void setTransparentCircleRadius(float percent) { transparentCircleRadiusPercent = percent; invalidate(); }

    /** True draws whole wedges under the hole; false draws ring segments around it. */
    public void setDrawSlicesUnderHole(boolean enabled) { drawSlicesUnderHole = enabled; invalidate(); }

    public void setHoleColor(int color) { holeColor = color; invalidate(); }

    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; invalidate(); }

    public void setCenterTextColor(int color) { centerTextPaint.setColor(color); invalidate(); }

    /** Size in dp. */
    public void setCenterTextSize(float sizeDp) { centerTextPaint.setTextSize(dp(sizeDp)); invalidate(); }

    public void setCenterText(CharSequence text) { centerText = text; invalidate(); }

    public CharSequence getCenterText() { return centerText; }

    /** Whether each entry's label is drawn below its value. */
    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; invalidate(); }

    /** Kept only: this stand-in has no touch rotation. */
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }

    @Override
    protected void drawData(Canvas canvas, RectF content)
    {
        PieDataSet set = mData.getDataSet();
        float shift = dp(set.getSelectionShift());
        float radius = Math.min(content.width(), content.height()) / 2f - shift;
        if (radius <= 0)
            return;
        float cx = content.centerX(), cy = content.centerY();
        float hole = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        boolean ring = hole > 0 && !drawSlicesUnderHole;

        float sum = 0;
        for (int i = 0; i < set.getEntryCount(); i++)
            sum += Math.abs(set.getEntryForIndex(i).getY());
        Highlight h = highlightFor(0);
        int highlighted = h != null ? (int) h.getX() : -1;

        int n = set.getEntryCount();
        float[] labelX = new float[n], labelY = new float[n];
        float angle = 270f;
        for (int i = 0; i < n; i++)
        {
            float sweep = sum > 0 ? 360f * Math.abs(set.getEntryForIndex(i).getY()) / sum * mPhaseX : 0f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float off = i == highlighted ? shift : 0f;
            float sx = cx + (float) Math.cos(mid) * off, sy = cy + (float) Math.sin(mid) * off;
            float labelRadius = hole > 0 ? (hole + radius) / 2f : radius * 0.65f;
            labelX[i] = sx + (float) Math.cos(mid) * labelRadius;
            labelY[i] = sy + (float) Math.sin(mid) * labelRadius;
            if (sweep > 0)
            {
                slicePaint.setColor(set.getColor(i));
                if (ring)
                {
                    float r = (hole + radius) / 2f;
                    slicePaint.setStyle(Paint.Style.STROKE);
                    slicePaint.setStrokeWidth(radius - hole);
                    oval.set(sx - r, sy - r, sx + r, sy + r);
                    canvas.drawArc(oval, angle, sweep, false, slicePaint);
                }
                else
                {
                    slicePaint.setStyle(Paint.Style.FILL);
                    oval.set(sx - radius, sy - radius, sx + radius, sy + radius);
                    canvas.drawArc(oval, angle, sweep, true, slicePaint);
                }
            }
            angle += sweep;
        }

        if (drawHole)
        {
            slicePaint.setStyle(Paint.Style.FILL);
            if (transparentCircleRadiusPercent > holeRadiusPercent)
            {
                slicePaint.setColor(holeColor);
                slicePaint.setAlpha(100);
                canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, slicePaint);
            }
            slicePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, hole, slicePaint);
        }

        for (int i = 0; i < n; i++)
        {
            PieEntry e = set.getEntryForIndex(i);
            drawValue(canvas, set, 0, e, labelX[i], labelY[i]);
            if (drawEntryLabels && e.getLabel() != null && !e.getLabel().isEmpty())
                canvas.drawText(e.getLabel(), labelX[i], labelY[i] + mValuePaint.getTextSize() * 1.2f, mValuePaint);
        }

        if (drawCenterText && centerText != null && centerText.length() > 0)
        {
            // Calling toString() drops any spans in the centre text, so styled text is drawn in
            // one plain style; MPAndroidChart lays the CharSequence out with a StaticLayout and
            // keeps its spans.
            String[] lines = centerText.toString().split("\n");
            float lineHeight = centerTextPaint.getFontSpacing();
            float y = cy - lineHeight * (lines.length - 1) / 2f
                      - (centerTextPaint.ascent() + centerTextPaint.descent()) / 2f;
            for (String line : lines)
            {
                canvas.drawText(line, cx, y, centerTextPaint);
                y += lineHeight;
            }
        }
    }
}

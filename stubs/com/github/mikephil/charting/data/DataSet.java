// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries with the colours and value-label style used to draw them. */
public abstract class DataSet<E extends Entry>
{
    private final List<E> values;
    private final String label;
    private int[] colors = { Color.rgb(140, 234, 255) };
    private int valueTextColor = Color.BLACK;
    private float valueTextSizeDp = 17f;
    private IValueFormatter valueFormatter = (value, entry, dataSetIndex, vph) -> String.valueOf(value);

    public DataSet(List<E> values, String label)
    {
        this.values = values != null ? values : new ArrayList<>();
        this.label = label;
    }

    public String getLabel() { return label; }

    public int getEntryCount() { return values.size(); }

    public E getEntryForIndex(int index) { return values.get(index); }

    /** Colours are used in order, one per entry, repeating when there are more entries than colours. */
    public void setColors(int... colors)
    {
        if (colors != null && colors.length > 0)
            this.colors = colors.clone();
    }

    public int getColor(int index) { return colors[index % colors.length]; }

    public void setValueTextColor(int color) { valueTextColor = color; }

    public int getValueTextColor() { return valueTextColor; }

    /** The size is in dp. */
    public void setValueTextSize(float sizeDp) { valueTextSizeDp = sizeDp; }

    public float getValueTextSize() { return valueTextSizeDp; }

    public void setValueFormatter(IValueFormatter formatter)
    {
        if (formatter != null)
            valueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() { return valueFormatter; }
}

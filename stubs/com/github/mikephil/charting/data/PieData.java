// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.Collections;

/** Pie data: a single data set whose entries are addressed by index. */
public class PieData extends ChartData<PieDataSet>
{
    public PieData(PieDataSet dataSet)
    {
        super(Collections.singletonList(dataSet));
    }

    public PieDataSet getDataSet() { return getDataSetByIndex(0); }

    /** Sum of all entry values. */
    public float getYValueSum()
    {
        float sum = 0;
        PieDataSet set = getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++)
            sum += set.getEntryForIndex(i).getY();
        return sum;
    }

    /** For pie data the highlight's x is the entry index. */
    @Override
    public Entry getEntryForHighlight(Highlight h)
    {
        if (h == null || h.getDataSetIndex() != 0)
            return null;
        int i = (int) h.getX();
        return i >= 0 && i < getDataSet().getEntryCount() ? getDataSet().getEntryForIndex(i) : null;
    }
}

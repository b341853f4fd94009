// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/** The data sets shown by one chart. */
public abstract class ChartData<D extends DataSet<? extends Entry>>
{
    private final List<D> dataSets;

    protected ChartData(List<D> dataSets)
    {
        this.dataSets = dataSets;
    }

    public List<D> getDataSets() { return dataSets; }

    public int getDataSetCount() { return dataSets.size(); }

    public D getDataSetByIndex(int index) { return dataSets.get(index); }

    public int getEntryCount()
    {
        int n = 0;
        for (D set : dataSets)
            n += set.getEntryCount();
        return n;
    }

    /** The first entry of the highlighted data set whose x equals the highlight's x, or null. */
    public Entry getEntryForHighlight(Highlight h)
    {
        if (h == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= dataSets.size())
            return null;
        D set = dataSets.get(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++)
            if (set.getEntryForIndex(i).getX() == h.getX())
                return set.getEntryForIndex(i);
        return null;
    }
}

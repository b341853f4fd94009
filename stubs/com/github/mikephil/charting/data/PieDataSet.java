// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry>
{
    private float selectionShiftDp = 18f;

    public PieDataSet(List<PieEntry> values, String label)
    {
        super(values, label);
    }

    /** How far (in dp) a highlighted slice is moved out of the pie. */
    public void setSelectionShift(float shiftDp) { selectionShiftDp = shiftDp; }

    public float getSelectionShift() { return selectionShiftDp; }
}

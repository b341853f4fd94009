// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class BarData extends ChartData<BarDataSet>
{
    public BarData(BarDataSet... dataSets)
    {
        super(Arrays.asList(dataSets));
    }
}

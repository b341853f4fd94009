// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.data;

/** A pie slice: its value is the entry's y; x is unused (pie entries are addressed by index). */
public class PieEntry extends Entry
{
    private final String label;

    public PieEntry(float value, String label, Object data)
    {
        super(0f, value, data);
        this.label = label;
    }

    public String getLabel() { return label; }
}

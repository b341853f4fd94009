// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.components;

/** Chart legend. This stand-in never draws a legend; only the enabled flag is kept. */
public class Legend extends ComponentBase
{
}

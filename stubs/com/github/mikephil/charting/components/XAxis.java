// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.components;

/** Bar chart x axis. This stand-in draws no axis lines or labels; the settings are only kept. */
public class XAxis extends ComponentBase
{
}

// Stand-in for MPAndroidChart 3.0.x (not served here): only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * A y axis (the bar chart has one on each side).
 */
public class YAxis extends AxisBase {
}

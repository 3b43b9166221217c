// Stand-in for MPAndroidChart 3.0.x (not served here): only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The chart legend: while enabled, the chart draws a row of colour squares with their labels
 * under the data.
 */
public class Legend extends ComponentBase {
}

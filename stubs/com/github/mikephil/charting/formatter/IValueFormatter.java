// Stand-in for MPAndroidChart 3.0.x (not served here): only the members this app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/**
 * Turns an entry's value into the text drawn on the chart.
 */
public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry);
}

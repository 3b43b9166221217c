// Stand-in for MPAndroidChart 3.0.x (not served here): only the members this app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings shared by the x and y axes, and the choice of label positions: about labelCount
 * positions at a round step (1, 2 or 5 times a power of ten), never below 1 while granularity is on.
 */
public abstract class AxisBase extends ComponentBase {

    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private int labelCount = 6;
    private boolean granularityEnabled = false;
    private IAxisValueFormatter valueFormatter;
    private float axisMinimum = Float.NaN;

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** Fixes the lowest value of the axis; without it the chart picks one from the data. */
    public void setAxisMinValue(float min) {
        axisMinimum = min;
    }

    public boolean hasAxisMinimum() {
        return !Float.isNaN(axisMinimum);
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** Label positions from min to max. */
    public List<Float> getLabelPositions(float min, float max) {
        List<Float> positions = new ArrayList<>();
        double range = max - min;
        if (range <= 0 || labelCount < 1) {
            positions.add(min);
            return positions;
        }
        double raw = range / labelCount;
        if (granularityEnabled && raw < 1) {
            raw = 1;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        double step = (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * magnitude;
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-6; v += step) {
            positions.add((float) v);
        }
        return positions;
    }

    /** The label text of a position: the formatter's text, or the number itself. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return new DecimalFormat("0.##").format(value);
    }
}

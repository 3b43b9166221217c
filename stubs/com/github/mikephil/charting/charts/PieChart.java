// Stand-in for MPAndroidChart 3.0.x (not served here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Draws one slice per entry, clockwise from the top, each sized by its share of the total and
 * filled with the set's colours in turn, with the value (and label, if any) on the slice. An
 * optional hole in the middle takes holeRadius percent of the radius. A highlighted slice is
 * pushed outwards.
 */
public class PieChart extends Chart<PieData> {

    private static final float START_ANGLE = 270f;

    private float holeRadius = 50f;
    private boolean drawHoleEnabled = true;
    // Geometry of the last drawing, used to find the slice under a tap.
    private float centreX;
    private float centreY;
    private float radius;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        // No drag handling is set up here, so the pie never turns under a finger; MPAndroidChart's
        // PieChart rotates with a drag by default.
        super(context, attrs);
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
    }

    private float holeSize() {
        return drawHoleEnabled ? radius * Math.max(0f, Math.min(100f, holeRadius)) / 100f : 0f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float shift = dp(6);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom() - getLegendHeight();
        centreX = (left + right) / 2f;
        centreY = (top + bottom) / 2f;
        radius = Math.min(right - left, bottom - top) / 2f - shift - dp(4);
        if (radius <= 0) {
            return;
        }
        float total = total(entries);
        if (total <= 0) {
            return;
        }

        RectF oval = new RectF();
        paint.setStyle(Paint.Style.FILL);
        float angle = START_ANGLE;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getValue()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float dx = i == highlightIndex ? (float) Math.cos(mid) * shift : 0f;
            float dy = i == highlightIndex ? (float) Math.sin(mid) * shift : 0f;
            oval.set(centreX - radius + dx, centreY - radius + dy, centreX + radius + dx, centreY + radius + dy);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }

        float hole = holeSize();
        // Only the plain hole is drawn, with no translucent ring around it; MPAndroidChart's
        // PieChart by default also draws a transparent circle at 55 percent of the radius.
        if (hole > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centreX, centreY, hole, paint);
        }

        // Value and label at the middle of each slice (of the ring, when there is a hole).
        float textRadius = hole > 0 ? (radius + hole) / 2f : radius * 0.6f;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(set.getValueTextSize()));
        float lineHeight = textPaint.descent() - textPaint.ascent();
        angle = START_ANGLE;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = Math.abs(e.getValue()) / total * 360f;
            if (sweep > 0) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = centreX + (float) Math.cos(mid) * textRadius;
                float y = centreY + (float) Math.sin(mid) * textRadius;
                boolean hasLabel = !TextUtils.isEmpty(e.getLabel());
                float valueY = hasLabel ? y - textPaint.descent() : y - (textPaint.ascent() + textPaint.descent()) / 2f;
                if (data.isDrawValuesEnabled()) {
                    textPaint.setColor(data.getValueTextColor());
                    canvas.drawText(data.getFormattedValue(e), x, valueY, textPaint);
                }
                if (hasLabel) {
                    textPaint.setColor(Color.WHITE);
                    canvas.drawText(e.getLabel(), x, valueY + lineHeight, textPaint);
                }
            }
            angle += sweep;
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(dp(10));
        textPaint.setColor(Color.DKGRAY);
    }

    private static float total(List<PieEntry> entries) {
        float total = 0f;
        for (PieEntry e : entries) {
            total += Math.abs(e.getValue());
        }
        return total;
    }

    @Override
    protected void getLegendEntries(List<String> labels, List<Integer> colors) {
        PieDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntries().size(); i++) {
            labels.add(set.getEntries().get(i).getLabel());
            colors.add(set.getColor(i));
        }
    }

    @Override
    protected int indexAt(float x, float y) {
        float dx = x - centreX;
        float dy = y - centreY;
        float distance = (float) Math.hypot(dx, dy);
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = total(entries);
        if (distance > radius || distance < holeSize() || total <= 0) {
            return -1;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float fromStart = ((angle - START_ANGLE) % 360f + 360f) % 360f;
        float end = 0f;
        for (int i = 0; i < entries.size(); i++) {
            end += Math.abs(entries.get(i).getValue()) / total * 360f;
            if (fromStart < end) {
                return i;
            }
        }
        return -1;
    }
}

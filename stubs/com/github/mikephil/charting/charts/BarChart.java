// Stand-in for MPAndroidChart 3.0.x (not served here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Draws each entry as a bar centred on its x value, heights scaled from the axis minimum (0 unless
 * set or a value is negative) to the largest value, with the axes, labels, grid lines and values.
 * At most visibleXRangeMaximum x units show at once; dragging scrolls the rest into view and
 * pinching zooms in, when those are enabled.
 */
public class BarChart extends Chart<BarData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawValueAboveBar = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean fitBars = false;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    /** Zoom factor, 1 shows the whole visible range. */
    private float zoom = 1f;
    /** Lowest x value in view; NaN until the first drawing. */
    private float viewStart = Float.NaN;
    // Geometry of the last drawing, used by the touch handling.
    private final RectF content = new RectF();
    private float visibleRange = 1f;
    private float fullRange = 1f;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(dp(1));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scaleEnabled) {
                    return false;
                }
                float centre = viewStart + visibleRange / 2f;
                // Pinching changes only the x range here, and the y scale stays fixed;
                // MPAndroidChart can also scale the y axis while scaling is enabled.
                zoom = Math.max(1f, Math.min(Math.max(1f, fullRange), zoom * detector.getScaleFactor()));
                viewStart = centre - fullRange / zoom / 2f;
                invalidate();
                return true;
            }
        });
    }

    @Override
    public void setData(BarData data) {
        super.setData(data);
        zoom = 1f;
        viewStart = Float.NaN;
    }

    public BarData getBarData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Values go above the bars when true, inside their tops when false. */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** When true the x range grows by half a bar on each side so the outer bars show whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    /** The widest x range shown at once; the rest is reached by dragging. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Only one data set is drawn, since this stub's BarData holds a single set;
        // MPAndroidChart's BarData may hold several and draws each of them.
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getEntries();
        float half = data.getBarWidth() / 2f;

        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        float yDataMin = Float.MAX_VALUE;
        float yDataMax = -Float.MAX_VALUE;
        for (BarEntry e : entries) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yDataMin = Math.min(yDataMin, e.getY());
            yDataMax = Math.max(yDataMax, e.getY());
        }
        if (fitBars || xMax - xMin <= 0) {
            xMin -= half;
            xMax += half;
        }
        float yMin = axisLeft.hasAxisMinimum() ? axisLeft.getAxisMinimum() : Math.min(0f, yDataMin);
        // The top of the axis is the largest value itself, or 0 when all values are negative;
        // MPAndroidChart's YAxis by default leaves 10 percent of the range free above the data.
        float yMax = Math.max(yDataMax, 0f);
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }

        fullRange = Math.min(xMax - xMin, visibleXRangeMaximum);
        visibleRange = fullRange / zoom;
        if (Float.isNaN(viewStart)) {
            viewStart = xMin;
        }
        viewStart = Math.max(xMin, Math.min(xMax - visibleRange, viewStart));
        float viewEnd = viewStart + visibleRange;

        // Space for the axis labels around the data area.
        float pad = dp(8);
        float textHeight = textPaint.descent() - textPaint.ascent();
        List<Float> yPositions = axisLeft.getLabelPositions(yMin, yMax);
        float leftSpace = axisWidth(axisLeft, yPositions);
        float rightSpace = axisWidth(axisRight, yPositions);
        List<Float> xPositions = xAxis.getLabelPositions(viewStart, viewEnd);
        float xLabelSpace = 0f;
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            float widest = 0f;
            for (float v : xPositions) {
                widest = Math.max(widest, textPaint.measureText(xAxis.getFormattedLabel(v)));
            }
            double angle = Math.toRadians(xAxis.getLabelRotationAngle());
            xLabelSpace = (float) (Math.abs(Math.sin(angle)) * widest + Math.abs(Math.cos(angle)) * textHeight) + dp(4);
        }
        boolean xAtBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        content.set(getPaddingLeft() + pad + leftSpace,
                getPaddingTop() + pad + textHeight + (xAtBottom ? 0f : xLabelSpace),
                getWidth() - getPaddingRight() - pad - rightSpace,
                getHeight() - getPaddingBottom() - pad - getLegendHeight() - (xAtBottom ? xLabelSpace : 0f));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        drawYAxis(canvas, axisLeft, yPositions, yMin, yMax, true);
        drawYAxis(canvas, axisRight, yPositions, yMin, yMax, false);
        drawXAxis(canvas, xPositions, xAtBottom, textHeight);

        // Bars and their values, clipped to the data area (plus the room kept above it).
        canvas.save();
        canvas.clipRect(content.left, content.top - textHeight, content.right, content.bottom);
        textPaint.setColor(data.getValueTextColor());
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        float base = toPixelY(Math.max(0f, yMin), yMin, yMax);
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            if (e.getX() + half < viewStart || e.getX() - half > viewEnd) {
                continue;
            }
            float left = toPixelX(e.getX() - half);
            float right = toPixelX(e.getX() + half);
            float top = toPixelY(e.getY(), yMin, yMax);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint);
            if (i == highlightIndex) {
                paint.setColor(Color.argb(90, 0, 0, 0));
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint);
            }
            if (data.isDrawValuesEnabled()) {
                float y = drawValueAboveBar ? top - dp(3) : top - textPaint.ascent() + dp(2);
                canvas.drawText(data.getFormattedValue(e), (left + right) / 2f, y, textPaint);
            }
        }
        canvas.restore();
        textPaint.setTextSize(dp(10));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.DKGRAY);
    }

    private float axisWidth(YAxis axis, List<Float> positions) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        float widest = 0f;
        for (float v : positions) {
            widest = Math.max(widest, textPaint.measureText(axis.getFormattedLabel(v)));
        }
        return widest + dp(4);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, List<Float> positions, float yMin, float yMax, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float x = left ? content.left : content.right;
        linePaint.setColor(Color.GRAY);
        canvas.drawLine(x, content.top, x, content.bottom, linePaint);
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v : positions) {
            float y = toPixelY(v, yMin, yMax);
            if (axis.isDrawGridLinesEnabled()) {
                linePaint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, linePaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                float tx = left ? x - dp(4) : x + dp(4);
                canvas.drawText(axis.getFormattedLabel(v), tx, y - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas, List<Float> positions, boolean atBottom, float textHeight) {
        if (!xAxis.isEnabled()) {
            return;
        }
        float y = atBottom ? content.bottom : content.top;
        linePaint.setColor(Color.GRAY);
        canvas.drawLine(content.left, y, content.right, y, linePaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (float v : positions) {
            float x = toPixelX(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                linePaint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, linePaint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                String label = xAxis.getFormattedLabel(v);
                float angle = xAxis.getLabelRotationAngle();
                double rad = Math.toRadians(angle);
                // Centre of the (possibly rotated) label, just outside the axis line.
                float half = (float) (Math.abs(Math.sin(rad)) * textPaint.measureText(label)
                        + Math.abs(Math.cos(rad)) * textHeight) / 2f;
                float cy = atBottom ? y + dp(4) + half : y - dp(4) - half;
                canvas.save();
                canvas.rotate(angle, x, cy);
                canvas.drawText(label, x, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
                canvas.restore();
            }
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    private float toPixelX(float x) {
        return content.left + (x - viewStart) / visibleRange * content.width();
    }

    private float toPixelY(float y, float yMin, float yMax) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    protected void getLegendEntries(List<String> labels, List<Integer> colors) {
        labels.add(data.getDataSet().getLabel());
        colors.add(data.getDataSet().getColor(0));
    }

    @Override
    protected int indexAt(float x, float y) {
        if (!content.contains(x, y)) {
            return -1;
        }
        float value = viewStart + (x - content.left) / content.width() * visibleRange;
        float half = data.getBarWidth() / 2f;
        List<BarEntry> entries = data.getDataSet().getEntries();
        for (int i = 0; i < entries.size(); i++) {
            if (Math.abs(entries.get(i).getX() - value) <= half) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onChartTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
    }

    @Override
    protected boolean onDrag(float distanceX) {
        if (!dragEnabled || scaleDetector.isInProgress() || content.width() <= 0) {
            return false;
        }
        // The view moves only along x and stops as soon as the finger lifts; MPAndroidChart lets
        // the chart glide on after a fling, since its drag deceleration is on by default.
        viewStart += distanceX / content.width() * visibleRange;
        invalidate();
        return true;
    }
}

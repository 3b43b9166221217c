// Stand-in for MPAndroidChart 3.0.x (not served here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the charts: keeps the data, draws the "no data" text when there is none, the legend
 * when enabled, and highlights the entry under a tap when touch and highlighting are on.
 * Subclasses draw the data.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean touchEnabled = true;
    /** Index of the highlighted entry, -1 for none. */
    protected int highlightIndex = -1;
    private final GestureDetector gestures;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        noDataPaint.setColor(Color.rgb(200, 130, 30));
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextSize(dp(12));
        textPaint.setTextSize(dp(10));
        textPaint.setColor(Color.DKGRAY);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (data != null && data.isHighlightEnabled()) {
                    int index = indexAt(e.getX(), e.getY());
                    highlightIndex = index == highlightIndex ? -1 : index;
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return onDrag(distanceX);
            }
        });
    }

    public void setData(T data) {
        this.data = data;
        highlightIndex = -1;
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataPaint.setColor(color);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getEntryCount() == 0) {
            return super.onTouchEvent(event);
        }
        onChartTouch(event);
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            if (!TextUtils.isEmpty(noDataText)) {
                canvas.drawText(noDataText, getWidth() / 2f,
                        getHeight() / 2f - (noDataPaint.ascent() + noDataPaint.descent()) / 2f, noDataPaint);
            }
            return;
        }
        drawData(canvas);
        if (legend.isEnabled()) {
            drawLegend(canvas);
        }
    }

    /** Height kept free under the data for the legend. */
    protected float getLegendHeight() {
        return legend.isEnabled() ? textPaint.getTextSize() + dp(8) : 0f;
    }

    private void drawLegend(Canvas canvas) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        getLegendEntries(labels, colors);
        float size = textPaint.getTextSize();
        float x = getPaddingLeft() + dp(8);
        float bottom = getHeight() - getPaddingBottom() - dp(4);
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            float width = size + dp(4) + textPaint.measureText(label) + dp(10);
            if (x + width > getWidth() - getPaddingRight()) {
                break;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.get(i));
            canvas.drawRect(x, bottom - size, x + size, bottom, paint);
            canvas.drawText(label, x + size + dp(4), bottom - textPaint.descent(), textPaint);
            x += width;
        }
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Draws the data; called only when there is at least one entry. */
    protected abstract void drawData(Canvas canvas);

    /** Labels and colours the legend shows. */
    protected abstract void getLegendEntries(List<String> labels, List<Integer> colors);

    /** Index of the entry drawn at (x, y), or -1. */
    protected abstract int indexAt(float x, float y);

    /** Every touch event while touch is enabled. */
    protected void onChartTouch(MotionEvent event) {
    }

    /** A horizontal drag by distanceX pixels; returns whether the chart moved. */
    protected boolean onDrag(float distanceX) {
        return false;
    }
}

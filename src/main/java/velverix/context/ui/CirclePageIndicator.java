/*
 * Draws page dots for a ViewPager and registers itself as that pager's page-change listener, so
 * each selection updates currentPage and redraws. onMeasure sizes the view from the page count and
 * radius, and onDraw lays the circles out inside it. The page count is read from the pager's
 * adapter on every measure and draw; with no pager or no adapter it is 0, and nothing is drawn.
 * Every pager callback is forwarded to the custom listener, after the indicator's own update where
 * it has one.
 */
package velverix.context.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of circles under the survey pager, one per page; the current page's circle is filled, the
 * others are outlined. Page changes are passed on to the listener set with setOnCustomListener.
 */
public class CirclePageIndicator extends View implements PageChangeHandler {

    private ViewPager viewPager = null;
    private ViewPager.OnPageChangeListener customListener = null;
    private int currentPage = 0;
    private final float radius;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The radius is 4 dp and the stroke is 1 dp. At density 2 that gives an 8 px radius and a
        // 2 px outline.
        radius = 4 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFF3F51B5);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0xFF9E9E9E);
    }

    public void setViewPager(ViewPager pager) {
        // Returning early for the same pager keeps the listener from being added to it twice.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            // Detaching from the old pager stops its page changes from moving this indicator.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            // Takes over the pager's current page, so the right dot is filled before any page
            // change arrives.
            currentPage = viewPager.getCurrentItem();
        }
        // The measured width depends on the page count, so the view has to be measured again for
        // the new pager.
        requestLayout();
        invalidate();
    }

    public void setOnCustomListener(ViewPager.OnPageChangeListener listener) {
        customListener = listener;
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (customListener != null) {
            customListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (customListener != null) {
            customListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (customListener != null) {
            customListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Example: 3 pages, radius 8, stroke 2 and no padding give a width of 3*16 + 2*8 + 4 = 68
        // px and a height of 16 + 4 = 20 px.
        int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * radius + 2 * strokePaint.getStrokeWidth());
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius
                + 2 * strokePaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Circles are 2 * radius wide with one radius between them, centred in the view.
        float step = 3 * radius;
        float rowWidth = count * 2 * radius + (count - 1) * radius;
        // Centres the row in the padded area. When the view is narrower than the row, the offset
        // goes negative and the row spills out equally on both sides.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Example: with radius 8 and left 0, the centres fall at 8, 32 and 56.
            float cx = left + radius + i * step;
            if (i == currentPage) {
                // The fill is drawn before the outline, so the grey ring stays visible on top of
                // the current dot; if currentPage is outside 0..count-1, no dot is filled.
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
    }
}

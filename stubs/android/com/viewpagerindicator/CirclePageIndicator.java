// Stand-in for ViewPagerIndicator's CirclePageIndicator, not the real library: a small view that
// draws one dot per pager page, the current one filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** Row of circles under a ViewPager, centred horizontally. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final int padding;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        padding = Math.round(6 * density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0xFFDDDDDD);
    }

    /** Listens to the pager's page changes and shows its current page. */
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // Unlike ViewPagerIndicator, which throws IllegalStateException when the pager has no
        // adapter, this stub accepts such a pager; pageCount then gives 0 and nothing is drawn.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    /**
     * Empty here, so the filled dot jumps only when onPageSelected fires; the library's indicator
     * follows the scroll offset and slides the dot during a swipe unless snapping is set.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private int pageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float step = 3 * radius;
        float rowWidth = (count - 1) * step;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float innerWidth = getWidth() - left - getPaddingRight();
        float innerHeight = getHeight() - top - getPaddingBottom();
        float x = left + innerWidth / 2f - rowWidth / 2f;
        float y = top + innerHeight / 2f;
        for (int i = 0; i < count; i++) {
            float cx = x + i * step;
            if (i == currentPage) {
                canvas.drawCircle(cx, y, radius, fillPaint);
            } else {
                canvas.drawCircle(cx, y, radius - strokePaint.getStrokeWidth() / 2f, strokePaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        int diameter = (int) Math.ceil(2 * radius);
        int wantedWidth = getPaddingLeft() + getPaddingRight() + 2 * padding
                + (count == 0 ? 0 : (int) Math.ceil((count - 1) * 3 * radius) + diameter);
        int wantedHeight = getPaddingTop() + getPaddingBottom() + 2 * padding + diameter;
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }
}

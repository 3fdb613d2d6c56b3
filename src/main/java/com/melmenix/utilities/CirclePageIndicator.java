/*
 * Draws one dot per page of a ViewPager's adapter in a centred row, with the current page's dot
 * filled. setViewPager stores the pager and redraws on each page selection. The colour and radius
 * setters update the Paints or the size, then redraw.
 */
package com.melmenix.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Radius in pixels, used as it is. Both Paints start black until a colour is set.
     */
    private float radius = 6;

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // The height depends on the radius, so a new measure pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one dot plus the padding and 2 extra pixels; radius 6 with no padding
        // gives 14. The width is taken from the parent's measure spec.
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 2;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or no adapter, nothing is drawn.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float spacing = radius * 4;
        // Dot centres are 4 × radius apart around the middle. Width 200, 3 pages and radius 6 give
        // spacing 24 and centres at 76, 100 and 124.
        float startX = (getWidth() - (count - 1) * spacing) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius, i == viewPager.getCurrentItem() ? fillPaint : pagePaint);
        }
    }
}

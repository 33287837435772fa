// Stand-in for the unserved CircleIndicator library (pers.medusa.circleindicator): only the
// members this app calls.
package pers.medusa.circleindicator.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** Draws one dot per page of the ViewPager it is given; the current page's dot is filled in. */
public class CircleIndicator extends View {

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    private ViewPager viewPager;
    private PagerAdapter observedAdapter;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius, gap and both colours are fixed here and no custom layout attribute is read,
        // unlike the library's indicator, which takes them from its XML attributes.
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3.5f * density;
        gap = 6 * density;
        selectedPaint.setColor(0xFF555555);
        normalPaint.setColor(0x55555555);
    }

    /** Follows the given pager; a pager given earlier (e.g. by a recycled row) is let go. */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(adapterObserver);
            observedAdapter = null;
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
            observedAdapter = viewPager.getAdapter();
            if (observedAdapter != null) {
                observedAdapter.registerDataSetObserver(adapterObserver);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }
        int current = viewPager.getCurrentItem();
        float total = count * 2 * radius + (count - 1) * gap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + radius + i * (2 * radius + gap);
            canvas.drawCircle(cx, centerY, radius, i == current ? selectedPaint : normalPaint);
        }
    }
}

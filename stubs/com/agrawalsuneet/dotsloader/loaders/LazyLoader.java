// Stand-in for the unserved dotsloader library (com.agrawalsuneet.dotsloader): only the members
// this app calls.
package com.agrawalsuneet.dotsloader.loaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** A loading view: three dots that rise and fall one after another while it is shown. */
public class LazyLoader extends View {

    private static final int DOTS = 3;
    private static final long PERIOD_MS = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    public LazyLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub ignores attrs: the radius, gap and grey colour are fixed, whereas the
        // library's LazyLoader reads its dot radius, distance and colours from the layout.
        float density = context.getResources().getDisplayMetrics().density;
        radius = 5 * density;
        gap = 6 * density;
        paint.setColor(0xFF757575);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(DOTS * 2 * radius + (DOTS - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(4 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float time = (SystemClock.uptimeMillis() % PERIOD_MS) / (float) PERIOD_MS;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (DOTS * 2 * radius + (DOTS - 1) * gap)) / 2;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < DOTS; i++) {
            float phase = (float) (2 * Math.PI * (time - i / (float) DOTS));
            float cx = left + radius + i * (2 * radius + gap);
            canvas.drawCircle(cx, centerY - radius * (float) Math.sin(phase), radius, paint);
        }
        // onDraw only runs while the view is shown, so the dots stop moving once it is hidden.
        postInvalidateOnAnimation();
    }
}

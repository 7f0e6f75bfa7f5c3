/*
 * Draws a bar split into pageCount equal slots, with translucent rectangles marking the selected
 * slot. setPage animates a fractional position toward the new page, and it fades selectedAlpha in
 * or out depending on whether the page is in range. Both animators write fields that onDraw reads,
 * and each update calls invalidate. A page outside 0..pageCount-1 means no selection, so the
 * highlight fades to zero.
 */
package com.xyz.fullscreenbrowser;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicator extends View {
    private Paint paint = new Paint();
    /**
     * Animated, possibly fractional slot index of the moving highlight. Its initial value of -1
     * places the rectangle just off the left edge.
     */
    private float position = -1;
    private int pageCount = 3;
    ValueAnimator positionAnimator;
    private int currentPage;
    /**
     * Starts at 0, so nothing is visible until setPage picks an in-range page.
     */
    private float selectedAlpha  = 0;
    ValueAnimator alphaAnimator;

    public PageIndicator(Context context) {
        super(context);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void drawIndicator(Canvas canvas, float index, float alpha) {
        int w = getWidth();
        int h = getHeight();
        // Maps a slot index to pixels, e.g. width 300 with 3 pages and index 1.5 spans 150 to 250.
        float left = w * index / pageCount;
        float right = w * (index + 1) / pageCount;
        paint.setColor(0x88ffffff);
        // Called after setColor, setAlpha replaces the color's own alpha with the fraction scaled
        // to 0..255.
        paint.setAlpha((int)(255 * alpha));
        canvas.drawRect(left, 0, right, h, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        DrawHelper.drawOverlay(this, canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws both the animated position and the target page at 30% of selectedAlpha; once the
        // animation ends, the two rectangles coincide.
        drawIndicator(canvas, position, selectedAlpha * 0.3f);
        drawIndicator(canvas, currentPage, selectedAlpha * 0.3f);
    }

    public void setPage(int page) {
        // Cancels a running move first, so two animators never write position at the same time.
        if (positionAnimator != null) {
            positionAnimator.cancel();
            positionAnimator = null;
        }

        // Checks the page from the previous call: when it was out of range, position jumps
        // straight to the new value instead of sliding.
        if (currentPage < 0 || currentPage >= pageCount) {
            position = page;
        } else if (page >= 0 && page < pageCount) {
            // Longer moves take longer: 150 ms plus 25 ms per slot travelled, e.g. moving from
            // slot 0 to slot 2 takes 200 ms.
            int duration = (int)(150 + Math.abs(position - page) * 25);
            positionAnimator = ValueAnimator.ofFloat(position, page);
            positionAnimator.setDuration(duration);
            positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    position = (float)animation.getAnimatedValue();
                    invalidate();
                }
            });
            positionAnimator.start();
        }

        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }

        // The target is 1 for an in-range page and 0 otherwise; an animator is created only when
        // this differs from the current alpha.
        float targetAlpha = (page >= 0 && page < pageCount) ? 1.0f : 0.0f;
        if (targetAlpha != selectedAlpha) {
            alphaAnimator = ValueAnimator.ofFloat(selectedAlpha, targetAlpha);
            alphaAnimator.setDuration(150);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    selectedAlpha = (float)animation.getAnimatedValue();
                    invalidate();
                }
            });
            alphaAnimator.start();
        }

        // Stored only after both branches above, because they read the previous value.
        currentPage = page;

        invalidate();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }
}

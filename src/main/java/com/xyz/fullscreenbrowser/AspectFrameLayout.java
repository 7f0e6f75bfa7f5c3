/*
 * A FrameLayout that forces a 4:3 shape by taking its height from the width it is offered. After
 * normal drawing it calls DrawHelper.drawOverlay.
 */
package com.xyz.fullscreenbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectFrameLayout extends FrameLayout {

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectFrameLayout(Context context,
                             AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override public void draw(Canvas c) {
        super.draw(c);

        // Called after super.draw, so whatever DrawHelper paints lands on top of the children.
        DrawHelper.drawOverlay(this, c);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer math truncates. Width 1080 gives 810, and width 1001 gives 750 (3003/4). The
        // parent's height spec is ignored entirely, and a spec whose size is 0 makes both sides 0.
        int height = width * 3 / 4;
        widthMeasureSpec =
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec =
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // Both sizes go in as EXACTLY, so FrameLayout takes this box and measures its children
        // against it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}

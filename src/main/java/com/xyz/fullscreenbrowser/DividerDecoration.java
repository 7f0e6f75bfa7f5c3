/*
 * Draws a horizontal line under each attached RecyclerView child except the last, spanning the
 * list's full width. The color is set once in the constructor.
 */
package com.xyz.fullscreenbrowser;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    Paint paint = new Paint();
    public DividerDecoration() {
        paint.setColor(0x33ffffff);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The stroke width is recomputed on every draw from the display density, e.g. 1dp becomes
        // 3 pixels at density 3.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, parent.getResources().getDisplayMetrics()));
        // Stops one child short, so no line is drawn below the last attached child.
        for (int z = 0; z < parent.getChildCount() - 1; z++){
            View view = parent.getChildAt(z);
            int y = view.getBottom();

            c.drawLine(0, y,  parent.getWidth(), y, paint);
        }
    }
}

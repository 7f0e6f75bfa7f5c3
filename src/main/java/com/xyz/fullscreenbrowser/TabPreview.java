/*
 * Draws a scaled snapshot of a WebViewContainer by rendering the tab into an off-screen bitmap and
 * copying that bitmap to the view. The bitmap is re-rendered on draws where dirty is set.
 * scheduleRedraw, a size change, or a draw while both this view and the tab are shown each set it.
 * setTab clears the old tab's reference to this preview and hands the new tab one.
 */
package com.xyz.fullscreenbrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Shows last frame of specified tab. */
public class TabPreview extends View {
    Paint paint = new Paint();
    WebViewContainer tab;
    Bitmap bitmap;
    /**
     * When true, the next onDraw re-renders the bitmap from the tab.
     */
    boolean dirty = false;
    public TabPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scheduleRedraw() {
        dirty = true;
        // Queues two invalidations, one after 100 ms and one after a second, so the snapshot is
        // rendered twice.
        postInvalidateDelayed(100);
        postInvalidateDelayed(1000);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        DrawHelper.drawOverlay(this, canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (tab == null) {
            return;
        }

        int w = getWidth();
        int h = getHeight();

        // Allocates on the first draw and whenever the view size changes; the old bitmap is
        // recycled to release its memory.
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            if (bitmap != null) {
                bitmap.recycle();
            }

            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            dirty = true;
        }

        if (dirty) {
            // The larger ratio makes the tab fill the preview, and overflow is clipped by the
            // bitmap, e.g. a 200x300 preview of a 1000x1000 tab uses max(0.2, 0.3) = 0.3.
            float sx = 1.0f * getWidth() / tab.getWidth();
            float sy = 1.0f * getHeight() / tab.getHeight();
            float scale = Math.max(sx, sy);

            Canvas bmpCanvas = new Canvas(bitmap);
            bmpCanvas.drawColor(0xff000000);
            bmpCanvas.scale(scale, scale);
            tab.draw(bmpCanvas);
        }

        canvas.drawColor(0xff000000);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // While both views are shown, this marks the snapshot dirty and invalidates again after a
        // second, so a visible preview keeps refreshing about once per second.
        if (isShown() && tab.isShown()) {
            dirty = true;
            postInvalidateDelayed(1000);
        }
    }

    public void setTab(WebViewContainer tab) {
        if (this.tab != null) {
            this.tab.setTabPreview(null);
        }
        this.tab = tab;
        if (this.tab != null) {
            this.tab.setTabPreview(this);
        }
    }
}

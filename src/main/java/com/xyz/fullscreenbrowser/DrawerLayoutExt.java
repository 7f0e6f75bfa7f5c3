/*
 * Lays out a full-size content child plus a second child, the drawer, which ViewDragHelper drags
 * horizontally from either screen edge. drawerX holds the drawer's left offset: the drag callbacks
 * update it, onLayout places the drawer by it, and a value strictly between minus and plus the
 * width counts as open. When a drag settles, the drawer sits fully off-screen on one side or at 0,
 * its visibility is set to match, and the listener hears onDrawerOpened or onDrawerClosed. Touches
 * reach the helper through onInterceptTouchEvent and onTouchEvent, and settling animates through
 * computeScroll.
 */
package com.xyz.fullscreenbrowser;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class DrawerLayoutExt extends ViewGroup {
    public DrawerLayoutExt(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupDragHelper();
    }
    private DrawerListener drawerListener;
    public interface DrawerListener {
        void onDrawerStateChanged(int state);

        void onDrawerOpened(View drawer);

        void onDrawerClosed(View drawerView);
    }
    /**
     * -9999 keeps the drawer off-screen before the first drag. In the layout editor the drawer is
     * drawn open at 0.
     */
    int drawerX = isInEditMode() ? 0 : -9999;
    /**
     * Open state is read from visibility, which onViewDragStateChanged brings in line with drawerX
     * each time a drag settles.
     */
    boolean isDrawerOpen() {
        return getDrawer().getVisibility() == View.VISIBLE;
    }
    /**
     * Places the drawer one full width wide at drawerX, so -width is off-screen left, 0 covers the
     * view and width is off-screen right.
     */
    void layoutDrawer() {
        getDrawer().layout(drawerX, 0, getWidth() + drawerX, getHeight());
    }

    /**
     * A drawer at exactly 0 slides left. invalidate starts computeScroll, which drives the slide.
     */
    public void closeDrawer() {
        // Settles off-screen toward the nearer edge, as a release past half the width does.
        dragHelper.smoothSlideViewTo(getDrawer(), drawerX > 0 ? getWidth() : -getWidth(), 0);
        invalidate();
    }
    /**
     * Advances a running settle by one frame and schedules the next frame until the helper reports
     * that it has finished.
     */
    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true))
            postInvalidateOnAnimation();
    }

    ViewDragHelper dragHelper;

    void setupDragHelper() {
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View view, int pointerId) {
                DrawHelper.logDebug("tryCaptureView");
                // Only the drawer, child 1, can be dragged.
                return indexOfChild(view) == 1;
            }

            @Override
            public void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
                DrawHelper.logDebug("onViewPositionChanged");
                // Recording the offset keeps later layout passes from snapping the drawer back to
                // its old position.
                if (indexOfChild(view) == 1) {
                    drawerX = left;
                }

                invalidate();
            }

            // Chooses where a released drawer settles: -1 is off-screen left, 0 is open and 1 is
            // off-screen right. A position past half the width picks a side, horizontal velocity
            // then overrides it, and a mostly vertical fling opens it. Example with width 1000:
            // drawerX -600 and no velocity gives -1, closing left, while the same position with
            // xvel 200 gives 0, opening.
            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int targetX = 0;
                if (drawerX < -getWidth() / 2)
                    targetX = -1;
                if (drawerX > getWidth() / 2)
                    targetX = 1;
                if (xvel > 0 && drawerX > 0)
                    targetX = 1;
                if (xvel > 0 && drawerX < 0)
                    targetX = 0;
                if (xvel < 0 && drawerX > 0)
                    targetX = 0;
                if (xvel < 0 && drawerX < 0)
                    targetX = -1;
                if (Math.abs(yvel) > Math.abs(xvel))
                    targetX = 0; // if dragging down or up
                if (targetX < 0)
                    dragHelper.settleCapturedViewAt(-getWidth(), 0);
                if (targetX > 0)
                    dragHelper.settleCapturedViewAt(getWidth(), 0);
                if (targetX == 0)
                    dragHelper.settleCapturedViewAt(0, 0);

                DrawHelper.logDebug("onViewReleased");
                invalidate();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth() * 2;
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // The drawer stays visible while dragging and settling, so the moving drawer is
                // drawn.
                if (state == ViewDragHelper.STATE_DRAGGING || state == ViewDragHelper.STATE_SETTLING) {
                    getDrawer().setVisibility(VISIBLE);
                } else if (state == ViewDragHelper.STATE_IDLE) {
                    // On every return to idle the visibility is reset and, if a listener is set,
                    // opened or closed fires, even when the state did not change.
                    if (drawerX > -getWidth() && drawerX < getWidth()) {
                        DrawHelper.logDebug("drawer visible");
                        // drawer opened
                        getDrawer().setVisibility(VISIBLE);
                        if (drawerListener != null)
                            drawerListener.onDrawerOpened(getDrawer());
                    } else {
                        DrawHelper.logDebug("drawer gone");
                        getDrawer().setVisibility(View.INVISIBLE);
                        if (drawerListener != null)
                            drawerListener.onDrawerClosed(getDrawer());
                    }
                }

                if (drawerListener != null)
                    drawerListener.onDrawerStateChanged(state);
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                // pull the drawer in from the touched edge unless it is already showing
                if (drawerX <= -getWidth() || drawerX >= getWidth() || getDrawer().getVisibility() != View.VISIBLE) {
                    // Capturing the drawer and then moving it to the touched edge makes the drag
                    // pull it in from that side.
                    dragHelper.captureChildView(getDrawer(), pointerId);

                    if (edgeFlags == ViewDragHelper.EDGE_LEFT)
                        setDrawerX(-getWidth());

                    if (edgeFlags == ViewDragHelper.EDGE_RIGHT)
                        setDrawerX(getWidth());
                    invalidate();

                }
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                DrawHelper.logDebug("clampViewPositionHorizontal " + left);
                // The horizontal position is not clamped, while the vertical one is pinned at 0,
                // so the drawer moves only sideways.
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                DrawHelper.logDebug("clampViewPositionVertical " + top);
                return 0;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return 0;
            }
        });
        // Drags from either edge start onEdgeDragStarted.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT | ViewDragHelper.EDGE_RIGHT);
    }

    View getDrawer() {
        return getChildAt(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        DrawHelper.logDebug("onInterceptTouchEvent");

        boolean result = dragHelper.shouldInterceptTouchEvent(event);
        DrawHelper.logDebug("shouldInterceptTouchEvent " + result );
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DrawHelper.logDebug("onLayout");
        for (int i = 0; i< getChildCount(); i++) {
            View view = getChildAt(i);
            // Child 1 is placed by drawerX, and every other child fills the bounds.
            if (i == 1) {
                layoutDrawer();
            } else {
                view.layout(0, 0, r - l, b - t);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i< getChildCount(); i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DrawHelper.logDebug("onTouchEvent");
        dragHelper.processTouchEvent(event);

        // Returning true keeps the rest of the gesture coming to the helper.
        return true;
    }

    public void setDrawerListener(DrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    /**
     * Moves the drawer at once, without waiting for a layout pass.
     */
    void setDrawerX(int x) {
        drawerX = x;
        layoutDrawer();
    }
}

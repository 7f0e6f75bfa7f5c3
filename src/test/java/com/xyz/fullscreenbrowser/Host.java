/*
 * Shared helpers for the Robolectric tests. launch builds, sets up and resumes BrowserActivity and
 * then runs the main looper. idle and idleFor run or advance that looper. swipe and openDrawer
 * play a finger gesture into the drawer. swipe always ends by calling settle, which calls
 * computeScroll frame by frame because Robolectric never draws and would otherwise leave the
 * drawer stuck mid-settle. loaded reads the last URL given to the current WebView's shadow.
 */
package com.xyz.fullscreenbrowser;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: drives BrowserActivity the way Robolectric's host and a finger would. */
class Host {
    static BrowserActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    static BrowserActivity launch(Intent intent) {
        // setup runs create, start, post-create, resume and visible, so views are laid out and
        // have real widths.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static String loaded(BrowserActivity activity) {
        return shadowOf(activity.getCurrentWebView()).getLastLoadedUrl();
    }

    static void idle() {
        // Runs only the tasks already due, without moving the looper clock forward.
        shadowOf(getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Moves the looper clock forward by ms, running each delayed task that comes due, such as
        // animations and timeouts.
        shadowOf(getMainLooper()).idleFor(ms, MILLISECONDS);
    }

    /** Sends a gesture through the view's x positions, holding still at the end. */
    static void swipe(View view, float y, float... xs) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            // Spacing the moves 20 ms apart gives the drag helper a real velocity to measure.
            idleFor(20);
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        // The 300 ms pause and the repeated final move bring the measured velocity close to zero,
        // so the drawer opens or closes by position rather than by fling.
        idleFor(300);
        float x = xs[xs.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The view's context must be the BrowserActivity, and its drawer must be a
        // DrawerLayoutExt.
        settle((DrawerLayoutExt) ((BrowserActivity) view.getContext()).drawer);
    }

    /** Robolectric never draws: steps the drawer's settle frame by frame. */
    static void settle(DrawerLayoutExt drawer) {
        // Each pass advances 16 ms, about one frame, and calls computeScroll. The loop stops at
        // 500 frames, eight seconds, so a settle that never ends cannot hang the test.
        for (int i = 0; i < 500 && drawer.dragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING; i++) {
            idleFor(16);
            drawer.computeScroll();
        }
        idle();
    }

    static void openDrawer(BrowserActivity activity) {
        int w = activity.drawer.getWidth();
        // Starts 2 px from the left edge and ends 20 px short of the right edge, well past half
        // the width.
        swipe(activity.drawer, 200, 2, 40, w - 20);
    }
}

/*
 * Robolectric tests for tabs and the tab grid, restarts, full-screen custom views and page load
 * feedback. grid runs the main looper so the RecyclerView is bound before a cell or holder is
 * looked up. Cells 0 to n-1 are the tabs, and the cell after them adds a tab. Reordering goes
 * through the grid's ItemTouchHelper, taken out by reflection to call onMove directly. The restart
 * test keeps its ActivityController, because after recreation get returns the new activity.
 */
package com.xyz.fullscreenbrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static com.xyz.fullscreenbrowser.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9, 10, 20 and 21: tabs, their grid, restart, full-screen views, page load feedback. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Without the idle call the adapter's layout may not have run, and the view holder lookups
     * below would return null.
     */
    static TabGrid grid(BrowserActivity activity) {
        idle();
        return activity.findViewById(R.id.tabGrid);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position not laid out, so position must
     * be on screen.
     */
    static View cell(BrowserActivity activity, int position) {
        return grid(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void addSwitchAndCloseTabsFromTheGrid() {
        BrowserActivity activity = launch();
        activity.addTab(null);
        assertEquals(2, activity.tabs.getTabCount());
        assertEquals(1, activity.tabs.getTabIndex());
        // With two tabs, cell 2 is the add cell. Clicking it makes a third tab that loads
        // about:blank.
        cell(activity, 2).performClick();
        assertEquals(3, activity.tabs.getTabCount());
        assertEquals("about:blank", loaded(activity));
        WebViewContainer first = activity.tabs.getTabAt(0);
        cell(activity, 0).performClick();
        assertSame(first, activity.tabs.getTab());
        ((TabGrid.TabHolder) grid(activity).findViewHolderForAdapterPosition(0)).closeButton.performClick();
        assertEquals(2, activity.tabs.getTabCount());
        assertFalse(activity.tabs.getAllTabs().contains(first));
        // Two closes starting from two tabs still leave one tab, and a current tab remains.
        activity.closeTab(null);
        activity.closeTab(null);
        assertEquals(1, activity.tabs.getTabCount());
        assertNotNull(activity.tabs.getTab());
    }

    @Test
    public void longPressAndDragReordersTabsButNeverPastTheAddCell() {
        BrowserActivity activity = launch();
        activity.addTab(null);
        WebViewContainer first = activity.tabs.getTabAt(0);
        TabGrid grid = grid(activity);
        long t = SystemClock.uptimeMillis();
        // Presses inside the first cell and holds past the long-press timeout to start a drag. It
        // then moves right in 60 px steps from x = 80 to x = 260, so the first tab ends at index
        // 1.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 60, 0));
        idleFor(ViewConfiguration.getLongPressTimeout() + 50);
        for (int x = 80; x <= 260; x += 60)
            grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 60, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 260, 60, 0));
        assertSame(first, activity.tabs.getTabAt(1));

        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(grid.touchHelper, "mCallback");
        idle();
        // With two tabs, position 0 holds a tab and position 2 holds the add cell. onMove refuses
        // a move in either direction between them, and the order is unchanged.
        RecyclerView.ViewHolder tab = grid.findViewHolderForAdapterPosition(0), add = grid.findViewHolderForAdapterPosition(2);
        assertFalse(callback.onMove(grid, tab, add));
        assertFalse(callback.onMove(grid, add, tab));
        assertSame(first, activity.tabs.getTabAt(1));
    }

    @Test
    public void gridHasTwoColumnsInPortraitFourInLandscape() {
        assertEquals(2, ((GridLayoutManager) grid(launch()).getLayoutManager()).getSpanCount());
        // The "+land" qualifier affects only the launch that follows, whose grid uses four
        // columns.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(4, ((GridLayoutManager) grid(launch()).getLayoutManager()).getSpanCount());
    }

    @Test
    public void previewDrawsItsTab() {
        BrowserActivity activity = launch();
        // The tab view's own background is red, so the preview's pixel at (5, 5) shows that it
        // draws the tab's content.
        activity.tabs.getTab().setBackgroundColor(Color.RED);
        TabPreview preview = ((TabGrid.TabHolder) grid(activity).findViewHolderForAdapterPosition(0)).preview;
        Bitmap bitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(5, 5));
    }

    @Test
    public void restartBringsBackEveryTabAndTheSelectedOne() {
        // Keeping the controller matters, because after doRestart recreates the activity, get
        // returns the new instance.
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        BrowserActivity activity = controller.get();
        activity.addTab(null);
        shadowOf(activity.getCurrentWebView()).pushEntryToHistory("http://first.example/");
        shadowOf(activity.getCurrentWebView()).pushEntryToHistory("http://second.example/");
        activity.addTab(null);
        // Selects the middle tab, index 1, whose history has two entries. After the restart all
        // three tabs return, with that tab selected at the second URL and a two-entry history.
        activity.tabs.setTab(activity.tabs.getTabAt(1));
        activity.doRestart(null);
        idle();
        BrowserActivity restarted = controller.get();
        assertNotSame(activity, restarted);
        assertEquals(3, restarted.tabs.getTabCount());
        assertEquals(1, restarted.tabs.getTabIndex());
        assertEquals("http://second.example/", restarted.getCurrentWebView().getUrl());
        assertEquals(2, restarted.getCurrentWebView().copyBackForwardList().getSize());
        // Restoring state a second time replaces the tabs, and the WebView it drops must be
        // destroyed.
        WebView dropped = restarted.getCurrentWebView();
        restarted.tabs.onRestoreInstanceState(restarted.tabs.onSaveInstanceState());
        assertTrue(shadowOf(dropped).wasDestroyCalled());
    }

    @Test
    public void customViewCoversThePageOnBlackAndIsReplacedOrRemoved() {
        BrowserActivity activity = launch();
        WebViewContainer tab = activity.tabs.getTab();
        WebChromeClient client = shadowOf(activity.getCurrentWebView()).getWebChromeClient();
        View video = new View(activity), second = new View(activity);
        boolean[] hidden = {false};
        // The callback flips hidden[0], so the test can tell whether the first view's hide
        // callback ran.
        client.onShowCustomView(video, () -> hidden[0] = true);
        // The custom view sits at child 1, above the page at child 0, on a black background.
        assertSame(video, tab.getChildAt(1));
        assertEquals(Color.BLACK, ((android.graphics.drawable.ColorDrawable) video.getBackground()).getColor());
        // A second custom view replaces the first and fires the first one's callback, so the child
        // count stays at 2.
        client.onShowCustomView(second, () -> { });
        assertTrue(hidden[0]);
        assertEquals(2, tab.getChildCount());
        assertSame(second, tab.getChildAt(1));
        client.onHideCustomView();
        assertEquals(1, tab.getChildCount());
    }

    @Test
    public void pageLoadUpdatesToolbarTitleAndUrl() {
        BrowserActivity activity = launch();
        // Turns on the shadow's successful page load callbacks, so the later loadUrl runs the
        // client's page start and finish handlers.
        shadowOf(activity.getCurrentWebView()).performSuccessfulPageLoadClientCallbacks();
        activity.getCurrentWebView().loadUrl("http://example.org/page");
        idle();
        assertEquals("http://example.org/page", activity.urlInput.getText().toString());
        assertEquals("http://example.org/page", activity.titleView.getText().toString());
        // The status line starts with "0%" and two spaces, and the progress bar is visible.
        assertTrue(((TextView) activity.findViewById(R.id.statusView)).getText().toString().startsWith("0%  "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    }
}

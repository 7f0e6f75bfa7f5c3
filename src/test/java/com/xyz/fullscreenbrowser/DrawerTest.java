/*
 * Robolectric tests for the drawer's edge drag and its close path. Host.swipe sends real touch
 * events to the drawer and then lets the ViewDragHelper settle. The tests then read isDrawerOpen
 * and drawerX, which is 0 when fully open and minus the width when closed. They also check the
 * intro overlay, the stored "introdone" flag and the page the drawer returns to after it closes.
 */
package com.xyz.fullscreenbrowser;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.xyz.fullscreenbrowser.Host.*;
import static org.junit.Assert.*;

/** Job 7: the drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Test
    public void dragFromLeftEdgeOpensAndHidesIntroForGood() {
        BrowserActivity activity = launch();
        openDrawer(activity);
        assertTrue(activity.drawer.isDrawerOpen());
        // Opening for the first time hides the intro and saves "introdone". A second launch reads
        // the same preferences, so its intro starts hidden.
        assertEquals(0, activity.drawer.drawerX);
        assertEquals(View.GONE, activity.introView.getVisibility());
        assertTrue(activity.getAppPreferences().getBoolean("introdone", false));
        assertEquals(View.GONE, launch().introView.getVisibility());
    }

    @Test
    public void dragFromRightEdgeOpens() {
        BrowserActivity activity = launch();
        int w = activity.drawer.getWidth();
        // A short pull of 38 px, starting 2 px from the right edge, is enough to open the drawer
        // once the drag settles.
        swipe(activity.drawer, 200, w - 2, w - 40, 20);
        assertTrue(activity.drawer.isDrawerOpen());
        assertEquals(0, activity.drawer.drawerX);
    }

    @Test
    public void releasePastHalfTheWidthSettlesClosed() {
        BrowserActivity activity = launch();
        int w = activity.drawer.getWidth();
        // The finger stops at a quarter of the width. On release the drawer settles back to
        // drawerX = -w and the intro stays visible.
        swipe(activity.drawer, 200, 2, 40, w / 4f);
        assertFalse(activity.drawer.isDrawerOpen());
        assertEquals(-w, activity.drawer.drawerX);
        assertEquals(View.VISIBLE, activity.introView.getVisibility());
    }

    @Test
    public void closeDrawerClosesAndFiresClosedCallback() {
        BrowserActivity activity = launch();
        openDrawer(activity);
        // Switches the drawer to the homepage page before closing, so that onDrawerClosed has a
        // page to step back from.
        activity.setHomepage(null);
        activity.urlInput.requestFocus();
        activity.closeDrawer();
        settle(activity.drawer);
        assertFalse(activity.drawer.isDrawerOpen());
        assertFalse(activity.urlInput.hasFocus());
        // onDrawerClosed stepped back from the homepage page to the navigation page.
        assertEquals(R.id.navigation, activity.currentPage.getId());
    }
}

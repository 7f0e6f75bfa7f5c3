/*
 * Robolectric tests for the drawer's pages, the back key and the immersive touch shield. page
 * waits 300 ms for page transitions before reading currentPage. With the drawer open, the back key
 * steps up through nested pages. With the drawer closed, it goes back in the current tab. A touch
 * on the shield hides the keyboard, clears focus and sets the decor view's system UI flags.
 */
package com.xyz.fullscreenbrowser;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.xyz.fullscreenbrowser.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 and 23: the drawer's pages, the back button, full screen. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Lets page-switch animations finish before reading which page is current.
     */
    static int page(BrowserActivity activity) {
        idleFor(300);
        return activity.currentPage.getId();
    }

    @Test
    public void showPageTogglesAndMovesTheIndicator() {
        BrowserActivity activity = launch();
        // Opening bookmarks hides the tabs page and moves the indicator's currentPage field to 1.
        activity.goBookmarks(null);
        assertEquals(R.id.page_bookmarks, page(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.page_tabs).getVisibility());
        assertEquals(1, (int) ReflectionHelpers.getField(activity.findViewById(R.id.pageIndicator), "currentPage"));
        // Calling goBookmarks again while on bookmarks toggles back to the navigation page.
        activity.goBookmarks(null);
        assertEquals(R.id.navigation, page(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.page_bookmarks).getVisibility());
        activity.goSettings(null);
        // closePage from settings returns to the navigation page.
        activity.closePage(null);
        assertEquals(R.id.navigation, page(activity));
    }

    @Test
    public void backWithDrawerOpenStepsUpThePages() {
        BrowserActivity activity = launch();
        openDrawer(activity);
        // Jumps straight to the single-bookmark editor. Each back press goes up one level: to the
        // edit list, then to the bookmarks page.
        activity.showPage(R.id.page_edit_bookmark);
        activity.onBackPressed();
        assertEquals(R.id.page_edit_bookmarks, page(activity));
        activity.onBackPressed();
        assertEquals(R.id.page_bookmarks, page(activity));
        // On the bookmarks page a further back press leaves the page unchanged and does not finish
        // the activity.
        activity.onBackPressed();
        assertEquals(R.id.page_bookmarks, page(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithDrawerClosedGoesBackInTheTab() {
        BrowserActivity activity = launch();
        // Two history entries make a back step possible, so back is spent on goBack once and the
        // activity stays open.
        shadowOf(activity.getCurrentWebView()).pushEntryToHistory("http://a.example/");
        shadowOf(activity.getCurrentWebView()).pushEntryToHistory("http://b.example/");
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.getCurrentWebView()).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void touchOnShieldHidesKeyboardAndSetsImmersiveFlags() {
        BrowserActivity activity = launch();
        View decor = activity.getWindow().getDecorView();
        // The flags are cleared first, so the value checked afterwards must come from the touch.
        decor.setSystemUiVisibility(0);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        activity.urlInput.requestFocus();
        imm.showSoftInput(activity.urlInput, 0);
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the shield is enough. No move or up event follows.
        activity.findViewById(R.id.shield).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(6150, decor.getSystemUiVisibility());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertFalse(activity.urlInput.hasFocus());
    }
}

/*
 * Robolectric tests for the bookmarks pages: the list, adding a bookmark and edit mode. titles
 * reads what the RecyclerView has laid out, and stored reads what the database holds. Comparing
 * the two shows that edits stay on screen until Save writes them. The edit-mode test follows one
 * path through a real touch drag, a delete, a canceled edit and a confirmed edit, then saves. Each
 * step relies on the order of rows left by the step before it.
 */
package com.xyz.fullscreenbrowser;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.xyz.fullscreenbrowser.AddressTest.visits;
import static com.xyz.fullscreenbrowser.Host.*;
import static org.junit.Assert.*;

/** Jobs 11 to 13: the bookmark list, adding a bookmark, edit mode. A tall screen shows every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class BookmarksTest {
    /**
     * Waits 300 ms of main-looper time for layout and item animations to finish. It then reads the
     * title view of each attached child in screen order, so only rows that are actually laid out
     * are counted.
     */
    static List<String> titles(RecyclerView list) {
        idleFor(300);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    /**
     * Reads titles in the order getBookmarks returns them from the store, bypassing whatever the
     * list currently shows.
     */
    static List<String> stored(BrowserActivity activity) {
        List<String> titles = new ArrayList<>();
        for (BookmarkDatabase.Bookmark bookmark : activity.bookmarks.getBookmarks())
            titles.add(bookmark.title);
        return titles;
    }

    @Test
    public void listShowsDefaultsNewestFirstAndATapLoadsAndCounts() {
        BrowserActivity activity = launch();
        activity.goBookmarks(null);
        // The three default bookmarks appear with Google on top, which the test name calls newest
        // first.
        assertEquals(List.of("Google", "YouTube", "Wikipedia"), titles(activity.bookmarkList));
        // Child 2 is the Wikipedia row. The visit check only needs a count above zero, not an
        // exact number.
        activity.bookmarkList.getChildAt(2).performClick();
        assertEquals("http://wikipedia.org", loaded(activity));
        assertTrue(visits(activity, "http://wikipedia.org") > 0);
    }

    @Test
    public void addBookmarkFillsFromThePageAndSaveStoresItOnTop() {
        BrowserActivity activity = launch();
        activity.getCurrentWebView().loadUrl("http://news.example/");
        activity.addBookmark(null);
        idleFor(300);
        assertEquals("http://news.example/", ((TextView) activity.findViewById(R.id.textBookmarkURL)).getText().toString());
        ((TextView) activity.findViewById(R.id.textBookmarkName)).setText("News");
        activity.saveBookmark(null);
        // Saving switches the drawer to the bookmarks page, and the new entry is first both on
        // screen and in the store.
        assertEquals(R.id.page_bookmarks, activity.currentPage.getId());
        assertEquals("News", titles(activity.bookmarkList).get(0));
        assertEquals("http://news.example/", activity.bookmarks.getBookmarks().get(0).url);
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editModeReordersDeletesEditsAndSavesInShownOrder() {
        BrowserActivity activity = launch();
        activity.goBookmarks(null);
        // Called only for its wait, so that the rows exist before the long click.
        titles(activity.bookmarkList);
        activity.bookmarkList.getChildAt(0).performLongClick();
        RecyclerView edit = activity.findViewById(R.id.bookmark_edit_list);
        assertEquals(R.id.page_edit_bookmarks, activity.currentPage.getId());
        assertEquals(List.of("Google", "YouTube", "Wikipedia"), titles(edit));

        // Drag Google's handle below YouTube.
        View handle = edit.getChildAt(0).findViewById(R.id.drag_handle);
        // The touch lands 5 px inside the handle, halfway down the first row. The moves go down in
        // 10 px steps to h + h/3 below that point. With h = 60, the last move is 80 px down, past
        // YouTube's middle, so the two rows swap.
        int h = edit.getChildAt(0).getHeight(), x = handle.getLeft() + 5, y = h / 2;
        long t = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dy = 10; dy <= h + h / 3; dy += 10)
            edit.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + h + h / 3, 0));
        assertEquals(List.of("YouTube", "Google", "Wikipedia"), titles(edit));

        // After the swap, child 2 is Wikipedia, so this deletes it from the edit list only.
        edit.getChildAt(2).findViewById(R.id.delete_button).performClick();
        assertEquals(List.of("YouTube", "Google"), titles(edit));

        // Editing YouTube, now row 0, opens the single-bookmark page. Cancel must leave the title
        // as it was.
        edit.getChildAt(0).findViewById(R.id.edit_button).performClick();
        assertEquals(R.id.page_edit_bookmark, activity.currentPage.getId());
        ((TextView) activity.findViewById(R.id.edit_bookmark_title)).setText("Ignored");
        activity.findViewById(R.id.edit_bookmark_cancel).performClick();
        assertEquals(List.of("YouTube", "Google"), titles(edit));
        edit.getChildAt(0).findViewById(R.id.edit_button).performClick();
        ((TextView) activity.findViewById(R.id.edit_bookmark_title)).setText("Videos");
        activity.findViewById(R.id.edit_bookmark_ok).performClick();
        assertEquals(R.id.page_edit_bookmarks, activity.currentPage.getId());
        assertEquals(List.of("Videos", "Google"), titles(edit));
        // The store still holds all three defaults in their old order, because nothing is written
        // before Save.
        assertEquals(List.of("Google", "YouTube", "Wikipedia"), stored(activity));

        // Save writes exactly the shown order and titles, replacing Wikipedia's removal and the
        // rename into the store, and then returns to the list page.
        activity.findViewById(R.id.edit_bookmarks_save_button).performClick();
        assertEquals(List.of("Videos", "Google"), stored(activity));
        assertEquals(R.id.page_bookmarks, activity.currentPage.getId());
        assertEquals(List.of("Videos", "Google"), titles(activity.bookmarkList));
    }

    @Test
    public void cancelingEditModeLeavesTheStore() {
        BrowserActivity activity = launch();
        activity.goBookmarks(null);
        titles(activity.bookmarkList);
        // A long click on any row, here row 1, also enters edit mode.
        activity.bookmarkList.getChildAt(1).performLongClick();
        RecyclerView edit = activity.findViewById(R.id.bookmark_edit_list);
        titles(edit);
        // Deletes a row and then cancels. The store must keep all three bookmarks in their
        // original order.
        edit.getChildAt(0).findViewById(R.id.delete_button).performClick();
        activity.findViewById(R.id.edit_bookmarks_cancel_button).performClick();
        assertEquals(R.id.page_bookmarks, activity.currentPage.getId());
        assertEquals(List.of("Google", "YouTube", "Wikipedia"), stored(activity));
    }
}

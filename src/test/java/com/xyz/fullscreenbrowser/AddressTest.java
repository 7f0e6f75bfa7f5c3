/*
 * Robolectric tests for the address field. The first test drives the real field: it types into it,
 * presses the Go editor action and checks the URL the current WebView last loaded, the visit count
 * and the drawer state. The second test calls UrlNormalizer.normalizeUrl directly. The third seeds
 * the bookmark store and waits for the field's adapter to fill with suggestions. It then clicks a
 * suggestion row inside the popup and checks which URL loaded. Every activity comes from
 * Host.launch.
 */
package com.xyz.fullscreenbrowser;

import android.database.Cursor;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.xyz.fullscreenbrowser.Host.*;
import static org.junit.Assert.*;

/** Jobs 4 and 5: the URL field, its normalizing and its suggestions. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Reads the visit count straight from the bookmarks table, giving -1 when no row has that
     * exact URL, so a missing bookmark is told apart from one with zero visits.
     */
    static int visits(BrowserActivity activity, String url) {
        try (Cursor c = activity.bookmarks.getReadableDatabase().rawQuery("SELECT visits FROM bookmarks WHERE url=?", new String[]{url})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void goLoadsTheNormalizedUrlCountsAVisitAndClosesTheDrawer() {
        BrowserActivity activity = launch();
        openDrawer(activity);
        // The surrounding spaces must be trimmed before loading and before the visit is counted
        // under the trimmed URL.
        activity.urlInput.setText("  http://youtube.com ");
        activity.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle(activity.drawer);
        assertEquals("http://youtube.com", loaded(activity));
        assertEquals(1, visits(activity, "http://youtube.com"));
        assertFalse(activity.drawer.isDrawerOpen());
        // Text with a space is not taken as an address and turns into a search query with '+'
        // between the words.
        activity.urlInput.setText("free software");
        activity.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://www.google.com/m?q=free+software", loaded(activity));
        // The URL is 119 characters long: 19 for the prefix and 100 for the path.
        String longUrl = "http://example.org/" + "a".repeat(100);
        activity.getCurrentWebView().loadUrl(longUrl);
        // The field loses focus before updateToolbar refills it from the page, and only then is it
        // focused again. Pressing Go must then load the full long URL unchanged.
        activity.urlInput.clearFocus();
        activity.updateToolbar();
        activity.urlInput.requestFocus();
        activity.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(longUrl, loaded(activity));
    }

    @Test
    public void normalizerGuessesSchemesSearchesWordsAndKeepsSchemes() {
        // A bare host gets an http scheme and a trailing slash, and the spaces around it are
        // dropped.
        assertEquals("http://example.com/", UrlNormalizer.normalizeUrl(" example.com "));
        assertEquals("http://www.google.com/m?q=what+is+this", UrlNormalizer.normalizeUrl("what is this"));
        assertEquals("http://www.google.com/m?q=word", UrlNormalizer.normalizeUrl("word"));
        // A URL that already has a scheme keeps its letter case exactly as typed.
        assertEquals("ftp://Example.com/A", UrlNormalizer.normalizeUrl("ftp://Example.com/A"));
        assertEquals("about:blank", UrlNormalizer.normalizeUrl("about:blank"));
        // With a space the pattern's branch runs: the scheme is lower-cased, the rest kept.
        assertEquals("https://example.com/a b", UrlNormalizer.normalizeUrl("HTTPS://example.com/a b"));
    }

    @Test
    public void suggestsUpToEightMatchingUrlsMostVisitedFirstAndLoadsTheChoice() throws Exception {
        BrowserActivity activity = launch();
        BookmarkDatabase db = activity.bookmarks;
        // Nine stored URLs contain "site": site1 and site2 to site9. The list is capped at eight,
        // so the cap is what the count checks.
        db.saveBookmark("https://www.site1.example", "One");
        db.saveBookmark("ftp://files.example", "Site index");
        for (int i = 2; i <= 9; i++)
            db.saveBookmark("http://site" + i + ".example", "Other");
        // site7 gets two visits and site1 gets one, so they must come first and second. The other
        // matches have no visits.
        db.incrementVisits("http://site7.example");
        db.incrementVisits("http://site7.example");
        db.incrementVisits("https://www.site1.example");
        openDrawer(activity);
        activity.urlInput.requestFocus();
        activity.urlInput.setText("site");
        ListAdapter adapter = activity.urlInput.getAdapter();
        // Filtering runs off the main thread. The loop polls up to 200 times at 20 ms, about four
        // seconds, running posted tasks until the adapter has rows.
        for (int i = 0; i < 200 && adapter.getCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(8, adapter.getCount());
        assertEquals("http://site7.example", adapter.getItem(0));
        assertEquals("https://www.site1.example", adapter.getItem(1));
        // Robolectric's window never has focus, which the field needs to open its list itself.
        activity.urlInput.showDropDown();
        ((ListPopupWindow) ReflectionHelpers.getField(activity.urlInput, "mPopup")).performItemClick(1);
        // Row 1 is the site1 suggestion, and clicking it loads that URL in the current WebView.
        assertEquals("https://www.site1.example", loaded(activity));
    }
}

/*
 * Robolectric tests for how BrowserActivity starts and how it handles VIEW intents. Unlike
 * Host.launch, the local launch does not run the main looper afterwards, so the checks see the
 * state right after setup. A launch intent's URL is either loaded exactly as given or refused.
 * Refused URLs fall back to the homepage. A running activity given a new link opens it in an
 * added, selected tab and ignores blank or javascript links.
 */
package com.xyz.fullscreenbrowser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 3: the launch, a link at launch, a link while running. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    static BrowserActivity launch(Intent intent) {
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    static String loaded(BrowserActivity activity) {
        return shadowOf(activity.getCurrentWebView()).getLastLoadedUrl();
    }

    @Test
    public void launchLoadsHomepageShowsIntroWithDrawerClosed() {
        BrowserActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // With no link, the homepage loads, the intro shows, the drawer is closed and the tabs
        // page is visible.
        assertEquals("http://google.com", loaded(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.intro).getVisibility());
        assertFalse(activity.drawer.isDrawerOpen());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_tabs).getVisibility());
    }

    @Test
    public void viewIntentLoadsItsUrlAsGivenAndRefusesJavascript() {
        // The URL with a space is loaded as given, not normalized.
        assertEquals("https://example.org/a b", loaded(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a b")))));
        // Even with a leading space and mixed case, a javascript link is refused and the homepage
        // loads instead.
        assertEquals("http://google.com", loaded(launch(new Intent(Intent.ACTION_VIEW, Uri.parse(" JavaScript:alert(1)")))));
    }

    @Test
    public void newIntentOpensLinkInNewTabAndIgnoresBlankOrJavascript() {
        BrowserActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("  ")));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("javascript:x")));
        // Neither the blank link nor the javascript link adds a tab.
        assertEquals(1, activity.tabs.getTabCount());
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));
        assertEquals(2, activity.tabs.getTabCount());
        // The new tab, at index 1, becomes selected, so loaded reads its WebView.
        assertEquals(1, activity.tabs.getTabIndex());
        assertEquals("https://example.org/", loaded(activity));
    }
}

/*
 * Robolectric tests drive BrowserActivity through its public fields and click handlers, then check
 * the shadowed WebViews, stored preferences, toasts and alert dialogs. Most tests obtain the
 * activity from launch() and call addTab first, so that the current tab is the second one and tab
 * 0 can show whether an action spreads to every tab or stays on the current one. Button visibility
 * is read only after updateToolbar, which recomputes it from the current WebView.
 */
package com.xyz.fullscreenbrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static com.xyz.fullscreenbrowser.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 14, 15, 16, 22 and 24: toolbar, settings, homepage, private data, hints, pause. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarSettingsTest {
    /**
     * Clicks the view found by id without checking its visibility, so a hidden button's handler
     * still runs.
     */
    static void click(BrowserActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void toolbarButtonsActOnTheCurrentTabAndShowByTheirRules() {
        BrowserActivity activity = launch();
        activity.addTab(null);
        // The shadow belongs to the second tab, the one addTab made current.
        ShadowWebView web = shadowOf(activity.getCurrentWebView());
        activity.updateToolbar();
        assertEquals(View.VISIBLE, activity.homeButton.getVisibility());
        assertEquals(View.GONE, activity.cancelButton.getVisibility());
        assertEquals(View.GONE, activity.backButton.getVisibility());
        click(activity, R.id.homeButton);
        assertEquals("http://google.com", web.getLastLoadedUrl());

        // The URL is 169 characters long, so the address field is expected to show only the first
        // 100.
        String longUrl = "http://example.org/" + "a".repeat(150);
        web.pushEntryToHistory("http://example.org/");
        web.pushEntryToHistory("http://example.org/b");
        // Loading with back history present gives the state in which cancel and back are shown
        // while home and reload are hidden.
        activity.getCurrentWebView().loadUrl(longUrl);
        activity.updateToolbar();
        assertEquals(longUrl.substring(0, 100), activity.urlInput.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.statusView)).getText().toString().startsWith("0%  "));
        assertEquals(View.VISIBLE, activity.cancelButton.getVisibility());
        assertEquals(View.GONE, activity.homeButton.getVisibility());
        assertEquals(View.GONE, activity.reloadButton.getVisibility());
        assertEquals(View.VISIBLE, activity.backButton.getVisibility());
        click(activity, R.id.backButton);
        click(activity, R.id.reloadButton);
        click(activity, R.id.cancelButton);
        assertEquals(1, web.getGoBackInvocations());
        // Going back left an entry ahead in the history, so a fresh update must show the forward
        // button.
        activity.updateToolbar();
        assertEquals(View.VISIBLE, activity.forwardButton.getVisibility());
        click(activity, R.id.forwardButton);
        assertEquals(1, web.getGoForwardInvocations());
        assertEquals(1, web.getReloadInvocations());
        // Tab 0 got no reload, so toolbar actions reach only the current tab.
        assertEquals(0, shadowOf(activity.tabs.getTabAt(0).getWebView()).getReloadInvocations());
    }

    @Test
    public void settingsAreStoredAndAppliedToEveryTab() {
        BrowserActivity activity = launch();
        activity.addTab(null);
        ViewGroup settings = activity.findViewById(R.id.settings_container);
        String defaultAgent = activity.getCurrentWebView().getSettings().getUserAgentString();
        // Each switch starts off, so one click turns it on and stores true under the key that is
        // its own tag.
        for (String key : new String[]{"nojavascript", "noimages", "nonetwork", "desktopversion"}) {
            settings.findViewWithTag(key).performClick();
            assertTrue(key, BrowserActivity.getBrowserPrefs(activity).getBoolean(key, false));
        }
        for (WebViewContainer tab : activity.tabs.getAllTabs()) {
            assertFalse(tab.getWebView().getSettings().getJavaScriptEnabled());
            assertFalse(tab.getWebView().getSettings().getLoadsImagesAutomatically());
            assertTrue(tab.getWebView().getSettings().getBlockNetworkLoads());
            assertTrue(tab.getWebView().getSettings().getUserAgentString().contains("X11"));
        }
        // The four toggles together cause exactly one reload of the current tab.
        assertEquals(1, shadowOf(activity.getCurrentWebView()).getReloadInvocations());
        // Turning desktop mode off again must restore the default user agent, here checked on tab
        // 0, which is not the current tab.
        settings.findViewWithTag("desktopversion").performClick();
        assertEquals(defaultAgent, activity.tabs.getTabAt(0).getWebView().getSettings().getUserAgentString());

        View strip = activity.findViewById(R.id.pager_tab_strip), indicator = activity.findViewById(R.id.pageIndicator);
        ViewGroup column = (ViewGroup) strip.getParent();
        // Bottom tabs put the strip last in its column and the indicator first in its parent; a
        // second click puts the strip directly above the pager and the indicator back at index 1.
        settings.findViewWithTag("bottomtabs").performClick();
        assertEquals(column.getChildCount() - 1, column.indexOfChild(strip));
        assertEquals(0, ((ViewGroup) indicator.getParent()).indexOfChild(indicator));
        settings.findViewWithTag("bottomtabs").performClick();
        assertEquals(column.indexOfChild(activity.findViewById(R.id.pager)) - 1, column.indexOfChild(strip));
        assertEquals(1, ((ViewGroup) indicator.getParent()).indexOfChild(indicator));
    }

    @Test
    public void homepageIsEditedStoredAsTypedAndLoadedNormalized() {
        BrowserActivity activity = launch();
        // Opening the editor with a null view fills the address field with the default homepage.
        activity.setHomepage(null);
        TextView address = activity.findViewById(R.id.homepage_address);
        assertEquals("http://google.com", address.getText().toString());
        address.setText("example.org");
        // The text is saved exactly as typed, while the home button and a new activity's first
        // load use the form with a scheme and a trailing slash.
        activity.saveHomepage(null);
        assertEquals("example.org", activity.getAppPreferences().getString("homepage", null));
        assertEquals(R.id.page_settings, activity.currentPage.getId());
        click(activity, R.id.homeButton);
        assertEquals("http://example.org/", loaded(activity));
        assertEquals("http://example.org/", loaded(launch()));
    }

    @Test
    public void clearPrivateDataAsksFirstThenClearsEveryTab() {
        BrowserActivity activity = launch();
        activity.addTab(null);
        CookieManager.getInstance().setCookie("http://example.org/", "k=v");
        activity.clearHistory(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Declining the dialog must leave both the cookie and the tab history untouched.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("k=v", CookieManager.getInstance().getCookie("http://example.org/"));
        assertFalse(shadowOf(activity.getCurrentWebView()).wasClearHistoryCalled());

        activity.clearHistory(null);
        // Confirming clears cookies, history and cache on every tab and reloads each tab once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(CookieManager.getInstance().getCookie("http://example.org/"));
        for (WebViewContainer tab : activity.tabs.getAllTabs()) {
            ShadowWebView web = shadowOf(tab.getWebView());
            assertTrue(web.wasClearHistoryCalled() && web.wasClearCacheCalled());
            assertEquals(1, web.getReloadInvocations());
        }
        assertEquals("Private data cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hintButtonToastsItsTagOnlyWhenItHasOne() {
        BrowserActivity activity = launch();
        // A long press returns true and toasts the button's tag as its hint.
        assertTrue(activity.homeButton.performLongClick());
        assertEquals("Home", ShadowToast.getTextOfLatestToast());
        activity.homeButton.setTag(null);
        // With the tag removed the long press reports false and shows no toast, so the count stays
        // at one.
        assertFalse(activity.homeButton.performLongClick());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void pauseAndResumeReachTheCurrentTab() {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        WebView web = controller.get().getCurrentWebView();
        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        assertFalse(shadowOf(web).wasOnResumeCalled());
        controller.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
    }
}

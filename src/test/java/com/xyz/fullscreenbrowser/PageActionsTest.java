/*
 * Robolectric tests for the page actions, the long-press menu for links and images, and WebView
 * downloads. The shadow activity queues each started intent, and started pops them one at a time
 * in order. request reads a queued DownloadManager entry, and button finds a dialog button by its
 * label. One test runs a JDK HttpServer on a free local port to check the "src:" request
 * interceptor end to end.
 */
package com.xyz.fullscreenbrowser;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static com.xyz.fullscreenbrowser.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 to 19: page actions, the link and image menu, a page's download. */
@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {
    /**
     * Each call removes and returns the next queued started intent, or null when the queue is
     * empty. The checks therefore rely on the order in which intents were started.
     */
    static Intent started(BrowserActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static ShadowDownloadManager.ShadowRequest request(BrowserActivity activity, int index) {
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(shadowOf(dm).getRequest(index));
    }

    /**
     * Searches the view tree depth first and returns the first Button whose text equals label, or
     * null if none matches.
     */
    static Button button(View root, String label) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(label))
            return (Button) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void shareSourceExtractDownloadRateAndShareApp() {
        BrowserActivity activity = launch();
        activity.addTab(null);
        // The newly added tab has no page yet, so downloading fails with a toast.
        activity.doDownload(null);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        WebView web = activity.getCurrentWebView();
        web.loadUrl("http://example.org/");
        activity.onShareLink(null);
        Intent share = started(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://example.org/", share.getStringExtra(Intent.EXTRA_TEXT));

        // Downloading the page enqueues its URL, opens the system downloads view and shows a toast
        // naming the URL.
        activity.doDownload(null);
        assertEquals("http://example.org/", request(activity, 0).getUri().toString());
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, started(activity).getAction());
        assertEquals("Downloading: http://example.org/", ShadowToast.getTextOfLatestToast());

        // After two calls, the current WebView's last load is the page URL with a "src:" prefix.
        activity.onSourceCode(null);
        activity.onSourceCode(null);
        assertEquals("src:http://example.org/", loaded(activity));

        openDrawer(activity);
        // Image extraction loads a javascript: URL into the page and closes the drawer.
        activity.onExtractImages(null);
        settle(activity.drawer);
        assertTrue(loaded(activity).startsWith("javascript:var imgs = [];"));
        assertFalse(activity.drawer.isDrawerOpen());

        String store = "https://play.google.com/store/apps/details?id=com.xyz.fullscreenbrowser";
        // With no store app installed, the rate intent names no package. Once com.android.vending
        // is installed, the next intent targets it.
        activity.rateApp(null);
        Intent rate = started(activity);
        assertEquals(store, rate.getDataString());
        assertNull(rate.getPackage());
        PackageInfo storeApp = new PackageInfo();
        storeApp.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(storeApp);
        activity.rateApp(null);
        assertEquals("com.android.vending", started(activity).getPackage());
        activity.shareApp(null);
        assertEquals(store, started(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sourceRequestFetchesThePageWithCookieAndUserAgent() throws Exception {
        // Port 0 lets the system pick a free port. The seen array captures the Cookie and
        // User-Agent headers from the server's handler thread.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] seen = new String[2];
        server.createContext("/", exchange -> {
            seen[0] = exchange.getRequestHeaders().getFirst("Cookie");
            seen[1] = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] body = "<html>hi</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            BrowserActivity activity = launch();
            WebView web = activity.getCurrentWebView();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
            CookieManager.getInstance().setCookie(url, "session=42");
            // Calls the WebViewClient directly with a "src:" URL. The client fetches the page
            // itself and returns the body as text/plain, sending the cookie and the WebView's user
            // agent.
            WebResourceResponse response = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "src:" + url);
            assertEquals("text/plain", response.getMimeType());
            assertEquals("<html>hi</html>", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
            assertEquals("session=42", seen[0]);
            assertEquals(web.getSettings().getUserAgentString(), seen[1]);
            // An ordinary URL returns null, which leaves the request to the WebView.
            assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "http://127.0.0.1/"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void longPressOnALinkOrImageOffersItsActions() {
        BrowserActivity activity = launch();
        ShadowWebView web = shadowOf(activity.getCurrentWebView());
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/"));
        // Each pass long-presses again, because every button closes its dialog. Open link loads in
        // tab 0, Open in new tab adds tab 1, Copy link URL fills the clipboard and Open with
        // starts a chooser.
        String[] labels = {"Open link", "Open in new tab", "Copy link URL", "Open with"};
        for (String label : labels) {
            assertTrue(web.getOnLongClickListener().onLongClick(activity.getCurrentWebView()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("http://link.example/", shadowOf(dialog).getTitle().toString());
            button(dialog.getWindow().getDecorView(), label).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(2, activity.tabs.getTabCount());
        assertEquals("http://link.example/", shadowOf(activity.tabs.getTabAt(0).getWebView()).getLastLoadedUrl());
        assertEquals("http://link.example/", shadowOf(activity.tabs.getTabAt(1).getWebView()).getLastLoadedUrl());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://link.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("URL copied to clipboard", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_CHOOSER, started(activity).getAction());

        // The tab added by Open in new tab is now current, so the image test runs on it.
        ShadowWebView second = shadowOf(activity.getCurrentWebView());
        second.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://img.example/a.png"));
        second.getOnLongClickListener().onLongClick(activity.getCurrentWebView());
        // Viewing the image opens a third tab, and that tab loads the image URL.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "View image in new tab").performClick();
        assertEquals(3, activity.tabs.getTabCount());
        assertEquals("http://img.example/a.png", loaded(activity));
        second.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        // A press on something that is neither a link nor an image is not consumed and shows no
        // dialog.
        assertFalse(second.getOnLongClickListener().onLongClick(activity.getCurrentWebView()));
    }

    @Test
    public void pageDownloadAsksThenEnqueuesWithTitleAndType() {
        BrowserActivity activity = launch();
        String url = "http://example.org/a.pdf", disposition = "attachment; filename=a.pdf";
        // Fires the WebView's download callback as a page download would, with content length 10.
        shadowOf(activity.getCurrentWebView()).getDownloadListener().onDownloadStart(url, "agent", disposition, "application/pdf", 10);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message is the URL and the Content-Disposition value on two lines.
        assertEquals(url + "\n" + disposition, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After the negative and neutral buttons, exactly one activity has started, a chooser. The
        // second started call finds the queue empty.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(Intent.ACTION_CHOOSER, started(activity).getAction());
        assertNull(started(activity));
        // The positive button enqueues the download with title a.pdf and the MIME type passed to
        // the callback.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("a.pdf", request(activity, 0).getTitle().toString());
        assertEquals("application/pdf", request(activity, 0).getMimeType());
    }
}

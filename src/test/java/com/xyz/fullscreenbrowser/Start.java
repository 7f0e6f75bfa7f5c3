package com.xyz.fullscreenbrowser;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, not a test: starts BrowserActivity under Robolectric as the launcher would
 * (with -Durl=... as a VIEW intent), runs the main looper and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        String url = System.getProperty("url", "");
        Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("loaded URL: " + shadowOf(activity.getCurrentWebView()).getLastLoadedUrl());
        System.out.println("URL field:  " + activity.urlInput.getText());
        System.out.println("title:      " + activity.titleView.getText());
        System.out.println("status:     " + ((TextView) activity.findViewById(R.id.statusView)).getText());
    }
}

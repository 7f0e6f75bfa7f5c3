/*
 * Hands a URL to the system DownloadManager, opens the system downloads screen, and reports the
 * outcome with a toast. An exception from parsing, enqueueing or starting the activity is caught
 * and turned into a failure toast instead of propagating.
 */
package com.xyz.fullscreenbrowser;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DownloadHelper {
    public static void download(Context context, String url, String contentDisposition, String mimeType) {
        try {
            Uri uri = Uri.parse(url);

            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Request request = new DownloadManager.Request(uri);

            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // When a content-disposition string is present, it is used verbatim as the download
            // title.
            if (contentDisposition != null) {
                request.setTitle(contentDisposition);
            }
            // Without a mime type, the request keeps the DownloadManager default.
            if (mimeType != null) {
                request.setMimeType(mimeType);
            }

            dm.enqueue(request);
            context.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
            ToastUtil.showToast(context, "Downloading: " + uri.toString());
        } catch (Exception e) {
            ToastUtil.showToast(context, "Download failed");
        }
    }

}

/*
 * Wraps one WebView in a frame layout as a browser tab, configures it at construction and wires
 * its callbacks back to the hosting BrowserActivity and to an optional TabPreview. Page start,
 * progress, finish, error and title events refresh the activity's toolbar or title and schedule a
 * preview redraw. Long presses on links or images open an options dialog, downloads open a choice
 * dialog, and full-screen content is stacked as a custom view over the WebView in the same frame.
 * The context must be a BrowserActivity, because several callbacks cast it.
 */
package com.xyz.fullscreenbrowser;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewContainer extends FrameLayout {

	private WebView webView;

	/**
	 * Static, so it is shared by every container: the WebView's own user agent, captured on the
	 * first applySettings call and restored whenever the desktop option is off.
	 */
	private static String defaultUserAgent = null;

	/**
	 * Set by pause and cleared by resume, so the WebView's onPause and onResume run only when the
	 * state actually changes.
	 */
	boolean paused = false;

	/**
	 * The full-screen view received by onShowCustomView, or null when none is shown; it is always
	 * set and cleared together with customViewCallback.
	 */
	private View customView;

	private WebChromeClient.CustomViewCallback customViewCallback;

	/**
	 * May be null, in which case refreshPreview does nothing.
	 */
	TabPreview tabPreview;

	public WebViewContainer(final TabStack tabStack) {
		super(tabStack.getContext());

		// In the layout editor no WebView is created, so webView stays null.
		if (isInEditMode())
			return;

		webView = new WebView(getContext());

		{
			// The hit test tells whether the press was on a link or an image, and its extra holds
			// that URL. Any other type, or a null extra, returns false, so the long press is not
			// consumed.
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					WebView.HitTestResult result = webView.getHitTestResult();
					boolean handled = false;
					if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
						final String extra = result.getExtra();
						if (extra != null) {
							OptionsDialog dialog = new OptionsDialog(getContext(), extra);
							dialog.addButton("Open link", new OnClickListener() {
								@Override
								public void onClick(View v) {
									webView.loadUrl(extra);
								}
							});
							dialog.addButton("Open in new tab", new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Loads the URL in a new tab from the stack and leaves this
									// page unchanged.
									tabStack.newTab().getWebView().loadUrl(extra);
								}
							});
							dialog.addButton("Copy link URL", new OnClickListener() {
								@Override
								public void onClick(View v) {
									ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
											Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("URL", extra);
									clipboard.setPrimaryClip(clip);
									ToastUtil.showToast(getContext(), "URL copied to clipboard");
								}
							});
							dialog.addButton("Open with", new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										// Offers a chooser of apps that can view the URL; any
										// exception while starting it shows a toast instead.
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extra));
										getContext().startActivity(Intent.createChooser(intent, null));
									} catch (Exception e) {
										ToastUtil.showToast(getContext(), "View intent failed");
									}
								}
							});
							dialog.show();
							handled = true;
						}
					} else if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
						final String extra = result.getExtra();
						if (extra != null) {
							OptionsDialog dialog = new OptionsDialog(getContext(), extra);
							dialog.addButton("View image", new OnClickListener() {
								@Override
								public void onClick(View v) {
									webView.loadUrl(extra);
								}
							});
							dialog.addButton("View image in new tab", new OnClickListener() {
								@Override
								public void onClick(View v) {
									tabStack.newTab().getWebView().loadUrl(extra);
								}
							});
							dialog.addButton("Copy image URL", new OnClickListener() {
								@Override
								public void onClick(View v) {
									ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
											Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("URL", extra);
									clipboard.setPrimaryClip(clip);
									ToastUtil.showToast(getContext(), "URL copied to clipboard");
								}
							});
							dialog.addButton("Open with", new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extra));
										getContext().startActivity(Intent.createChooser(intent, null));
									} catch (Exception e) {
										ToastUtil.showToast(getContext(), "View intent failed");
									}
								}
							});
							dialog.show();
							handled = true;
						}
					}
					return handled;
				}
			});
		}

		// Read before applySettings can change it, so the src: fetch below always sends the
		// WebView's built-in user agent, even in desktop mode.
		final String userAgentString = webView.getSettings().getUserAgentString();
		addView(webView);
		// The JavaScript setting is overridden by applySettings at the end of the constructor, and
		// the zoom-control display is recomputed below from multitouch support.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(true);
		webView.setWebViewClient(

		new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				getBrowserActivity().updateToolbar();
				refreshPreview();
				CookieSyncManager.getInstance().sync();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				getBrowserActivity().updateToolbar();
				refreshPreview();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.i("error", description);
				getBrowserActivity().updateToolbar();
				refreshPreview();
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				String protocolSource = "src:";
				if (url == null)
					return null;
				// open an url connection with a cookie, and display the
				// page-source
				// in the webview
				if (url.startsWith(protocolSource)) {
					try {
						String redirectedUrl = url.substring(url.indexOf(':') + 1);
						Log.i("source", redirectedUrl);
						HttpURLConnection connection = (HttpURLConnection) new URL(redirectedUrl).openConnection();
						// Redirects are not followed, so for a 3xx response the body of that
						// response is what gets shown.
						connection.setInstanceFollowRedirects(false);
						// Sends the cookies the WebView holds for this URL, so the request carries
						// the same session as the page.
						connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(redirectedUrl));
						connection.setRequestProperty("User-Agent", userAgentString);
						// The charset comes from the Content-Type header, e.g. "text/html; charset=UTF-8".
						String contentType = String.valueOf(connection.getContentType());
						// With no Content-Type header, String.valueOf gives "null", which has no
						// "charset=", so the encoding passed is null.
						int charsetIndex = contentType.indexOf("charset=");
						return new WebResourceResponse("text/plain",
								charsetIndex < 0 ? null : contentType.substring(charsetIndex + "charset=".length()),
								connection.getInputStream());
					} catch (Exception e) {
						// On any network or URL failure, null hands the src: URL back to the
						// WebView.
						return null;
					}
				}
				return null;
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onHideCustomView() {
				// Does nothing when no custom view is shown.
				if (customView != null) {
					removeView(customView);
					customView = null;
					customViewCallback = null;
				}
			}

			

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// A second show request while one view is up first tells the old callback it was
				// hidden and removes its view, so at most one custom view is attached.
				if (customView != null) {
					customViewCallback.onCustomViewHidden();
					removeView(customView);
					customView = null;
					customViewCallback = null;
				}
				customView = view;
				customView.setBackgroundColor(Color.BLACK);
				// Added after the WebView, so it draws on top of it within the frame.
				addView(customView);
				customViewCallback = callback;
			}


			@Override
			public void onProgressChanged(WebView view, int progress) {
				getBrowserActivity().updateToolbar();
				refreshPreview();
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				getBrowserActivity().updateTitle();
				refreshPreview();
			}

		});

		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				((BrowserActivity) getContext()).hideKeyboardAndFullscreen();
				return false; 
			}
		});

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(final String url, String userAgent, final String contentDisposition,
					final String mimetype, long contentLength) {
				// Shows the URL, plus the Content-Disposition when present. Close does nothing,
				// Open sends the URI to a viewer chooser, and Download passes the URL, a file name
				// guessed from URL, disposition and MIME type, and the MIME type to
				// DownloadHelper. If building the dialog throws, no dialog appears.
				try {
					final Uri uri = Uri.parse(url);
					Log.i("Download", url);
					String fileString = url;
					if (contentDisposition != null)
						fileString += "\n" + contentDisposition;
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle("File")
							.setMessage(fileString).setCancelable(true)
							.setNegativeButton("Close", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setNeutralButton("Open", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										getContext().startActivity(Intent.createChooser(intent, null));
									} catch (Exception e) {
										Toast.makeText(getContext(), "Open file failed",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
					builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DownloadHelper.download(getContext(), url,
									URLUtil.guessFileName(url, contentDisposition, mimetype), mimetype);
						}
					}).show();
				} catch (Exception e) {
					// fall through
				}
			}
		});

		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setMapTrackballToArrowKeys(false); // use trackball directly

		webView.getSettings().setBuiltInZoomControls(true);
		// show zoom controls only without multitouch support
		PackageManager pm = getContext().getPackageManager();
		// Either feature counts as multitouch; the result replaces the
		// setDisplayZoomControls(false) made earlier.
		boolean hasMultitouchSupport = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
				|| pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
		webView.getSettings().setDisplayZoomControls(
				!hasMultitouchSupport);

		// don't need:
		webView.getSettings().setDomStorageEnabled(false);
		webView.getSettings().setDatabaseEnabled(false);
		webView.getSettings().setAppCacheEnabled(false); // deprecated
		webView.getSettings().setSaveFormData(false); // good for privacy

		// Called last so the stored preferences override the defaults set above.
		applySettings();

	}

	private BrowserActivity getBrowserActivity() {
		// Throws ClassCastException if the container is hosted by any other context.
		return (BrowserActivity) getContext();
	}

	public void destroy() {
		// Pausing first is a no-op when the tab is already paused; after destroy the WebView must
		// not be used again.
		pause();
		webView.stopLoading();
		webView.destroy();
	}

	public void pause() {
		if (!paused) {
			webView.onPause();
			paused = true;
		}
	}

	public void resume() {
		if (paused) {
			webView.onResume();
			paused = false;
		}
	}

	public void refreshPreview() {
		// Called from every page, progress and title event; without an attached preview it does
		// nothing.
		if (tabPreview != null)
			tabPreview.scheduleRedraw();
	}

	/**
	 * Rereads the preferences on each call, so calling it again updates an existing tab. All flags
	 * default to false, which keeps JavaScript, images and network loads on. If "nojavascript" is
	 * true, JavaScript is turned off.
	 */
	public void applySettings() {
		SharedPreferences prefs = ((BrowserActivity) getContext()).getAppPreferences();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(!prefs.getBoolean("nojavascript", false));
		settings.setLoadsImagesAutomatically(!prefs.getBoolean("noimages", false));
		settings.setBlockNetworkLoads(prefs.getBoolean("nonetwork", false));
		// Captured before any user agent override is applied, so the stored value is the WebView's
		// own string, never the desktop one.
		if (defaultUserAgent == null)
			defaultUserAgent = settings.getUserAgentString();
		if (prefs.getBoolean("desktopversion", false))
			settings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24");
		else
			settings.setUserAgentString(defaultUserAgent);
	}

	/**
	 * Null in the layout editor, where the constructor returns before creating it.
	 */
	public WebView getWebView() {
		return webView;
	}

	public void setTabPreview(TabPreview tabPreview) {
		this.tabPreview = tabPreview;
	}
}

/*
 * Runs a full-screen browser whose pages live in the tabs of a TabStack, with its controls in a
 * drawer of DrawerLayoutExt. onCreate wires the toolbar buttons, the address field and the drawer
 * callbacks to whichever WebView is current, loads the checkbox settings, and then opens either
 * the VIEW intent's address or the homepage. The drawer screens are children of the pager frame:
 * showPage switches between them with animations and records the visible one in currentPage, which
 * goToParentPage reads to step back. Settings, the homepage and the intro flag share the private
 * "browser" preferences file. Many actions end in hideKeyboardAndFullscreen, so the keyboard
 * closes and immersive mode returns.
 */
package com.xyz.fullscreenbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

public class BrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DrawHelper.logDebug("onCreate start");

        // loadUrl uses this database to count visits, and saveBookmark uses it to store bookmarks.
        bookmarks = new BookmarkDatabase(this);
        setContentView(R.layout.activity_browser);

        // CookieSyncManager must be created before getInstance is called in onPause, onResume and
        // clearHistory.
        CookieSyncManager.createInstance(this);
        titleView = (TextView)findViewById(R.id.titleView);
        tabs = (TabStack) findViewById(R.id.tabStack);

        drawer = (DrawerLayoutExt) findViewById(R.id.drawer);
        // DrawerLayoutExt treats VISIBLE as open, so the app starts with the drawer closed.
        drawer.getDrawer().setVisibility(View.INVISIBLE);
        introView = findViewById(R.id.intro);

        // A touch-down on the shield closes the keyboard and restores immersive mode. Returning
        // false leaves the event unconsumed here.
        findViewById(R.id.shield).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    hideKeyboardAndFullscreen();

                return false;
            }
        });

        drawer.setDrawerListener(new DrawerLayoutExt.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {

            }

            @Override
            public void onDrawerOpened(View drawer) {
                ((TabGrid) findViewById(R.id.tabGrid)).refresh();
                // The first opening hides the intro and saves "introdone", which onCreate reads on
                // later launches to hide the intro at once.
                if (introView.getVisibility() != View.GONE) {
                    introView.setVisibility(View.GONE);

                    SharedPreferences.Editor editor = getAppPreferences().edit();
                    editor.putBoolean("introdone", true);
                    editor.commit();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer also steps the drawer screens up one level through
                // goToParentPage.
                hideKeyboardAndFullscreen();

                urlInput.clearFocus();
                goToParentPage();
            }
        });

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar buttons act on whichever tab is current at click time, not on the tab
                // that was current when they were wired.
                getCurrentWebView().goBack();
            }
        });

        reloadButton = findViewById(R.id.reloadButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentWebView().reload();
            }
        });

        forwardButton = findViewById(R.id.forwardButton);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentWebView().goForward();
            }
        });

        homeButton = findViewById(R.id.homeButton);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored homepage is normalized here at load time, because saveHomepage stores
                // the text as typed.
                getCurrentWebView().loadUrl(UrlNormalizer.normalizeUrl(getHomepage()));
            }
        });

        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentWebView().stopLoading();
            }
        });
        urlInput = (AutoCompleteTextView) findViewById(R.id.urlText);
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i("onEditorAction", actionId + "");
                // Only the Go action loads the typed address and closes the drawer. Returning
                // false lets the editor's default handling run as well.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    loadUrlFromInput();
                    closeDrawer();
                }

                return false;
            }
        });
        urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                findViewById(R.id.goButtons).setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                // Editing starts from the whole address, not the display cut to 100 characters.
                if (hasFocus) urlInput.setText(getCurrentWebView().getUrl(), false);
            }
        });
        AutocompleteAdapter adapter = new AutocompleteAdapter(this);
        urlInput.setAdapter(adapter);
        // Picking a suggestion loads whatever text the field holds at that moment. Unlike the Go
        // action, it leaves the drawer open.
        urlInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadUrlFromInput();
            }
        });
        showPage(R.id.page_tabs);
        // updateToolbar reads the current tab's WebView, so TabStack must already hold a tab when
        // onCreate reaches this point.
        updateToolbar();
        ((TabGrid) findViewById(R.id.tabGrid)).setTabStack(tabs);
        // Touching the pager or any of these pages closes the keyboard and restores immersive mode
        // without consuming the touch.
        int []ids = {R.id.pager, R.id.page_add_bookmark, R.id.page_bookmarks, R.id.page_tabs};
        for (int id : ids) {
            findViewById(id).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboardAndFullscreen();
                    return false;
                }
            });
        }

        // loadSettings calls tabs.applySettingsToTabs() and rearranges the tab strip. The start page is
        // requested only after that.
        loadSettings();
        hideKeyboardAndFullscreen();


        // A VIEW intent's address is loaded as given, without normalization, and only if
        // isLoadableIntentUrl accepts it. Otherwise, including for a javascript: address, the
        // normalized homepage loads.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null && getIntent().getDataString() != null
                && isLoadableIntentUrl(getIntent().getDataString()))
            getCurrentWebView().loadUrl(getIntent().getDataString());
        else
            getCurrentWebView().loadUrl(UrlNormalizer.normalizeUrl(getHomepage()));

        // The flag is set the first time the drawer is opened.
        if (getAppPreferences().getBoolean("introdone", false))
            introView.setVisibility(View.GONE);

        ((TabGrid) findViewById(R.id.tabGrid)).refresh();

        bookmarkList = (BookmarkList) findViewById(R.id.bookmarkList);
        bookmarkList.refreshBookmarks();

        DrawHelper.logDebug("onCreate end");
    }

    /**
     * Runs script in the current page that collects the src of each image that has one, then
     * rewrites the document to show only those images, one per paragraph.
     */
    public void onExtractImages(View v) {
        runJavaScript("var imgs = [];\n" +
                "for(var img in document.images)\n" +
                    "if(document.images[img].src)\n" +
                        "imgs.push(document.images[img].src);\n" +
                "document.open();\n" +
                "for(var img in imgs)\n" +
                    "document.write(\"<p><img src=\\\"\" + imgs[img] + \"\\\"></p>\");\n" +
                    "document.close();");
        closeDrawer();
    }

    /**
     * A usable address from a new intent opens in a fresh tab rather than replacing the current
     * page. Null, blank or javascript: addresses are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String url = intent.getDataString();
        if (url != null) {
            url = url.trim();
            if (url.length() != 0 && isLoadableIntentUrl(url)) {
                tabs.newTab();
                getCurrentWebView().loadUrl(url);
                ((TabGrid) findViewById(R.id.tabGrid)).refresh();
            }
        }
    }
    TabStack tabs;
    View forwardButton, backButton, homeButton, reloadButton, cancelButton;
    View introView;
    /**
     * goToParentPage does nothing for pages whose index in their parent is below this value.
     */
    int minPageDepth = 3;
    String logTag = "BrowserActivity";

    /**
     * The static form lets other classes read the same "browser" file.
     */
    public static SharedPreferences getBrowserPrefs(Context context) {
        return context.getSharedPreferences("browser", Context.MODE_PRIVATE);
    }

    DrawerLayoutExt drawer;
    /**
     * Holds the pager child last shown by showPage. It is null before the first call, and showPage
     * also sets it to null when asked for an id the pager lacks.
     */
    View currentPage = null;
    TextView titleView;
    AutoCompleteTextView urlInput;
    BookmarkList bookmarkList;
    BookmarkDatabase bookmarks;

    /**
     * Runs code by loading it as a javascript: URL in the current tab.
     */
    private void runJavaScript(String code) {
        getCurrentWebView().loadUrl("javascript:" + code);
    }

    /**
     * Rejects an address whose scheme is javascript in any letter case, ignoring surrounding
     * spaces, and accepts an address with no scheme. Example: " JavaScript:x" trims to the scheme
     * "JavaScript", which matches, so the result is false.
     */
    private static boolean isLoadableIntentUrl(String url) {
        String scheme = Uri.parse(url.trim()).getScheme();
        return scheme == null || !scheme.trim().equalsIgnoreCase("javascript");
    }

    /**
     * Clears the address field's focus and asks the input method to hide the keyboard. On KitKat
     * and later it also hides the status and navigation bars in sticky immersive mode, so after a
     * swipe they show only briefly.
     */
    public void hideKeyboardAndFullscreen() {
        urlInput.clearFocus();

        InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.hideSoftInputFromWindow(findViewById(R.id.root).getWindowToken(), 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Asking for a screen that is already visible shows the navigation screen instead, so each
     * page button toggles. If no pager child has the id, pageView stays null, the indicator gets
     * -1 and currentPage becomes null.
     */
    void showPage(int resourceId) {
        if (findViewById(resourceId).getVisibility() == View.VISIBLE)
            resourceId = R.id.navigation;

        // The old page is captured as final because the animation listener runs later, after
        // currentPage has been overwritten, and sets this page GONE only when its slide-out ends.
        final View previousPage = currentPage;
        View pageView = null;
        int pageIndex = -1;

        FrameLayout frame = (FrameLayout) findViewById(R.id.pager);
        // The loop has no break, so if two children share the id, the last one wins.
        for (int i = 0; i<frame.getChildCount(); i++) {
            View current = frame.getChildAt(i);
            if (current.getId() == resourceId) {
                pageView = current;
                pageIndex = i;
            }
        }
        if (previousPage != null) {
            Animation animation = AnimationUtils.loadAnimation(BrowserActivity.this, R.anim.page_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    previousPage.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            previousPage.startAnimation(animation);
        }
        if (pageView != null) {
            pageView.setVisibility(View.VISIBLE);
            pageView.startAnimation(AnimationUtils.loadAnimation(BrowserActivity.this, R.anim.page_in));
        }
        ((PageIndicator) findViewById(R.id.pageIndicator)).setPage(pageIndex);
        currentPage = pageView;

        hideKeyboardAndFullscreen();
    }

    /**
     * Counts the visit under the normalized form, so the bookmark database sees the same string
     * the WebView was given.
     */
    void loadUrl(String url) {
        url = UrlNormalizer.normalizeUrl(url);
        getCurrentWebView().loadUrl(url);
        bookmarks.incrementVisits(url);

        hideKeyboardAndFullscreen();
    }

    /**
     * Prefills the add-bookmark form from the current page. saveBookmark later reads the same two
     * fields.
     */
    public void addBookmark(View v) {
        ((TextView) findViewById(R.id.textBookmarkName)).setText(getCurrentWebView().getTitle());
        ((TextView) findViewById(R.id.textBookmarkURL)).setText(getCurrentWebView().getUrl());

        showPage(R.id.page_add_bookmark);
    }

    public void addTab(View v) {
        tabs.newTab();
        ((TabGrid) findViewById(R.id.tabGrid)).refresh();

        hideKeyboardAndFullscreen();
    }

    /**
     * Toolbar actions and most methods here go through this method, so they follow tab switches
     * made by TabStack.
     */
    WebView getCurrentWebView() {
        return tabs.getTab().getWebView();
    }

    void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    void loadUrlFromInput() {
        loadUrl(urlInput.getText().toString());
    }

    /**
     * Scans the installed application list for an exact package name match.
     */
    boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages)
            if (packageInfo.packageName.equals(packagename)) return true;
        return false;
    }

    /**
     * On Yes, history and cache (including disk files) are cleared in every tab, and web storage
     * and cookies are deleted. Every tab is then reloaded, so pages are fetched again without the
     * removed data. Cookie sync is stopped around the cookie removal and restarted afterwards. No
     * does nothing.
     */
    public void clearHistory(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Clear private data");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < tabs.getTabCount(); i++)
                    tabs.getTabAt(i).getWebView().clearHistory();

                for (int i = 0; i < tabs.getTabCount(); i++)
                    tabs.getTabAt(i).getWebView().clearCache(true);

                WebStorage.getInstance().deleteAllData();

                CookieSyncManager.getInstance().stopSync();
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.getInstance().startSync();

                for (int i = 0; i < tabs.getTabCount(); i++)
                    tabs.getTabAt(i).getWebView().reload();

                ToastUtil.showToast(BrowserActivity.this, "Private data cleared");
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
    public void closePage(View view) {
        showPage(R.id.navigation);
    }

    /**
     * Closes the current tab. Which tab becomes current afterwards is up to TabStack.
     */
    public void closeTab(View v) {
        tabs.closeTab(tabs.getTab());
        ((TabGrid) findViewById(R.id.tabGrid)).refresh();
        hideKeyboardAndFullscreen();
    }

    /**
     * Refreshes the drawer's toolbar from the current WebView. Below 100 percent the progress bar
     * shows. The address is cut to 100 characters unless the field has focus, so this method does
     * not overwrite text being typed.
     */
    void updateToolbar() {
        int progress = getCurrentWebView().getProgress();
        findViewById(R.id.progressBar).setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        String dateTime = DateFormat.getTimeFormat(this).format(new Date());

        // Any value other than 100 adds the prefix, so progress 42 at 10:15 gives "42%  10:15".
        if (progress != 100) dateTime = progress + "%  " + dateTime;
        ((TextView) findViewById(R.id.statusView)).setText(dateTime);

        String url = getCurrentWebView().getUrl();
        if (url == null) url = "";
        if (!urlInput.hasFocus()) {
            if (url.length() > 100) url = url.substring(0, 100);
            urlInput.setText(url);
        }

        boolean isBlank = url.trim().isEmpty() || url.trim().equals("about:blank");
        forwardButton.setVisibility(getCurrentWebView().canGoForward() ? View.VISIBLE : View.GONE);
        backButton.setVisibility(getCurrentWebView().canGoBack() ? View.VISIBLE : View.GONE);
        titleView.setText(getCurrentWebView().getTitle());

        // Home shows only on a blank page, cancel only while a non-blank page loads, and reload
        // only on a loaded non-blank page. Example: progress 30 on about:blank shows home only,
        // while progress 100 on a real page shows reload only.
        homeButton.setVisibility(isBlank ? View.VISIBLE : View.GONE);
        boolean isLoading = progress < 100;
        cancelButton.setVisibility(!isLoading || isBlank ? View.GONE : View.VISIBLE);
        reloadButton.setVisibility(!isLoading && !isBlank ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes the "src:" prefix added by onSourceCode, so the download targets the page address
     * rather than the source view's address.
     */
    public void doDownload(View v) {
        String url = getCurrentWebView().getUrl();
        if (url != null && url.startsWith("src:"))
            url = url.substring("src:".length());
        DownloadHelper.download(this, url, getCurrentWebView().getTitle(), null);
    }

    public void doRestart(View view) {
        recreate();
    }

    void updateTitle() {
        titleView.setText(getCurrentWebView().getTitle());
    }

    void closeDrawer() {
        drawer.closeDrawer();
        hideKeyboardAndFullscreen();
    }

    /**
     * Returns the index of the visible page among its siblings. currentPage must be non-null.
     */
    int getCurrentPageIndex() {
        ViewGroup parent = (ViewGroup) currentPage.getParent();
        return parent.indexOfChild(currentPage);
    }

    public void goBookmarks(View v) {
        showPage(R.id.page_bookmarks);
    }

    public void goSettings(View v) {
        showPage(R.id.page_settings);
    }

    public void goTabs(View v) {
        showPage(R.id.page_tabs);
    }

    /**
     * Steps one level up the drawer screens. The add-bookmark and edit-bookmarks screens return to
     * bookmarks, a single bookmark edit returns to the edit list, and other screens return to
     * navigation. Pages indexed below minPageDepth stay put.
     */
    void goToParentPage() {
        Log.i(logTag, "goto parent page");
        if (getCurrentPageIndex() < minPageDepth) return;

        switch (currentPage.getId()) {
            case R.id.page_add_bookmark:
            case R.id.page_edit_bookmarks:
                showPage(R.id.page_bookmarks);
                break;
            case R.id.page_edit_bookmark:
                showPage(R.id.page_edit_bookmarks);
                break;
            default:
                showPage(R.id.navigation);
                break;
        }
    }



    public SharedPreferences getAppPreferences() {
        return getBrowserPrefs(this);
    }

    /**
     * Syncs each CheckBox placed directly inside the settings container with the preference named
     * by its tag, so each box needs a tag. Afterwards the settings are pushed to the tabs and the
     * strip is placed once, whether or not any value changed.
     */
    void loadSettings() {
        final SharedPreferences prefs = getAppPreferences();
        ViewGroup list = (ViewGroup) findViewById(R.id.settings_container);
        for (int i = 0; i< list.getChildCount(); i++) {
            View view = list.getChildAt(i);
            if (view instanceof CheckBox) {
                final CheckBox box = (CheckBox) view;
                final String key = box.getTag().toString();
                // A missing key is seeded from the box's layout state, so after the first run
                // every box's key exists in the prefs.
                if (prefs.contains(key)) {
                    box.setChecked(prefs.getBoolean(key, box.isChecked()));
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(key, box.isChecked());
                    editor.commit();
                }
                Log.i("setting", key + "=" + box.isChecked());
                // The listener is attached after setChecked, so loading values does not write
                // prefs. Any toggle re-applies the settings to the tabs and re-arranges the strip.
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.i("setting", key + "=" + isChecked);
                        hideKeyboardAndFullscreen();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(key, isChecked);
                        editor.commit();

                        tabs.applySettingsToTabs();
                        arrangeTabStrip();

                        // Only this setting also reloads the current page after being applied.
                        if ("desktopversion".equals(key))
                            getCurrentWebView().reload();
                    }
                });

            }
        }

        tabs.applySettingsToTabs();
        arrangeTabStrip();
    }


    /**
     * Moves the tab strip to match the "bottomtabs" setting, treating the strip as at the bottom
     * when it is the last child of its parent. When the position already matches, nothing moves,
     * so repeated calls change nothing.
     */
    void arrangeTabStrip() {
        boolean atBottom = getAppPreferences().getBoolean("bottomtabs", false);
        View tabStrip = findViewById(R.id.pager_tab_strip);
        ViewGroup parent = (ViewGroup) tabStrip.getParent();
        int parentChildCount = parent.getChildCount();
        boolean tabStripAtBottom = parent.indexOfChild(tabStrip) == parentChildCount - 1;

        // Example: children [strip, pager] with bottomtabs true gives index 0 against last index
        // 1, so the strip is removed and appended, giving [pager, strip].
        if (atBottom != tabStripAtBottom)    {
            View pager = parent.findViewById(R.id.pager);
            parent.removeView(tabStrip);
            if (atBottom) {
                parent.addView(tabStrip);
            } else {
                // Adding at the pager's index inserts the strip just before the pager.
                parent.addView(tabStrip, parent.indexOfChild(pager));
            }

            View indicator = findViewById(R.id.pageIndicator);
            ViewGroup indicatorParent = (ViewGroup) indicator.getParent();
            indicatorParent.removeView(indicator);
            // The indicator goes to the opposite end of its own parent from the strip: first when
            // the strip is at the bottom, last otherwise.
            if (atBottom)
                indicatorParent.addView(indicator, 0);
            else
                indicatorParent.addView(indicator);
        }
    }
    /**
     * Offers the current address as plain text to apps that handle ACTION_SEND.
     */
    public void onShareLink(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getCurrentWebView().getUrl());
        startActivity(intent);
    }


    /**
     * Switches the current tab to the "src:" form of its address. An address already in that form
     * is left as is, and a null address becomes just "src:".
     */
    public void onSourceCode(View v) {
        String url = getCurrentWebView().getUrl();
        if (url == null)
            url = "";
        if (!url.startsWith("src:"))
            url = "src:" + url;
        getCurrentWebView().loadUrl(url);
    }

    /**
     * Opens this app's store listing by web address. When isPackageInstalled finds the store app,
     * the intent is pinned to it so the listing opens there. Any failure, such as no activity able
     * to handle the intent, shows an "Error" toast.
     */
    public void openStorePage() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            if (isPackageInstalled(storePackage)) {
                intent.setPackage(storePackage);
            }

            startActivity(intent);
        } catch (Throwable th) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareAppLink() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.setType("text/plain");
        startActivity(intent);
    }

    public void rateApp(View v) {
        openStorePage();
    }

    /**
     * Saves the values in the add-bookmark form, which may have been edited since addBookmark
     * filled them. It then shows the bookmarks page and reloads its list.
     */
    public void saveBookmark(View v) {
        String url = ((TextView) findViewById(R.id.textBookmarkURL)).getText().toString();
        String title = ((TextView) findViewById(R.id.textBookmarkName)).getText().toString();
        bookmarks.saveBookmark(url, title);
        hideKeyboardAndFullscreen();

        goBookmarks(null);
        bookmarkList.reloadBookmarks();

        showToast("Bookmark added");
    }

    String storePackage = "com.android.vending";

    public void shareApp(View v) {
        shareAppLink();
    }

    /**
     * Fills the editor with the current homepage, which is the default when none is stored.
     */
    public void setHomepage(View v) {
        ((EditText) findViewById(R.id.homepage_address)).setText(getHomepage());
        showPage(R.id.edit_homepage);
    }

    /**
     * Stores the text as typed. Normalization happens when the homepage is loaded.
     */
    public void saveHomepage(View v) {
        String url = ((EditText) findViewById(R.id.homepage_address)).getText().toString();
        getAppPreferences().edit().putString("homepage", url).commit();
        goSettings(v);
    }

    String getHomepage() {
        return getAppPreferences().getString("homepage", "http://google.com");

    }

    /**
     * super is not called, so back does not close the activity. With the drawer open it climbs the
     * drawer screens, otherwise it steps back in the current tab's history.
     */
    @Override
    public void onBackPressed() {
        Log.i(logTag, "back button");
        if (drawer.isDrawerOpen())
            goToParentPage();
        else
            getCurrentWebView().goBack();
    }

    /**
     * Only the current tab is paused, and cookie sync stops until onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
        tabs.getTab().pause();
    }

    /**
     * The current tab is resumed before super.onResume, and cookie sync restarts afterwards.
     */
    @Override
    protected void onResume() {
        tabs.getTab().resume();
        DrawHelper.logDebug("onResume");
        DrawHelper.logDebug("super.onResume");

        super.onResume();

        DrawHelper.logDebug("this.onResume");
        CookieSyncManager.getInstance().startSync();
        DrawHelper.logDebug("onResume end");
    }
}

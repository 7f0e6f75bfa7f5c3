/*
 * Holds the browser's tabs as WebViewContainer children of a FrameLayout and shows only the
 * current tab. The tabs list and currentTab are the shared state: addTab and removeTab keep the
 * list, the child views and the selection in step, and removing the last tab adds a fresh one. The
 * silent variants change the selection without calling the activity, while setTab, newTab and
 * closeTab also refresh the browser's toolbar. Instance state saves each tab's WebView state in a
 * Bundle, and restore rebuilds the tabs from it.
 */
package com.xyz.fullscreenbrowser;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class TabStack extends FrameLayout {
    WebViewContainer currentTab;

    List<WebViewContainer> tabs = new ArrayList<>();

    public TabStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts with one tab, so currentTab is set before any caller asks for it.
        addTab();
    }

    private void updateBrowser() {
        BrowserActivity browser = getBrowserActivity();
        if (browser != null) {
            browser.updateToolbar();
            browser.hideKeyboardAndFullscreen();
        }
    }

    private BrowserActivity getBrowserActivity() {
        // The view's context is cast directly, so this view must be created inside a
        // BrowserActivity.
        return (BrowserActivity)getContext();
    }

    public WebViewContainer getTabAt(int index) {
        // Returns null for an out-of-range index instead of throwing.
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void applySettingsToTabs() {
        for(int z = 0; z < getTabCount(); z++){
            getTabAt(z).applySettings();
        }
    }

    public void removeTab(WebViewContainer tab) {
        // Remembers the selected slot so the selection stays there, e.g. closing selected C in
        // [A,B,C,D] selects D at index 2; closing the last tab clamps to the new last index.
        int index = getTabIndex();
        tabs.remove(tab);
        removeView(tab);

        // Keeps at least one tab; addTab also makes the new tab current.
        if (getTabCount() == 0) {
            addTab();
        }

        WebViewContainer selectedTab = getTabAt(Math.min(index, getTabCount() - 1));
        // Falls back to the first tab when the remembered index was -1.
        if (selectedTab == null) {
            selectedTab = getTabAt(0);
        }
        setTabSilent(selectedTab);

        // Destroyed only after another tab has been resumed and shown.
        tab.destroy();
    }

    public WebViewContainer addTab() {
        WebViewContainer newTab = new WebViewContainer(this);
        tabs.add(newTab);
        addView(newTab);
        // Every added tab becomes the current tab.
        setTabSilent(newTab);
        return newTab;
    }

    public void closeTab(WebViewContainer tab) {
        removeTab(tab);
        updateBrowser();
    }

    public WebViewContainer newTab() {
        WebViewContainer tab = addTab();
        updateBrowser();
        return tab;
    }

    public int indexOf(WebViewContainer tab) {
        for (int z = 0; z < getTabCount(); z++) {
            if (getTabAt(z) == tab) {
                return z;
            }
        }
        return -1;
    }

    public List<WebViewContainer> getAllTabs() {
        // Returns a new list, so adding to or reordering it does not change the stack's tabs.
        return new ArrayList<>(tabs);
    }

    public WebViewContainer getTab() {
        return currentTab;
    }

    public int getTabCount() {
        return tabs.size();
    }

    /**
     * Identity search that returns -1 when currentTab is not in the list.
     */
    public int getTabIndex() {
        for (int z = 0; z < getTabCount(); z++) {
            if (getTabAt(z) == currentTab) {
                return z;
            }
        }
        return -1;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        Bundle state = (Bundle)parcelable;
        super.onRestoreInstanceState(state.getParcelable("super"));

        // This drops and destroys the tab the constructor created before rebuilding from the
        // saved state.
        for (int z = 0; z < getTabCount(); z++) {
            getTabAt(z).destroy();
        }
        removeAllViews();
        tabs.clear();
        int tabCount = state.getInt("tabcount");
        for (int z = 0; z < tabCount; z++) {
            // Each restored tab goes through newTab, which selects it and updates the browser; the
            // saved index is applied only after the loop.
            WebViewContainer tab = newTab();
            tab.getWebView().restoreState(state.getBundle("tab" + z));
            tab.refreshPreview();
        }
        setTab(getTabAt(state.getInt("tabindex")));

        updateBrowser();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        // The keys tabcount, tab0..tabN-1 and tabindex must match the ones onRestoreInstanceState
        // reads.
        state.putInt("tabcount", getTabCount());
        for (int z = 0; z < getTabCount(); z++) {
            Bundle bundle = new Bundle();
            getTabAt(z).getWebView().saveState(bundle);
            state.putBundle("tab" + z, bundle);
        }
        state.putInt("tabindex", getTabIndex());

        return state;
    }

    public void setTab(WebViewContainer tab) {
        setTabSilent(tab);
        updateBrowser();
    }

    public void setTabSilent(WebViewContainer tab) {
        // Returning early for the same tab avoids pausing and resuming it.
        if (currentTab == tab) {
            return;
        }

        WebViewContainer prevTab = currentTab;
        // Hides every tab, then pauses the previous tab and resumes and shows the new one; tab
        // must not be null.
        for (int z = 0; z < getTabCount(); z++) {
            getTabAt(z).setVisibility(View.GONE);
        }

        if (prevTab != null) {
            prevTab.pause();
        }
        tab.resume();
        tab.setVisibility(View.VISIBLE);

        currentTab = tab;
    }
}

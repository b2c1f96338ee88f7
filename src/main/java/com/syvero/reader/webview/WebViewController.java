/*
 * Wraps whichever of the two custom web view classes the fragment's layout holds. setWebView
 * records the view in its typed field, clears the other one and keeps it as a plain WebView for
 * settings, scrolling and script calls. Listener and action-mode methods dispatch on which typed
 * field is set, so setWebView must come before any other call. Calling setWebView again replaces
 * the view and moves the touch rule onto the new one.
 */
package com.syvero.reader.webview;

import android.app.Activity;
import android.graphics.Paint;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Drives the text page of aDisplayTextFragment, whichever of the two web views
 * (Crosswalk-based CustomActionWebView or system CustomActionWebView_Std) the layout holds.
 */
public class WebViewController {
    /**
     * Base-class reference used for everything the two view classes share through WebView.
     */
    private WebView webView;
    private CustomActionWebView xwalkView;
    private CustomActionWebView_Std stdView;
    /**
     * Read by the touch listener at each event, so setScrollEnabled takes effect without
     * re-attaching.
     */
    private boolean scrollEnabled = true;

    public void setWebView(CustomActionWebView view) {
        xwalkView = view;
        // Leaves exactly one typed field non-null, which the dispatch methods below rely on.
        stdView = null;
        attach(view);
    }

    public void setWebView(CustomActionWebView_Std view) {
        stdView = view;
        xwalkView = null;
        attach(view);
    }

    private void attach(WebView view) {
        // The listener consumes an event only for ACTION_MOVE while scrolling is disabled, so
        // taps, long presses for selection and ACTION_UP still reach the web view.
        webView = view;
        // in paged mode the page is moved by script only, so finger drags are swallowed
        view.setOnTouchListener((v, event) -> !scrollEnabled && event.getAction() == MotionEvent.ACTION_MOVE);
    }

    public void setActionMenu(int menuResId, Activity activity) {
        if (xwalkView != null) xwalkView.setup(menuResId, activity);
        else stdView.setup(menuResId, activity);
    }

    public void setPageLoadListener(SelectionMenuListener listener) {
        if (xwalkView != null) xwalkView.setOnWebViewLoadedListener(listener);
        else stdView.setOnWebViewLoadedListener(listener);
    }

    public void setJsValueListener(ReturnJsValueListener listener) {
        if (xwalkView != null) xwalkView.setReturnJSValueListener(listener);
        else stdView.setReturnJSValueListener(listener);
    }

    public void setActionSelectListener(ActionSelectListener listener) {
        if (xwalkView != null) xwalkView.setActionSelectListener(listener);
        else stdView.setActionSelectListener(listener);
    }

    public void setImageClickListener(ImageClickListener listener) {
        if (xwalkView != null) xwalkView.setImageClickListener(listener);
        else stdView.setImageClickListener(listener);
    }

    public void setVerseToolbarListener(VerseToolbarClickListener listener) {
        if (xwalkView != null) xwalkView.setVerseToolbarClickListener(listener);
        else stdView.setVerseToolbarClickListener(listener);
    }

    public ActionMode getActionMode() {
        // Reads the public actionMode field of the active view; setActionMode writes that same
        // field.
        return xwalkView != null ? xwalkView.actionMode : stdView.actionMode;
    }

    public void setActionMode(ActionMode mode) {
        if (xwalkView != null) xwalkView.actionMode = mode;
        else stdView.actionMode = mode;
    }

    /** Settings every text page needs before the individual switches below. */
    public void initSettings() {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(false);
    }

    public void setBuiltInZoomControls(boolean enabled) { webView.getSettings().setBuiltInZoomControls(enabled); }

    public void setCacheMode(int mode) { webView.getSettings().setCacheMode(mode); }

    public void setJavaScriptEnabled(boolean enabled) { webView.getSettings().setJavaScriptEnabled(enabled); }

    public void setDomStorageEnabled(boolean enabled) { webView.getSettings().setDomStorageEnabled(enabled); }

    public void setAllowFileAccess(boolean allow) { webView.getSettings().setAllowFileAccess(allow); }

    public void setTextZoom(int percent) { webView.getSettings().setTextZoom(percent); }

    public void setScrollEnabled(boolean enabled) {
        // Also hides the vertical scrollbar, so in paged mode neither drags nor the bar move the
        // page, while setScrollY and scripts still can.
        scrollEnabled = enabled;
        webView.setVerticalScrollBarEnabled(enabled);
    }

    public void setOverScrollMode(int mode) { webView.setOverScrollMode(mode); }

    public void setScrollBarStyle(int style) { webView.setScrollBarStyle(style); }

    public void setBackgroundColor(int color) { webView.setBackgroundColor(color); }

    public void setLayerType(int layerType, Paint paint) { webView.setLayerType(layerType, paint); }

    public void setScrollY(int y) { webView.setScrollY(y); }

    /**
     * Queues action on the web view's message queue and returns false when it could not be queued.
     */
    public boolean post(Runnable action) { return webView.post(action); }

    /**
     * The result arrives asynchronously in callback on the main thread, as a JSON-encoded string.
     */
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}

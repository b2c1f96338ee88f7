/*
 * Mirrors the XWalkView-based view on the platform WebView: the same custom selection menu,
 * listener relays and link handling. setup installs the WebClient and registers the bridges at
 * once. The client registers them again after each page that finishes without a main-frame error.
 * Every menu item, copy items included, runs the injected selection script, which returns HTML
 * through JSInterface.callback. On KitKat and later the script runs through evaluateJavascript,
 * and on older versions through a javascript: URL.
 */
package com.syvero.reader.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvero.reader.R;

public class CustomActionWebView_Std extends WebView {

    public CustomActionWebView_Std(Context context) {
        super(context);

    }

    private void clearActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }


    public void setActionSelectListener(ActionSelectListener listener){
        actionSelectListener = listener;
    }

    public void setImageClickListener(ImageClickListener listener){
        imageClickListener = listener;
    }


    public void setOnWebViewLoadedListener(SelectionMenuListener s) {
        webViewLoadedListener = s;
    }

    public void setReturnJSValueListener(ReturnJsValueListener listener){
        returnJsValueListener = listener;
    }

    public void setVerseToolbarClickListener(VerseToolbarClickListener listener){
        verseToolbarListener = listener;
    }

    /**
     * Both the one-argument and the typed startActionMode overloads pass the new mode through
     * attachActionMode.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ActionMode mode = super.startActionMode(callback);
        return attachActionMode(mode);
    }

    /**
     * Each listener is optional; every relay checks it for null first.
     */
    private SelectionMenuListener webViewLoadedListener;
    ActionSelectListener actionSelectListener;
    ImageClickListener imageClickListener;
    VerseToolbarClickListener verseToolbarListener;
    ReturnJsValueListener returnJsValueListener;
    Activity activity;
    int menuResId;

    public CustomActionWebView_Std(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomActionWebView_Std(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The bridges are registered here and again after each clean page load. activity and menuResId
     * must be set before a selection menu opens, or attachActionMode throws.
     */
    public void setup(int menuResId, Activity activity) {
        setWebViewClient(new WebClient());
        addJavascriptBridges();
        this.menuResId = menuResId;
        this.activity = activity;
    }

    /**
     * loadFailed tracks the current page: it is reset in onPageStarted and set only by a
     * main-frame error. A failed subresource therefore still lets onPageFinished register the
     * bridges and fire the loaded listener.
     */
    private class WebClient extends WebViewClient {
        private boolean loadFailed;

        public WebClient() {
            super();
            this.loadFailed = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadFailed = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!this.loadFailed) {
                ((CustomActionWebView_Std) view).addJavascriptBridges();
                if(webViewLoadedListener!=null)
                {
                    webViewLoadedListener.onWebViewLoaded();
                }
            }
        }

        /**
         * The platform delivers this request-based overload from API 23 onward; only main-frame
         * errors mark the page as failed.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                loadFailed = true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isGrLink(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                getContext().startActivity(intent);
                return true;
            }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            return true;
        }


    };

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        ActionMode mode = super.startActionMode(callback, type);
        return attachActionMode(mode);
    }

    /**
     * evaluateJavascript exists from KitKat on; older versions run the script by loading a
     * javascript: URL. The result is discarded either way.
     */
    private void evaluateScript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript("javascript:" + script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    ActionMode actionMode;

    /**
     * Stores the mode, swaps its default items for the inflated menuResId items, and returns the
     * mode; null passes through unchanged.
     */
    private ActionMode attachActionMode(ActionMode mode) {

        if (mode != null) {
            Menu menu = mode.getMenu();
            actionMode = mode;
            menu.clear();
            activity.getMenuInflater().inflate(menuResId, menu);

            for (int i = 0; i < menu.size(); ++i) {
                MenuItem item = menu.getItem(i);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        requestSelectedText(item.getItemId());
                        clearActionMode();
                        return true;
                    }
                });
            }
        }
        actionMode = mode;
        return actionMode;
    }

    /**
     * Both branches build the same script text. Whether to wrap is decided in Java: the literal
     * true or false is pasted in, and it is true only for fav, comment and question. A menuId of 5
     * yields "var menuID = 5;". This script has no try block, so an empty selection throws in the
     * page and no callback is made.
     */
    private void requestSelectedText(final int menuId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateScript("(function hlSelectedText() {"
                    + "   var sel = window.getSelection();"
                    + "   var menuID = " +  menuId + ";"
                    + "   var parentID = window.getSelection().baseNode.parentNode.id;"

                    + "   var selection= window.getSelection().getRangeAt(0);"
                    + "   if (sel.rangeCount)"
                    + "      {"
                    + "       var container = document.createElement('div');"
                    + "       "
                    + "       for (var i = 0, len = sel.rangeCount; i < len; ++i)"
                    + "        {"
                    + "        \u00a0 container.appendChild(sel.getRangeAt(i).cloneContents() );"
                    + "        }"
                    + "        }"
                    + "       if(" + ((menuId == R.id.cab_menu_fav ||
                                      menuId == R.id.cab_menu_comment ||
                                      menuId == R.id.cab_menu_question)?"true":"false") + ") {"
                    + "       var selectedText = selection.extractContents();"
                    + "       var span= document.createElement(\"span\");"
                    + "       span.setAttribute('id','temp_hl_001');"
                    + "       span.appendChild(selectedText);"
                    + "       selection.insertNode(span);"
                    + "    }"
                    + "   JSInterface.callback(container.innerHTML, menuID, parentID);"
                    + "   })()");
        } else {
            loadUrl("javascript:(function hlSelectedText() {"
                + "   var sel = window.getSelection();"
                + "   var menuID = " +  menuId + ";"
                + "   var parentID = window.getSelection().baseNode.parentNode.id;"

                + "   var selection= window.getSelection().getRangeAt(0);"
                + "   if (sel.rangeCount)"
                + "      {"
                + "       var container = document.createElement('div');"
                + "       "
                + "       for (var i = 0, len = sel.rangeCount; i < len; ++i)"
                + "        {"
                + "        \u00a0 container.appendChild(sel.getRangeAt(i).cloneContents() );"
                + "        }"
                + "        }"
                + "       if(" + ((menuId == R.id.cab_menu_fav ||
                menuId == R.id.cab_menu_comment ||
                menuId == R.id.cab_menu_question)?"true":"false") + ") {"
                + "       var selectedText = selection.extractContents();"
                + "       var span= document.createElement(\"span\");"
                + "       span.setAttribute('id','temp_hl_001');"
                + "       span.appendChild(selectedText);"
                + "       selection.insertNode(span);"
                + "    }"
                + "   JSInterface.callback(container.innerHTML, menuID, parentID);"
                + "   })()");
        }
    }

    /**
     * Registers the same four names as the XWalkView variant, in a different order; page scripts
     * call them by these names.
     */
    public void addJavascriptBridges() {
        addJavascriptInterface(new JsInterfaceBridge(this), "JSInterface");
        addJavascriptInterface(new ButtonClickBridge(this), "ButtonClick");
        addJavascriptInterface(new ImageClickBridge(this), "ImageClick");
        addJavascriptInterface(new ReturnJsValueBridge(this), "ReturnJSValue");
    }

    private boolean isGrLink(String url){
        try{
            String gr = url.trim().substring(0, 5).toLowerCase();
            if(gr.equals("gr://")) return true;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private class JsInterfaceBridge {
        JsInterfaceBridge(CustomActionWebView_Std owner) {
        }

        /**
         * Strips one outer <p>...</p> pair when the text is longer than six characters. "<P>x</P>"
         * becomes "x", while "<p>a</p><p>b</p>" becomes "a</p><p>b". Null is caught and returned
         * unchanged.
         */
        private String stripParagraph(String html){
            try {
                int len = html.length();
                if (len > 6 ){
                    if ((html.substring(0, 3).toLowerCase().equals("<p>")) &&
                            (html.substring(len - 4, len).toLowerCase().equals("</p>")))
                        html =  html.substring(3, len - 4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return html;
        }


        /**
         * Receives the selected HTML, menu id and parent element id from the injected script. The
         * HTML is stripped only when a listener is set.
         */
        @JavascriptInterface
        public void callback(String html, final int menuId, final String parentId) {
            if(actionSelectListener != null) {
                //if paragraph is first and last tag remove it
                html = stripParagraph(html);
                actionSelectListener.onActionSelected(menuId, html, parentId);
            }
        }

        /**
         * Called by page scripts with the numeric id of a clicked highlight.
         */
        @JavascriptInterface
        public void hl_click(long id) {
            if(actionSelectListener != null) {
                actionSelectListener.onHighlightClicked(id);
            }
        }
    }

    private class ButtonClickBridge {
        ButtonClickBridge(CustomActionWebView_Std owner) {
        }

        /**
         * Forwards the page's toolbar source string as is.
         */
        @JavascriptInterface
        public void call(String source) {
            if(verseToolbarListener != null) {
                verseToolbarListener.onVerseToolbarClick(source);
            }
        }

        /**
         * Forwards an element id from the page together with its new visibility flag.
         */
        @JavascriptInterface
        public void saveVisibility(String id, boolean isVisible) {
            if(verseToolbarListener != null) {
                verseToolbarListener.onVisibilityChanged(id, isVisible);
            }
        }
    }
    private class ReturnJsValueBridge {
        public ReturnJsValueBridge(CustomActionWebView_Std owner) {
        }

        /**
         * Relays a named value returned by a page script to the listener.
         */
        @JavascriptInterface
        public void returnJSValue(String item, String value) {
            if(returnJsValueListener != null) {
                returnJsValueListener.onReturnJSValue(item, value);
            }
        }
    }
    private class ImageClickBridge {
        ImageClickBridge(CustomActionWebView_Std owner) {
        }

        /**
         * Passes the three page strings to the listener in the same order.
         */
        @JavascriptInterface
        public void call(String a, String d, String c) {
            if(imageClickListener != null)
                imageClickListener.onImageClick(a,d, c);
        }
    }

}

/*
 * An XWalkView subclass that replaces the text-selection menu with items from a given menu
 * resource and relays user actions and page events to optional listeners. setup must run before a
 * selection menu appears, because attachActionMode inflates menuResId through activity. setup also
 * installs the resource client, whose load-finished callback registers the four JavaScript bridge
 * objects and then notifies the loaded listener. Copy-type menu items read the plain selection
 * text. Other items inject a script that serializes the selected HTML, optionally wraps it in a
 * span with id temp_hl_001, and answers through the JSInterface bridge. Links are never loaded in
 * the view itself; each becomes an ACTION_VIEW intent.
 */
package com.syvero.reader.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;

import com.syvero.reader.R;

import org.json.JSONArray;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class CustomActionWebView extends XWalkView {

    /**
     * Called with each scroll change of this view, after the base class has handled it.
     */
    public interface ScrollChangedCallback {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private ScrollChangedCallback scrollChangedCallback;

    public CustomActionWebView(Context context) {
        super(context);

    }

    private void clearActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedCallback != null)
            scrollChangedCallback.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Reports horizontal scrolling as impossible in both directions, whatever the content width.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }


    public void setActionSelectListener(ActionSelectListener listener){
        actionSelectListener = listener;
    }

    public void setImageClickListener(ImageClickListener listener){
        imageClickListener = listener;
    }

    public void setOnScrollChangedCallback(ScrollChangedCallback scChngCb) {
        scrollChangedCallback = scChngCb;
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
     * Both action-mode entry points pass the new mode through attachActionMode so the custom menu
     * replaces the default one.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        ActionMode mode = super.startActionMode(callback, type);
        return attachActionMode(mode);
    }


    @Override
    public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback, int type){
        // The mode is started on this view rather than on originalView, so a selection begun by a
        // child also gets the custom menu.
        ActionMode mode = super.startActionMode(callback, type);
        return attachActionMode(mode);
    }

    /**
     * Every bridge method and callback checks its listener for null and otherwise does nothing.
     */
    private SelectionMenuListener webViewLoadedListener;
    ActionSelectListener actionSelectListener;
    ImageClickListener imageClickListener;
    VerseToolbarClickListener verseToolbarListener;
    ReturnJsValueListener returnJsValueListener;
    Activity activity;
    int menuResId;

    public CustomActionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomActionWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    /**
     * Must be called before selection begins, since a null activity makes attachActionMode throw.
     * The bridges are registered only once the next page load finishes.
     */
    public void setup(int menuResId, Activity activity) {
        setResourceClient(new ResourceClient(this));
        this.menuResId = menuResId;
        this.activity = activity;
    }

    /**
     * The three copy ids take the plain-text path. Every other id runs the script, which wraps the
     * selection in the temp span only for fav, comment and question. With no selection, baseNode
     * is null and the script throws inside its own try, so the error is logged to the page console
     * and no callback reaches Java.
     */
    private void handleMenuAction(final int itemId) {

        if (itemId == R.id.cab_menu_copy ||  itemId == R.id.cab_menu_copywithlink ||  itemId == R.id.cab_menu_copywithref){
                    requestSelectedText(itemId);
                    return;
                }   //else execute the javascipt function
        boolean highlight = false;
        if( itemId == R.id.cab_menu_fav ||
            itemId == R.id.cab_menu_comment ||
            itemId == R.id.cab_menu_question)
            highlight = true;
                    String js = "(function hlSelectedText() {"
                            + "try {"
                            + "   var sel = window.getSelection();"
                            + "   var menuID = " +  itemId + ";"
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
                            + "       if(" + (highlight?"true":"false") + ") {"
                            + "       var selectedText = selection.extractContents();"
                            + "       var span= document.createElement(\"span\");"
                            + "       span.setAttribute('id','temp_hl_001');"
                            + "       span.appendChild(selectedText);"
                            + "       selection.insertNode(span);"
                            + "    }"
                            + "   JSInterface.callback(container.innerHTML, menuID, parentID);"
                            + "}"
                            + "catch(err) {" +
    "console.log(err.message);" +
    "}"
                            + "   })()";
                    // The return value is ignored; the outcome arrives later through
                    // JSInterface.callback.
                    evaluateJavascript("javascript:" + js, (ValueCallback<String>) null);      //call to javascript for highlighting
                    return;
    }

    public ActionMode actionMode;

    /**
     * Clears the mode's default items, inflates menuResId, and gives each item a listener that
     * runs the action, finishes the mode and returns true to consume the click. A null mode is
     * stored and returned as is.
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
                        handleMenuAction(item.getItemId());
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
     * The result comes back JSON-encoded as a quoted string. Wrapping it in brackets and reading
     * element 0 of the parsed array unescapes it, so "\"a\\nb\"" becomes a, newline, b. If parsing
     * fails, the raw string is passed on. A null result gives empty text when a listener is set.
     * parentId is always empty on this path.
     */
    private void requestSelectedText(final int menuId){
        evaluateJavascript("(function(){return window.getSelection().toString()})()",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if (s == null) {
                            if(actionSelectListener != null) {
                                actionSelectListener.onActionSelected(menuId, "", "");
                                return;
                            }
                        }

                        try {
                            s = new JSONArray("[" + s + "]").getString(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(actionSelectListener != null)
                            actionSelectListener.onActionSelected(menuId, s, "");
                    }
                }
        );
    }
    /**
     * loadFailed is set only to false in this class, so every finished load registers the bridges
     * and notifies the listener.
     */
    private class ResourceClient extends XWalkResourceClient {
        private boolean loadFailed;

        public ResourceClient(XWalkView view) {
            super(view);
            this.loadFailed = false;
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            if (!this.loadFailed) {
                ((CustomActionWebView) view).addJavascriptBridges();
                if(webViewLoadedListener!=null)
                {
                    webViewLoadedListener.onWebViewLoaded();
                }
            }
        }
        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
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

    /**
     * These are the names page scripts call: ReturnJSValue, JSInterface, ButtonClick and
     * ImageClick.
     */
    public void addJavascriptBridges() {
        addJavascriptInterface(new ReturnJsValueBridge(this), "ReturnJSValue");
        addJavascriptInterface(new JsInterfaceBridge(this), "JSInterface");
        addJavascriptInterface(new ButtonClickBridge(this), "ButtonClick");
        addJavascriptInterface(new ImageClickBridge(this), "ImageClick");
    }

    /**
     * Case-insensitive match on the first five characters of the trimmed url. A url shorter than
     * five characters throws in substring and is treated as not matching.
     */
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
        JsInterfaceBridge(CustomActionWebView owner) {
        }

        /**
         * Removes one outer <p>...</p> pair, ignoring case, only when the text is longer than six
         * characters. "<p>Hi</p>" (9 characters) becomes "Hi", and "<p></p>" (7) becomes empty;
         * inner paragraphs stay. A null input is caught and returned as null.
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
         * Called by the injected selection script with the selected HTML, the menu id and the id
         * of the selection's parent element.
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
         * Page scripts report a click on an existing highlight with its numeric id.
         */
        @JavascriptInterface
        public void hl_click(long id) {
            if(actionSelectListener != null) {
                actionSelectListener.onHighlightClicked(id);
            }
        }
    }

private class ButtonClickBridge {
    ButtonClickBridge(CustomActionWebView owner) {
    }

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
        public ReturnJsValueBridge(CustomActionWebView owner) {
        }

        @JavascriptInterface
        public void returnJSValue(String item, String value) {
            if(returnJsValueListener != null) {
                returnJsValueListener.onReturnJSValue(item, value);
            }
        }
    }
    private class ImageClickBridge {
        ImageClickBridge(CustomActionWebView owner) {
        }

        /**
         * Forwards the three page strings unchanged, in the same order.
         */
        @JavascriptInterface
        public void call(String a, String d, String c) {
            if(imageClickListener != null)
            imageClickListener.onImageClick(a,d, c);
        }
    }

}

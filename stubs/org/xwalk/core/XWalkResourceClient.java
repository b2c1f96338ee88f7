// Stand-in for Crosswalk's org.xwalk.core.XWalkResourceClient, not the real library: the load
// callbacks of an XWalkView. XWalkView.setResourceClient wires them to the system WebView's
// WebViewClient (onPageFinished -> onLoadFinished, shouldOverrideUrlLoading -> same).
package org.xwalk.core;

public class XWalkResourceClient {
    /** A client for view; it takes effect once given to view.setResourceClient(..). */
    public XWalkResourceClient(XWalkView view) {
    }

    /** Called when the page in view has finished loading url. Nothing to do by default. */
    public void onLoadFinished(XWalkView view, String url) {
    }

    /** Return true to keep view from loading url itself (the client handles it). */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}

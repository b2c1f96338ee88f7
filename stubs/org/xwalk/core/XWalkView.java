// Stand-in for Crosswalk's org.xwalk.core.XWalkView (a bundled Chromium renderer), not the real
// library: the system android.webkit.WebView with Crosswalk's defaults (JavaScript and DOM
// storage on), its load(url, content) and setResourceClient(XWalkResourceClient).
// Bridges: the system WebView exposes only methods annotated with android.webkit.JavascriptInterface,
// and an interface added with addJavascriptInterface is visible from the next page load on.
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class XWalkView extends WebView {

    public XWalkView(Context context) {
        super(context);
        init();
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /** Loads url, or when content is given, shows content with url as its base address. */
    public void load(String url, String content) {
        if (content == null || content.isEmpty()) {
            loadUrl(url);
        } else {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void setResourceClient(final XWalkResourceClient client) {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                client.onLoadFinished(XWalkView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(XWalkView.this, url);
            }
        });
    }
}

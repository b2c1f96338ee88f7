/*
 * Reads the INT_WEBVIEW_URL string extra and loads it with JavaScript on. The plain WebViewClient
 * keeps link navigation inside this web view instead of handing it to another app.
 */
package com.syvero.reader.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvero.reader.R;

/** Shows the web page named by the INT_WEBVIEW_URL extra inside the app. */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_page);
        WebView webView = findViewById(R.id.webview_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("INT_WEBVIEW_URL");
        // Without the extra the page stays blank.
        if (url != null) webView.loadUrl(url);
    }
}

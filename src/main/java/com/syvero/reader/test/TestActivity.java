/*
 * Displays the R.string.html markup in a WebView with JavaScript enabled, and a button scrolls the
 * page to the element whose id is 16. The HTML wrapper adds a scroll helper that adds up
 * offsetLeft and offsetTop along the element's offsetParent chain to get its page position.
 */
package com.syvero.reader.test;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.syvero.reader.R;

public class TestActivity extends Activity {
    WebView webView;
    Button scrollButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        webView = (WebView) findViewById(R.id.webview);
        scrollButton = (Button) findViewById(R.id.scroll);
        // With a WebChromeClient set, the alert() inside the page's scroll function shows a dialog
        // instead of being dropped.
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        String summary = getString(R.string.html);
        // For example, an element with offsetTop 40 inside a parent at offsetTop 100 gives y =
        // 140; the loop ends when offsetParent is null. A missing id also gives null, so the page
        // scrolls to 0,0.
        webView.loadDataWithBaseURL("", "<html><head><script language=\"javascript\">function scroll(msg) {" +
                "   alert(msg);" +
                "}" +
                "function webviewScrollTo(id){" +
                "    var elem = document.getElementById(id);\n" +
                "    var x = 0;\n" +
                "    var y = 0;\n" +
                "    while (elem != null) {\n" +
                "        x += elem.offsetLeft;\n" +
                "        y += elem.offsetTop;\n" +
                "        elem = elem.offsetParent;\n" +
                "    }\n" +
                "    window.scrollTo(x, y);" +
                "}" +
                "</script></head><body>" + summary + "</body></html>", "text/html", "UTF-8", null);
        scrollButton.setOnClickListener(v -> {
            // post queues the call on the WebView's UI thread after pending layout work.
            webView.post(() -> {
                webView.evaluateJavascript("javascript: webviewScrollTo('" + 16 + "');", null);
            });
        });

    }
}

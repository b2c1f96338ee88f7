/*
 * Loads HTML from a string resource into a CustomActionWebView inside a page whose script can
 * scroll to an element by id, and wires a button that calls that script.
 */
package com.syvero.reader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.syvero.reader.webview.CustomActionWebView;

public class TestActivity extends Activity {

    CustomActionWebView webView;
    Button scrollButton;
    /**
     * JavaScript is enabled before loading so the inline script can run. webviewScrollTo sums
     * offsetLeft and offsetTop up the offsetParent chain to get the element's page position, then
     * scrolls there.
     */
    protected void loadContent() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        String html = getString(R.string.html);
        webView.loadDataWithBaseURL(
                "",
                "<html><head><script language=\"javascript\">function scroll(msg) {   alert(msg);}function webviewScrollTo(id){    var elem = document.getElementById(id);\n" +
                        "    var x = 0;\n" +
                        "    var y = 0;\n" +
                        "    while (elem != null) {\n" +
                        "        x += elem.offsetLeft;\n" +
                        "        y += elem.offsetTop;\n" +
                        "        elem = elem.offsetParent;\n" +
                        "    }\n" +
                        "    window.scrollTo(x, y);}</script></head><body>" + html + "</body></html>",
                "text/html",
                "UTF-8",
                null
        );
        // Posted to the view so evaluateJavascript runs on the UI thread. It scrolls to the
        // element with id '16'.
        scrollButton.setOnClickListener(view -> webView.post(() -> webView.evaluateJavascript("javascript: webviewScrollTo('16');", null)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        webView = (CustomActionWebView) findViewById(R.id.webview);
        scrollButton = (Button) findViewById(R.id.scroll);
        loadContent();
    }
}

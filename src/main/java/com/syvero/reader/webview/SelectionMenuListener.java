package com.syvero.reader.webview;

/** Told when a text web view has finished loading its page. */
public interface SelectionMenuListener {
    void onWebViewLoaded();
}

package com.syvero.reader.webview;

/** Receives clicks on images of a text web view. */
public interface ImageClickListener {
    void onImageClick(String url, String title, String thumbUrl);
}

package com.syvero.reader.webview;

/** Receives values that page scripts return through the ReturnJSValue bridge. */
public interface ReturnJsValueListener {
    void onValueReturned(String type, String value);

    default void onReturnJSValue(String type, String value) {
        onValueReturned(type, value);
    }
}

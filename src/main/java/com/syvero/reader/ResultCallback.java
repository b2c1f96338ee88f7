package com.syvero.reader;

/**
 * Receives the text a background request (ShareTextTask) returns, on the UI thread.
 */
public abstract class ResultCallback {

    public abstract void onResult(String result);
}

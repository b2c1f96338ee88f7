/*
 * Background task that turns the name-value pairs into a map, posts it through AppUtils.httpPost,
 * and hands the trimmed reply to the callback on the main thread.
 */
package com.syvero.reader;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.NameValuePair;

import java.util.HashMap;
import java.util.List;

/**
 * Posts the form fields to url in the background and hands the response text ("" on failure)
 * to the callback.
 */
public class ShareTextTask extends AsyncTask<Void, Void, String> {

    private final String url;
    private final List<? extends NameValuePair> params;
    private final ResultCallback callback;

    public ShareTextTask(Context context, String url, List<? extends NameValuePair> params, ResultCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        HashMap<String, String> fields = new HashMap<>();
        // A map keeps one value per name, so when names repeat the last pair wins; params must not
        // be null.
        for (NameValuePair pair : params)
            fields.put(pair.getName(), pair.getValue());
        String result = AppUtils.httpPost(url, fields);
        // A null reply from httpPost becomes "", so the callback never gets null.
        return result == null ? "" : result.trim();
    }

    @Override
    protected void onPostExecute(String result) {
        // With a null callback the result is dropped.
        if (callback != null)
            callback.onResult(result);
    }
}

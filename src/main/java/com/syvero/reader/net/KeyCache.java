/*
 * Returns a string cached in shared preferences under prefKey, and refreshes it from url on a
 * background thread once the stored time is over two hours old and a network is available. The
 * caller always gets the stored value at once. A refreshed key shows up only on a later call.
 */
package com.syvero.reader.net;

import com.syvero.reader.AppUtils;
import com.syvero.reader.compare.StringUtils;

public class KeyCache {
    String url, prefKey;

    public KeyCache(String key, String theUrl) {
        prefKey = key;
        url = theUrl;
    }

    public String getCachedKey() {
        String key = "";
        try {
            long storeGap = 2 * 60 * 60 * 1000; //2 hours in msec
            long lastChecked = AppUtils.prefs.getLong(prefKey + "time", 0);
            long now = System.currentTimeMillis();
            boolean getUpdated = (lastChecked + storeGap < now) && AppUtils.isNetworkAvailable();
            if (getUpdated) {
                // The download result is stored as-is. A refresh started at the same time as
                // another can both write.
                Thread thread = new Thread(() -> {
                    String fromServer = StringUtils.downloadText(url);
                    storeKey(fromServer);
                });
                thread.start();
            }
            key = AppUtils.prefs.getString(prefKey + "key", "");
            return key;
        }
        catch (Exception e) {
            //
        }
        return key;
    }

    public void storeKey(String key) {
        // The key and its timestamp are committed in two separate synchronous edits, key first.
        AppUtils.prefs.edit().putString(prefKey + "key", key).commit();
        AppUtils.prefs.edit().putLong(prefKey + "time", System.currentTimeMillis()).commit();
    }
}

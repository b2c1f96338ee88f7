package com.syvero.reader.net;

import com.syvero.reader.GitabaseApplication;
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
            long lastChecked = GitabaseApplication.prefs.getLong(prefKey + "time", 0);
            long now = System.currentTimeMillis();
            boolean getUpdated = (lastChecked + storeGap < now) && GitabaseApplication.isNetworkAvailable();
            if (getUpdated) {
                Thread thread = new Thread(() -> {
                    String fromServer = StringUtils.downloadText(url);
                    storeKey(fromServer);
                });
                thread.start();
            }
            key = GitabaseApplication.prefs.getString(prefKey + "key", "");
            return key;
        }
        catch (Exception e) {
            //
        }
        return key;
    }

    public void storeKey(String key) {
        GitabaseApplication.prefs.edit().putString(prefKey + "key", key).commit();
        GitabaseApplication.prefs.edit().putLong(prefKey + "time", System.currentTimeMillis()).commit();
    }
}

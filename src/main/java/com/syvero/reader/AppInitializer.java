package com.syvero.reader;

/**
 * Sets the server addresses AppUtils works with, before AppUtils.onCreate reads the
 * "gitabase_server" preference (which overrides serverUrl).
 */
public class AppInitializer {

    /** the app's own server: help, downloads, updates, licence and the gitabase list */
    public static final String DEFAULT_SERVER_URL = "http://www.bookreader.example";
    /** path of the list of downloadable gitabases, appended to serverUrl ("?lang=..&type=..") */
    public static final String GITABASE_LIST_PATH = "/gb/get_gitabases.php";

    public static void init() {
        AppUtils.serverUrl = DEFAULT_SERVER_URL;
        AppUtils.fallbackUrl = GITABASE_LIST_PATH;
        // get_links.php and redirect.php are served from the root of the same server
        String server = AppUtils.prefs == null ? DEFAULT_SERVER_URL
                : AppUtils.prefs.getString("gitabase_server", DEFAULT_SERVER_URL);
        AppUtils.mirrorUrl = server + "/";
    }
}

/*
 * Holds an app's name, icon, description and package parsed from one JSON object. The constructor
 * requires six keys and throws JSONException if any of them is missing.
 */
package com.syvero.reader.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    public String name;
    public String icon;
    public String description;
    public String packageName;

    public AppInfo(JSONObject jobj) throws JSONException {
        String lang = jobj.getString("lang");
        icon = jobj.getString("icon");
        String content_langs = jobj.getString("content_langs");
        name = jobj.getString("name");
        description = jobj.getString("descr");
        packageName = jobj.getString("package");
    }
}

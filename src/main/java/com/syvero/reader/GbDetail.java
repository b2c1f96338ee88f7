package com.syvero.reader;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A gitabase offered by the server, one entry of the "gitabases" list
 * (keys: type, lang, name, title, icon, gbversion, url, zipsize, size).
 */
public class GbDetail implements Serializable {
    public String textType = "";
    public String fileName = "";
    public String language = "";
    public String name = "";
    public String title = "";
    public String iconUrl = "";
    public String version = "";
    public String url = "";
    public String zippedSize = "0";
    public String unzippedSize = "0";
    public String archiveSize = "0";
    public String unpackedSize = "0";

    public GbDetail(JSONObject json) {
        textType = json.optString("type", "");
        fileName = textType;
        language = json.optString("lang", "");
        name = json.optString("name", "");
        title = json.optString("title", name);
        iconUrl = json.optString("icon", "");
        version = json.optString("gbversion", "");
        url = json.optString("url", "");
        zippedSize = json.optString("zipsize", "0");
        unzippedSize = json.optString("size", "0");
        archiveSize = zippedSize;
        unpackedSize = unzippedSize;
    }

    @Override
    public String toString() {
        return name;
    }
}

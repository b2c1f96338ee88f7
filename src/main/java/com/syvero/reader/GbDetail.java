package com.syvero.reader;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A gitabase offered by the server, one entry of its "gitabases" list. The keys are the field names;
 * fileName is the gitabase's type (texts, help ...), the name the app knows it by.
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
        textType = json.optString("textType", "");
        fileName = textType;
        language = json.optString("language", "");
        name = json.optString("name", "");
        title = json.optString("title", name);
        iconUrl = json.optString("iconUrl", "");
        version = json.optString("version", json.optString("gbversion", ""));
        url = json.optString("url", "");
        zippedSize = json.optString("zippedSize", "0");
        unzippedSize = json.optString("unzippedSize", "0");
        archiveSize = json.optString("archiveSize", zippedSize);
        unpackedSize = json.optString("unpackedSize", unzippedSize);
    }

    @Override
    public String toString() {
        return name;
    }
}

package com.syvero.reader.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a language's display name, code and icon URL. Keys are read in order, and a JSONException
 * is only printed, so a missing key leaves that field and later ones null. isOpen and msg must
 * exist but are not stored.
 */
public class LanguageInfo {
    public String name;
    public String lang;
    public String iconUrl;

    public LanguageInfo() {
    }

    public LanguageInfo(JSONObject json) {
        try{
            name = json.getString("name");
            lang = json.getString("lang");
            iconUrl = json.getString("iconURL");

            boolean isOpen = json.getBoolean("isOpen");
            String msg = json.getString("msg");
        } catch (JSONException e){
            e.printStackTrace();
        }
    }
}

/*
 * Holds a shop entry's name, lang and icon URL, left null by the empty constructor or filled from
 * a JSON object.
 */
package com.syvero.reader.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GBShop {
    public String name;
    public String lang;
    public String iconURL;

    public GBShop(){}

    public GBShop(JSONObject js){
        // getString throws on a missing key, so fields after it stay null; the exception is
        // printed, not rethrown.
        try {
            this.name = js.getString("name");
            this.lang = js.getString("lang");
            this.iconURL = js.getString("iconURL");
            boolean isOpen = js.getBoolean("isOpen");
            String msg = js.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

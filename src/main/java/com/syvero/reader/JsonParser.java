package com.syvero.reader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a server response into a JSONObject (ServerCommunicator).
 */
public class JsonParser {

    /** The JSON object in text, or null when text holds none. */
    public JSONObject parse(String text) {
        if (text == null)
            return null;
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        if (start < 0 || end < start)
            return null;
        try {
            return new JSONObject(text.substring(start, end + 1));
        } catch (JSONException e) {
            return null;
        }
    }
}

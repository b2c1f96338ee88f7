/*
 * Parses a chapter's title and its text items from JSON, building one TextItem for each element of
 * the texts array.
 */
package com.syvero.reader.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chapter {
    public String title;


    public ArrayList<TextItem> texts;
    public boolean loaded = false;

    public boolean isLoaded(){
        return loaded;
    }

    public Chapter(){
        loaded = false;
    }

    /**
     * number must be present or getInt throws. Any missing key or bad text entry throws
     * JSONException out of the constructor, so no partly built chapter is returned.
     */
    public Chapter(JSONObject jobj) throws JSONException {
        loaded = false;
        int number = jobj.getInt("number");
        title = jobj.getString("title");

        texts = new ArrayList<>();

        JSONArray jsonTexts = jobj.getJSONArray("texts");

        texts = new ArrayList<>();
        for(int i = 0; i< jsonTexts.length(); i++){
            JSONObject jsonTxt = jsonTexts.getJSONObject(i);
            TextItem txt = new TextItem(jsonTxt);
            texts.add(txt);
        }
    }
}

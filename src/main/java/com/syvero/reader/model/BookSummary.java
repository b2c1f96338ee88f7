/*
 * Holds a book's id, title, author and cover URL. The JSON constructor reads the keys in order and
 * only prints a JSONException. A missing key therefore leaves that field and every later one null.
 * price must also be present, but an absent price leaves the earlier fields set.
 */
package com.syvero.reader.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSummary {

    public String uid;
    public String title;
    public String author;
    public String coverImage;

    public BookSummary() {
    }

    public BookSummary(JSONObject json) {
        try{
            uid = json.getString("uid");
            title = json.getString("title");
            author = json.getString("author");
            coverImage = json.getString("cover_image");

            int price = json.getInt("price");
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

}

/*
 * Extends Book with a shop book's detail fields plus an error flag and message. One constructor
 * hands a JSON object to Book; the other builds an error-only response.
 */
package com.syvero.reader.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShopBookDetailResp extends Book {
    public boolean isError = false;
    public String errMsg = "";
    public String _id;
    public String uid;
    public String short_contents;
    public String purport_size;
    public String editors_choice;
    public String text_size;
    public String lang;
    public int images_count=0;
    public ArrayList<ShopBookContent> contents;
    /**
     * True only when editors_choice is exactly "1"; null, "0" or any other value gives false.
     */
    @Override
    public boolean isRecommended(){
        if(editors_choice == null){
            return false;
        }
        return editors_choice.equals("1");
    }

    public ShopBookDetailResp(JSONObject js) {
        super(js);
    }

    /**
     * Detail fields keep their defaults, for example images_count stays 0.
     */
    public ShopBookDetailResp(boolean isError, String errMsg) {
        this.isError = isError;
        this.errMsg = errMsg;
    }
}

/*
 * Holds the SQL_Images rows of a response and writes them into the database reached through
 * GitaDatabase.
 */
package com.syvero.reader.model;

import android.content.ContentValues;

import com.syvero.reader.GitaDatabase;
import com.syvero.reader.shop.book.model.SQL_Images;

import java.util.ArrayList;

public class ShopBookImagesResp {
    public boolean isError = false;
    public String errMsg = "";
    public ArrayList<SQL_Images> images;
    public void extract(GitaDatabase h){
        // A null or empty list inserts nothing.
        if (images==null) return;
        if(images.size()>0){
            // Columns are read once from the first row and reused for every row, so all rows are
            // treated as one layout.
            ArrayList<String> columns = images.get(0).getColumns(h);
            for(int i=0; i<images.size(); i++) {
                SQL_Images im = images.get(i);
                ContentValues contentValues = im.toContentValues(columns, im);
                // A failing insert throws out of the loop, and rows inserted before it stay.
                h.getDatabase().insertOrThrow( im.table, null, contentValues);
            }
        }
    }
}

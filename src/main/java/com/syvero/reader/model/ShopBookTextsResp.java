/*
 * Holds the SQL_Texts rows of a response and inserts each one into its table through GitaDatabase.
 */
package com.syvero.reader.model;

import android.content.ContentValues;

import com.syvero.reader.GitaDatabase;
import com.syvero.reader.shop.book.model.SQL_Texts;

import java.util.ArrayList;

public class ShopBookTextsResp {
    public String errMsg = "";
    public ArrayList<SQL_Texts> texts;
    public void extract(GitaDatabase h){
        // A null or empty list inserts nothing.
        if (texts==null) return;
        if(texts.size()>0){
            // The first row's column list is reused for every row; with three rows, getColumns
            // runs once and insertOrThrow runs three times.
            ArrayList<String> columns = texts.get(0).getColumns(h);
            for(int i=0; i<texts.size(); i++) {
                SQL_Texts tx = texts.get(i);
                ContentValues contentValues = tx.toContentValues(columns, tx);
                h.getDatabase().insertOrThrow( tx.table, null, contentValues);
            }
        }
    }
}

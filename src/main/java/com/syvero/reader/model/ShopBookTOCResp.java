/*
 * Holds a book's table of contents as returned by the shop, with an error flag and message.
 * extract writes chapters, then text numbers, then image numbers, and finally the book row into
 * the database, each with insertOrThrow. Each row goes to the table named by its own table field,
 * and its columns come from the first element of its list.
 */
package com.syvero.reader.model;

import android.content.ContentValues;
import android.util.Log;

import com.syvero.reader.GitaDatabase;
import com.syvero.reader.shop.book.model.SQL_Book;
import com.syvero.reader.shop.book.model.SQL_Chapter;
import com.syvero.reader.shop.book.model.SQL_ImageNums;
import com.syvero.reader.shop.book.model.SQL_TextNums;

import java.util.ArrayList;

public class ShopBookTOCResp {
    public boolean isError = false;
    public String errMsg = "";
    public SQL_Book book;
    public ArrayList<SQL_Chapter> chapters;
    public ArrayList<SQL_TextNums> textnums;
    public ArrayList<SQL_ImageNums> image_nums;

    public void extract(GitaDatabase h){
        // A null chapter list ends the method here, so text numbers, image numbers and the book
        // are not written either.
        if (chapters==null) return;
        if(chapters.size()>0){
            // The column list is taken once from the first chapter and reused for every chapter.
            ArrayList<String> columns = chapters.get(0).getColumns(h);
            for(int i=0; i<chapters.size(); i++) {
                SQL_Chapter chapter = chapters.get(i);
                ContentValues contentValues = chapter.toContentValues(columns, chapter);
                Log.d("extract", chapter.toString());
                // insertOrThrow throws on a failed insert such as a duplicate key; no transaction
                // is opened here, so rows inserted before the failure stay in the database.
                h.getDatabase().insertOrThrow( chapter.table, null, contentValues);
            }
        }
        if(textnums!=null && textnums.size()>0){
            ArrayList<String> columns = textnums.get(0).getColumns(h);
            for(int i=0; i<textnums.size(); i++) {
                SQL_TextNums tn = textnums.get(i);
                ContentValues contentValues = tn.toContentValues(columns, tn);
                Log.d("extract", tn.toString());
                h.getDatabase().insertOrThrow( tn.table, null, contentValues);
            }
        }
        if(image_nums!=null && image_nums.size()>0){
            ArrayList<String> columns = image_nums.get(0).getColumns(h);
            for(int i=0; i<image_nums.size(); i++) {
                SQL_ImageNums iumns = image_nums.get(i);
                ContentValues contentValues = iumns.toContentValues(columns, iumns);
                h.getDatabase().insertOrThrow( iumns.table, null, contentValues);
            }
        }

        // The book is written last, so a null book skips only its own row.
        if (book==null) return;
        ArrayList<String> columns = book.getColumns(h);
        ContentValues contentValues = book.toContentValues(columns, book);
        h.getDatabase().insertOrThrow( book.table, null, contentValues);
    }

    @Override
    public String toString() {
        // Reports only the chapter list, not the book, text numbers or image numbers.
        return "chapters.size="+chapters.size()+":["+chapters.toString()+"]";
    }
}

package com.syvero.reader.shop.book.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.syvero.reader.GitaDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** A row of a gitabase table sent by the shop; its public fields are named after the table's columns. */
public class SqlTable {
    public String table;

    public SqlTable(String table) {
        this.table = table;
    }

    /** Columns the table has in the given gitabase. */
    public ArrayList<String> getColumns(GitaDatabase db) {
        ArrayList<String> columns = new ArrayList<>();
        Cursor c = db.getDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext())
            columns.add(c.getString(c.getColumnIndex("name")));
        c.close();
        return columns;
    }

    /** The row's field values for those of the columns it has. */
    public ContentValues toContentValues(ArrayList<String> columns, Object row) {
        ContentValues values = new ContentValues();
        for (Field f : row.getClass().getFields()) {
            if (!columns.contains(f.getName()))
                continue;
            try {
                Object v = f.get(row);
                values.put(f.getName(), v == null ? null : String.valueOf(v));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return values;
    }
}

/*
 * Stores a book's metadata. fields packs several values separated by '|', which the getters split
 * on first use and then cache.
 */
package com.syvero.reader.model;

public class BookInfo {
    public String fields;// '|'-separated values, split lazily
    public String isbn;
    public int flags;

    public long timestamp = 0;
    public long lastOpened = 0;

    public int pageCount;


    public int rating, year;
    public String author, language, format, edition, publisher, series;
    public String coverUrl;
    public int size;
    public String note = "";

    public long updatedTime = 0;
    public long created = 0;
    public boolean hidden = false;
    public int progress = 0;


    /**
     * The cache is filled once, so a later change to fields is not seen by the getters.
     */
    private String[] parts = null;
    private void splitFields(){
        if(parts == null){
            parts = fields.split("\\|");
        }
    }

    /**
     * String.split drops trailing empty strings, so "a|b||" yields two parts and getThirdPart then
     * throws ArrayIndexOutOfBoundsException. A null fields throws NullPointerException.
     */
    public String getThirdPart(){
        splitFields();

        return parts[2];
    }

    public String getSecondPart(){
        splitFields();

        return parts[1];
    }
    public String getFirstPart(){
        splitFields();

        return parts[0];
    }


    public String getFourthPart(){
        splitFields();

        return parts[3];
    }
}

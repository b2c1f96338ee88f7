/*
 * A row of the image_nums table. The constructor hands the table name to SqlTable, and the public
 * string fields hold the column values.
 */
package com.syvero.reader.shop.book.model;

public class SQL_ImageNums extends SqlTable {
    public String bid;
    public String sid;
    public String cid;
    public String tnum;
    public String text_id;
    public String image_id;
    public String type;
    public String desc;
    public String kind;

    public SQL_ImageNums() {
        // This name is the table that SqlTable records for this row type.
        super("image_nums");
    }

    @Override
    public String toString() {
        // Every field is wrapped in quotes; a null field prints as 'null', as in bid='null', so an
        // unset field looks like the string null.
        return "SQL_ImageNums{" +
                "bid='" + bid + '\'' +
                ", sid='" + sid + '\'' +
                ", cid='" + cid + '\'' +
                ", tnum='" + tnum + '\'' +
                ", text_id='" + text_id + '\'' +
                ", image_id='" + image_id + '\'' +
                ", type='" + type + '\'' +
                ", desc='" + desc + '\'' +
                ", kind='" + kind + '\'' +
                '}';
    }
}

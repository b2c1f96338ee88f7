/*
 * A row of the texts table with seven public string columns, from _id to comment. The constructor
 * gives SqlTable the table that ShopBookTextsResp.extract inserts into.
 */
package com.syvero.reader.shop.book.model;

public class SQL_Texts extends SqlTable {

    public String _id;
    public String sanskrit;
    public String translit;
    public String translit_srch;
    public String transl1;
    public String transl2;
    public String comment;

    public SQL_Texts() {
        super("texts");
    }

    @Override
    public String toString() {
        // A null column prints as 'null' inside its quotes, for example comment='null'.
        return "SQL_Texts{" +
                "_id='" + _id + '\'' +
                ", sanskrit='" + sanskrit + '\'' +
                ", translit='" + translit + '\'' +
                ", translit_srch='" + translit_srch + '\'' +
                ", transl1='" + transl1 + '\'' +
                ", transl2='" + transl2 + '\'' +
                ", comment='" + comment + '\'' +
                '}';
    }
}

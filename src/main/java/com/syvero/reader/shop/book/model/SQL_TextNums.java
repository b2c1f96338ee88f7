/*
 * A row of the textnums table. The constructor names the table for SqlTable, and thirteen public
 * string fields hold the column values, offsets and sizes included, as text. toString lists every
 * field in declaration order.
 */
package com.syvero.reader.shop.book.model;

public class SQL_TextNums extends SqlTable {

    public String _id;
    public String book_id;
    public String song;
    public String ch_no;
    public String txt_no;
    public String preview;
    public String haspurport;
    public String service1;
    public String service2;
    public String text_seq_no;
    public String text_offset;
    public String text_size;
    public String text_id;

    public SQL_TextNums() {
        // The name passed here is the table this row type belongs to.
        super("textnums");
    }

    @Override
    public String toString() {
        // Values are quoted one by one; a null field prints as 'null', so text_size='null' can
        // mean unset or the literal string.
        return "SQL_TextNums{" +
                "_id='" + _id + '\'' +
                ", book_id='" + book_id + '\'' +
                ", song='" + song + '\'' +
                ", ch_no='" + ch_no + '\'' +
                ", txt_no='" + txt_no + '\'' +
                ", preview='" + preview + '\'' +
                ", haspurport='" + haspurport + '\'' +
                ", service1='" + service1 + '\'' +
                ", service2='" + service2 + '\'' +
                ", text_seq_no='" + text_seq_no + '\'' +
                ", text_offset='" + text_offset + '\'' +
                ", text_size='" + text_size + '\'' +
                ", text_id='" + text_id + '\'' +
                '}';
    }
}

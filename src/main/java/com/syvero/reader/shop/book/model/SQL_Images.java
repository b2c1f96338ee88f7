/*
 * A row of the images table, holding an image id and its content as strings.
 */
package com.syvero.reader.shop.book.model;

public class SQL_Images extends SqlTable {
    public String image_id;
    public String content;

    public SQL_Images() {
        // ShopBookImagesResp.extract inserts into the table named here.
        super("images");
    }

    @Override
    public String toString() {
        return "SQL_Images{" +
                "image_id='" + image_id + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}

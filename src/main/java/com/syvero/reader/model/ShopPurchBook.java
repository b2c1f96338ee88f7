/*
 * One purchased book as six public strings, from bid to cover_image.
 */
package com.syvero.reader.model;

public class ShopPurchBook {
    public String bid, author, title, desc, date, cover_image;
}

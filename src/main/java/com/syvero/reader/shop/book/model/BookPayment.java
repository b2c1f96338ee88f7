package com.syvero.reader.shop.book.model;

/** A way to pay for a shop book. */
public class BookPayment {
    public String title = "";
    public String subtitle = "";
    public String icon = "";
}

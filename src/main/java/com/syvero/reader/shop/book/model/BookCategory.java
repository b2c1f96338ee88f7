package com.syvero.reader.shop.book.model;

/** A category a shop book belongs to. */
public class BookCategory {
    public String id;
    public String name;

    public BookCategory(String id, String name) {
        this.id = id;
        this.name = name;
    }
}

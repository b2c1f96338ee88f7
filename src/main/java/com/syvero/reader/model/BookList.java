package com.syvero.reader.model;

import java.util.ArrayList;

/** Books of one shop category or author. */
public class BookList {
    public String id;
    public String title;
    public ArrayList<Book> books = new ArrayList<>();
}

package com.syvero.reader.model;

/** A shop category (or author) with its books. */
public class CategoryGroup extends BookList {
}

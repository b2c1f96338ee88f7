package com.syvero.reader.model;

/** One chapter of a shop book's contents ("contents" of get_book.php). */
public class ShopBookContent extends Chapter {
}

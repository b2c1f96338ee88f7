package com.syvero.reader.model;

/**
 * One shop with a code, a country and an image. link holds an {id} placeholder for a single book,
 * and link_all is the link used for all books.
 */
public class WB_Shop {
 public String img;
 public String link;
 public String link_all;
 public String code;
 public String country;
}

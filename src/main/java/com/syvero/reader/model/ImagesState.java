package com.syvero.reader.model;

/** Where the user left off in a set of image cards: book, chapter, image kind and card position. */
public class ImagesState {
    public int bookId;
    public int chapterId;
    public int imageType;
    public int position;
}

package com.syvero.reader;

/**
 * Intent extra keys of the shop screens (read by shop.aShopBookActivity).
 */
public class Constants {
    public static final String EXTRA_LANG = "Language";   // PrefKeys.language
    public static final String EXTRA_BOOK_ID = "BookID";  // PrefKeys.bookId
}

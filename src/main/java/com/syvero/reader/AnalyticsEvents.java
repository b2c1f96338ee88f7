package com.syvero.reader;

/**
 * Keys the shop lists pass with an opened book (read by shop.aShopBookActivity).
 */
public class AnalyticsEvents {
    public static final String EXTRA_LANG = Constants.EXTRA_LANG;
    public static final String EXTRA_BOOK_ID = Constants.EXTRA_BOOK_ID;
}

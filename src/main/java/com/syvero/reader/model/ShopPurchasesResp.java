/*
 * Carries an error flag and message with the list of purchased books.
 */
package com.syvero.reader.model;

import java.util.ArrayList;

public class ShopPurchasesResp {
    public boolean isError = false;
    public String errMsg = "";
    public ArrayList<ShopPurchBook> books;
}

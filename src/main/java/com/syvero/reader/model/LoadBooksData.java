/*
 * Carries an error flag and message with the loaded GBLang and GBShop lists.
 */
package com.syvero.reader.model;

import java.util.ArrayList;

public class LoadBooksData {
    public boolean isError = false;
    public String errMsg = "";
    public ArrayList<GBLang> gitabases;
    public ArrayList<GBShop> shops;
}

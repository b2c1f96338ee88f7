/*
 * Carries an error flag and message together with an account total.
 */
package com.syvero.reader.model;

public class ShopAccountResp {
    public boolean isError = false;
    public String errMsg = "";
    public float total;
}

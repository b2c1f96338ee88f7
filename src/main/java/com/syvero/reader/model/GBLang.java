/*
 * Holds one language entry as four public string fields, all null until set.
 */
package com.syvero.reader.model;

public class GBLang {
    public String name;
    public String lang;
    public String count;
    public String iconURL;
}

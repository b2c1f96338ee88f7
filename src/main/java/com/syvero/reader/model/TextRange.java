/*
 * Plain holder of a named range's offset, length, index and count.
 */
package com.syvero.reader.model;

public class TextRange {
    public String name;
    public int offset, length, index, count;

}

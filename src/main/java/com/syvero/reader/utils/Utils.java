package com.syvero.reader.utils;

import android.text.Spanned;

/**
 * Text helpers of the note cards.
 */
public class Utils {

    /** true for null, "" and white space only */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Html.fromHtml ends paragraphs with line breaks: drops them at the end. */
    public static CharSequence removeLastBreak(Spanned text) {
        if (text == null)
            return "";
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1)))
            end--;
        return text.subSequence(0, end);
    }
}

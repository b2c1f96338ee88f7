/*
 * Writes and reads plain text on the system clipboard through ClipboardManager; copyText does
 * exactly what setText does.
 */
package com.syvero.reader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** Plain-text access to the system clipboard. */
public class ClipboardHelper {

    public void setText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public void copyText(Context context, String text) {
        setText(context, text);
    }

    public String getText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // An empty clipboard gives an empty string, never null.
        if (clip == null || clip.getItemCount() == 0) return "";
        // coerceToText gives a text form for an item that is not plain text, such as a URI or an
        // intent; an item with no text form also ends as "".
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }
}

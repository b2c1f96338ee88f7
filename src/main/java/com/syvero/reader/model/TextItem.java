/*
 * Parses one text entry and estimates its reading time from its size and the saved reading speed.
 */
package com.syvero.reader.model;

import com.syvero.reader.AppUtils;
import com.syvero.reader.viewmodel.cLibViewModel;

import org.json.JSONException;
import org.json.JSONObject;

public class TextItem {
    public String preview;
    public String readTime;
    public int textSize;

    public TextItem(JSONObject jsonTxt) throws JSONException {
        String txtNo = jsonTxt.getString("txt_no");
        preview = jsonTxt.getString("preview");

        textSize = jsonTxt.getInt("text_size");

        int speed = AppUtils.prefs.getInt("PREF_READ_SPEED", 10)*100;//100 letters per minute

        // Integer division gives whole minutes. With the default speed of 10 × 100 = 1000, a size
        // of 2500 gives 2 × 60 = 120, and any size under 1000 gives 0. A saved speed of 0 divides
        // by zero.
        int duration = textSize / speed * 60;

        readTime = cLibViewModel.formatDuration(duration);
    }
}

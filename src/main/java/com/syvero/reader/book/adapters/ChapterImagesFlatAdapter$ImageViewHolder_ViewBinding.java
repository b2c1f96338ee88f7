/*
 * Fills an image row holder with its image, its large text, two auto-resizing text views and a bar
 * view, all found in the row layout, and then sets all five back to null on unbind.
 */
package com.syvero.reader.book.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.AutoResizeTextView;
import com.syvero.reader.R;

public class ChapterImagesFlatAdapter$ImageViewHolder_ViewBinding implements Unbinder {

    private ChapterImagesFlatAdapter.ImageViewHolder target;

    public ChapterImagesFlatAdapter$ImageViewHolder_ViewBinding(ChapterImagesFlatAdapter.ImageViewHolder target, View source) {
        this.target = target;
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.large_text = Utils.findRequiredViewAsType(source, R.id.large_text, "field 'large_text'", TextView.class);
        // number and hint are requested as AutoResizeTextView, so the views at these ids must be
        // of that type or the typed lookup fails.
        target.number = Utils.findRequiredViewAsType(source, R.id.number, "field 'number'", AutoResizeTextView.class);
        target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", AutoResizeTextView.class);
        // bar needs no particular subclass, so it is found as a plain View.
        target.bar = Utils.findRequiredView(source, R.id.bar, "field 'bar'");
    }

    @Override
    public void unbind() {
        target.image = null;
        target.large_text = null;
        target.number = null;
        target.hint = null;
        target.bar = null;
    }

}

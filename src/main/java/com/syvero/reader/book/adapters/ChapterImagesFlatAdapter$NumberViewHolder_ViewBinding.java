/*
 * Binds the single number text view of a number row holder and sets it back to null on unbind.
 */
package com.syvero.reader.book.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ChapterImagesFlatAdapter$NumberViewHolder_ViewBinding implements Unbinder {
    private ChapterImagesFlatAdapter.NumberViewHolder target;

    public ChapterImagesFlatAdapter$NumberViewHolder_ViewBinding(ChapterImagesFlatAdapter.NumberViewHolder target, View source) {
        this.target = target;
        target.number = Utils.findRequiredViewAsType(source, R.id.number, "field 'number'", TextView.class);
    }

    @Override
    public void unbind() {
        ChapterImagesFlatAdapter.NumberViewHolder target = this.target;
        // The target is cleared before the null check, so a second call to unbind does nothing
        // instead of raising an error.
        this.target = null;
        if (target != null) {
            target.number = null;
        }
    }
}

/*
 * Looks up the header layout and the number_entry and title_entry text views in the source view
 * and assigns them to the holder's fields, each lookup failing if the view is absent or of the
 * wrong type; unbind nulls all three fields and the target, and throws on a repeat call.
 */
package com.syvero.reader.adapter.viewholder;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ChapterHeaderStickyViewHolder_ViewBinding implements Unbinder {
    private ChapterHeaderStickyViewHolder target;

    public ChapterHeaderStickyViewHolder_ViewBinding(ChapterHeaderStickyViewHolder target, View source) {
        this.target = target;
        target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", ConstraintLayout.class);
        target.numView = Utils.findRequiredViewAsType(source, R.id.number_entry, "field 'numView'", TextView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title_entry, "field 'titleView'", TextView.class);
    }

    @Override
    public void unbind() {
        ChapterHeaderStickyViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.header = null;
        target.numView = null;
        target.titleView = null;
    }
}

/*
 * Connects ChapterDataViewHolder's recycler field to the view with id recycler, and construction
 * fails when that view is missing or is not a RecyclerView; unbind clears the field and the held
 * target.
 */
package com.syvero.reader.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ChapterDataViewHolder_ViewBinding implements Unbinder {

    private ChapterDataViewHolder target;

    public ChapterDataViewHolder_ViewBinding(ChapterDataViewHolder target, View source) {
        this.target = target;
        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    }


    @Override
    public void unbind() {
        ChapterDataViewHolder target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.recycler = null;
    }
}

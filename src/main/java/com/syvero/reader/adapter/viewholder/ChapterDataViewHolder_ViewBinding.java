package com.syvero.reader.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ChapterDataViewHolder_ViewBinding implements Unbinder {

    public ChapterDataViewHolder_ViewBinding(ChapterDataViewHolder target, View source) {
        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    }

}

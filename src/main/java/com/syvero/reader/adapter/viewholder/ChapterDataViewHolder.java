package com.syvero.reader.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class ChapterDataViewHolder extends RecyclerView.ViewHolder {
    public RecyclerView recycler;

    public ChapterDataViewHolder(View  view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}

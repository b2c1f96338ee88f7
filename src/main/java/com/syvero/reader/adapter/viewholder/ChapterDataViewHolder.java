/*
 * Holds a nested RecyclerView for a chapter row; ButterKnife.bind in the constructor fills the
 * recycler field from the item view.
 */
package com.syvero.reader.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class ChapterDataViewHolder extends RecyclerView.ViewHolder {
    public RecyclerView recycler;

    public ChapterDataViewHolder(View  view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}

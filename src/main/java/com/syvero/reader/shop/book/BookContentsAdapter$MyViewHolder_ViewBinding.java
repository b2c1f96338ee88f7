package com.syvero.reader.shop.book;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class BookContentsAdapter$MyViewHolder_ViewBinding implements Unbinder {
  public BookContentsAdapter$MyViewHolder_ViewBinding(BookContentsAdapter.MyViewHolder target,
      View source) {
    target.recycler = Utils.c(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }
}

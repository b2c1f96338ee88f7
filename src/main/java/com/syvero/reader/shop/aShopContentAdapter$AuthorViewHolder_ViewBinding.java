package com.syvero.reader.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.syvero.reader.R;

public class aShopContentAdapter$AuthorViewHolder_ViewBinding implements Unbinder {
  public aShopContentAdapter$AuthorViewHolder_ViewBinding(
      aShopContentAdapter.AuthorViewHolder target, View source) {
    target.title = b_2.c(source, R.id.title, "field 'title'", TextView.class);
    target.recycler = b_2.c(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }
}

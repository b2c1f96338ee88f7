package com.syvero.reader.shop.book;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ContentsItemAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  public ContentsItemAdapter$ItemViewHolder_ViewBinding(ContentsItemAdapter.ItemViewHolder target,
      View source) {
    target.title = Utils.c(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.c(source, R.id.subtitle, "field 'subtitle'", TextView.class);
  }
}

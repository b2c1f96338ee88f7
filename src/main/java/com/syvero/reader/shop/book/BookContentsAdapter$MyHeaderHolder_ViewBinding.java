package com.syvero.reader.shop.book;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class BookContentsAdapter$MyHeaderHolder_ViewBinding implements Unbinder {
  public BookContentsAdapter$MyHeaderHolder_ViewBinding(BookContentsAdapter.MyHeaderHolder target,
      View source) {
    target.title = Utils.c(source, R.id.title, "field 'title'", TextView.class);
  }
}

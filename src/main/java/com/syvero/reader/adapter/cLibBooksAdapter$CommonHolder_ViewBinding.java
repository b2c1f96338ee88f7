package com.syvero.reader.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class cLibBooksAdapter$CommonHolder_ViewBinding implements Unbinder {
  public cLibBooksAdapter$CommonHolder_ViewBinding(cLibBooksAdapter.CommonHolder target, View source) {
    target.bookAuthor = Utils.c(source, R.id.bookAuthor, "field 'bookAuthor'", TextView.class);
    target.bookName = Utils.c(source, R.id.bookName, "field 'bookName'", TextView.class);
  }
}

package com.syvero.reader.shop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.syvero.reader.R;

public class ShopBooksAdapter$BookViewHolder_ViewBinding implements Unbinder {
  public ShopBooksAdapter$BookViewHolder_ViewBinding(ShopBooksAdapter.BookViewHolder target,
      View source) {
    target.image = b_2.c(source, R.id.image, "field 'image'", ImageView.class);
    target.title = b_2.c(source, R.id.title, "field 'title'", TextView.class);
    target.author = b_2.c(source, R.id.author, "field 'author'", TextView.class);
  }
}

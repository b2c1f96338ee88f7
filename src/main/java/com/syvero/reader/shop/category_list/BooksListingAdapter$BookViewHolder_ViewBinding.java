package com.syvero.reader.shop.category_list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.syvero.reader.R;

public class BooksListingAdapter$BookViewHolder_ViewBinding implements Unbinder {
  public BooksListingAdapter$BookViewHolder_ViewBinding(BooksListingAdapter.BookViewHolder target,
      View source) {
    target.image = b_2.c(source, R.id.image, "field 'image'", ImageView.class);
    target.title = b_2.c(source, R.id.title, "field 'title'", TextView.class);
    target.author = b_2.c(source, R.id.author, "field 'author'", TextView.class);
    target.desc = b_2.b(source, R.id.description, "field 'desc'", TextView.class);
    target.clickable_wrapper = source.findViewById(R.id.clickable_wrapper);
    target.cats_recycler = b_2.b(source, R.id.cats_recycler, "field 'cats_recycler'", RecyclerView.class);
    target.pages = b_2.c(source, R.id.pages, "field 'pages'", TextView.class);
    target.recommend = b_2.c(source, R.id.icon_recommend, "field 'recommend'", ImageView.class);
  }
}

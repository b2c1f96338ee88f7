package com.syvero.reader.shop.category_list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.syvero.reader.R;

public class BooksListingFragment_ViewBinding implements Unbinder {
  public BooksListingFragment_ViewBinding(BooksListingFragment target, View source) {
    target.tv_title = b_2.c(source, R.id.title, "field 'tv_title'", TextView.class);
    target.btn_back = b_2.c(source, R.id.back_button, "field 'btn_back'", ImageView.class);
    target.recycler = b_2.c(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.progress = b_2.c(source, R.id.loading, "field 'progress'", ProgressBar.class);
  }
}

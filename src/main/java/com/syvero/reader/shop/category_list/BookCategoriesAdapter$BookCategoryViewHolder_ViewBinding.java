package com.syvero.reader.shop.category_list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.syvero.reader.R;

public class BookCategoriesAdapter$BookCategoryViewHolder_ViewBinding implements Unbinder {
  public BookCategoriesAdapter$BookCategoryViewHolder_ViewBinding(
      BookCategoriesAdapter.BookCategoryViewHolder target, View source) {
    target.title = b_2.c(source, R.id.title, "field 'title'", TextView.class);
  }
}

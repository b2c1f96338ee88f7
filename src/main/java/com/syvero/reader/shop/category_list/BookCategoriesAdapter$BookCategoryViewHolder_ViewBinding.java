/*
 * Copies the category row's title view into a BookCategoryViewHolder and nulls it on unbind. A
 * second unbind throws, because the target reference is cleared the first time.
 */
package com.syvero.reader.shop.category_list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class BookCategoriesAdapter$BookCategoryViewHolder_ViewBinding implements Unbinder {
  private BookCategoriesAdapter.BookCategoryViewHolder target;

  public BookCategoriesAdapter$BookCategoryViewHolder_ViewBinding(
      BookCategoriesAdapter.BookCategoryViewHolder target, View source) {
    this.target = target;
    // The title is a required lookup, so a layout without this id, or with a non-TextView at it,
    // makes binding throw.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    BookCategoriesAdapter.BookCategoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.title = null;
  }
}

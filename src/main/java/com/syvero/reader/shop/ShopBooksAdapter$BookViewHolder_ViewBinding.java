/*
 * Holds the image, title and author views of a book row holder. The constructor finds each of them
 * by id and type in the row view, and unbind sets all three back to null.
 */
package com.syvero.reader.shop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ShopBooksAdapter$BookViewHolder_ViewBinding implements Unbinder {
  private ShopBooksAdapter.BookViewHolder target;

  public ShopBooksAdapter$BookViewHolder_ViewBinding(ShopBooksAdapter.BookViewHolder target,
      View source) {
    this.target = target;
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
  }

  @Override
  public void unbind() {
    ShopBooksAdapter.BookViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.image = null;
    target.title = null;
    target.author = null;
  }
}

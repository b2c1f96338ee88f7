/*
 * Copies a book row's views into a BookViewHolder and nulls every one of them on unbind. Image,
 * title, author, pages and recommend are required and fail binding when absent. The description
 * and the category list are optional lookups, so a row layout can leave them out. A second unbind
 * throws.
 */
package com.syvero.reader.shop.category_list;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class BooksListingAdapter$BookViewHolder_ViewBinding implements Unbinder {
  private BooksListingAdapter.BookViewHolder target;

  public BooksListingAdapter$BookViewHolder_ViewBinding(BooksListingAdapter.BookViewHolder target,
      View source) {
    this.target = target;
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    // Optional lookup: desc is null when the layout has no description view, so code using it must
    // check for null.
    target.desc = Utils.findOptionalViewAsType(source, R.id.description, "field 'desc'", TextView.class);
    // A plain findViewById has none of ButterKnife's checks, so this is null when the layout lacks
    // the id.
    target.clickable_wrapper = source.findViewById(R.id.clickable_wrapper);
    // Also optional, so cats_recycler is null in layouts without a category list.
    target.cats_recycler = Utils.findOptionalViewAsType(source, R.id.cats_recycler, "field 'cats_recycler'", RecyclerView.class);
    target.pages = Utils.findRequiredViewAsType(source, R.id.pages, "field 'pages'", TextView.class);
    // The field recommend is bound from the icon_recommend id.
    target.recommend = Utils.findRequiredViewAsType(source, R.id.icon_recommend, "field 'recommend'", ImageView.class);
  }

  @Override
  public void unbind() {
    BooksListingAdapter.BookViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes a repeated unbind fail the check above.
    this.target = null;
    target.image = null;
    target.title = null;
    target.author = null;
    target.desc = null;
    target.clickable_wrapper = null;
    target.cats_recycler = null;
    target.pages = null;
    target.recommend = null;
  }
}

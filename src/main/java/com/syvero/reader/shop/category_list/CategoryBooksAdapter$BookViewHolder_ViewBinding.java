/*
 * Connects a book row's view fields to the child views with matching ids in the row view, and
 * clears them again on unbind. The constructor must run before unbind. Unbind nulls the stored
 * target as well as each field, so a second call throws IllegalStateException.
 */
package com.syvero.reader.shop.category_list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class CategoryBooksAdapter$BookViewHolder_ViewBinding implements Unbinder {
  private CategoryBooksAdapter.BookViewHolder target;

  public CategoryBooksAdapter$BookViewHolder_ViewBinding(CategoryBooksAdapter.BookViewHolder target,
      View source) {
    this.target = target;
    // findRequiredViewAsType throws if the id is absent or the view has another type, so a row
    // layout missing any of these six ids fails here.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    // Field and id names differ here and for recommend: desc reads R.id.description, and recommend
    // reads R.id.icon_recommend.
    target.desc = Utils.findRequiredViewAsType(source, R.id.description, "field 'desc'", TextView.class);
    target.pages = Utils.findRequiredViewAsType(source, R.id.pages, "field 'pages'", TextView.class);
    target.recommend = Utils.findRequiredViewAsType(source, R.id.icon_recommend, "field 'recommend'", ImageView.class);
  }

  @Override
  public void unbind() {
    CategoryBooksAdapter.BookViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.image = null;
    target.title = null;
    target.author = null;
    target.desc = null;
    target.pages = null;
    target.recommend = null;
  }
}

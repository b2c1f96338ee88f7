/*
 * Binds a contents chapter holder's recycler to the view with id recycler and clears it on unbind.
 * A binding instance can be unbound only once.
 */
package com.syvero.reader.shop.book;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class BookContentsAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private BookContentsAdapter.MyViewHolder target;

  public BookContentsAdapter$MyViewHolder_ViewBinding(BookContentsAdapter.MyViewHolder target,
      View source) {
    this.target = target;
    // Fails during holder construction if the inflated row has no RecyclerView with this id.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BookContentsAdapter.MyViewHolder target = this.target;
    // Because the target is set to null on the next line, any repeated unbind lands here and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.recycler = null;
  }
}

/*
 * Binds a contents header holder's title to the view with id title and clears it on unbind. Each
 * instance can unbind only once.
 */
package com.syvero.reader.shop.book;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class BookContentsAdapter$MyHeaderHolder_ViewBinding implements Unbinder {
  private BookContentsAdapter.MyHeaderHolder target;

  public BookContentsAdapter$MyHeaderHolder_ViewBinding(BookContentsAdapter.MyHeaderHolder target,
      View source) {
    this.target = target;
    // Fails at creation if the layout lacks a TextView with this id, so the holder never gets a
    // null title.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    BookContentsAdapter.MyHeaderHolder target = this.target;
    // A second unbind throws, because the target is nulled on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.title = null;
  }
}

/*
 * Binds the author and name text views that the book and volume holders share; both of their
 * bindings extend this one and call its unbind after clearing their own fields. Unbind drops the
 * holder reference first, so a repeated call throws.
 */
package com.syvero.reader.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class cLibBooksAdapter$CommonHolder_ViewBinding implements Unbinder {
  private cLibBooksAdapter.CommonHolder target;

  public cLibBooksAdapter$CommonHolder_ViewBinding(cLibBooksAdapter.CommonHolder target, View source) {
    this.target = target;
    // Required lookups make a missing view, or one of another type, fail here rather than on first
    // use.
    target.bookAuthor = Utils.findRequiredViewAsType(source, R.id.bookAuthor, "field 'bookAuthor'", TextView.class);
    target.bookName = Utils.findRequiredViewAsType(source, R.id.bookName, "field 'bookName'", TextView.class);
  }

  @Override
  public void unbind() {
    cLibBooksAdapter.CommonHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.bookAuthor = null;
    target.bookName = null;
  }
}

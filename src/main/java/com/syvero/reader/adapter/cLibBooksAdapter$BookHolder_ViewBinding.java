/*
 * Fills a book row's holder with four more views after the parent binding has set the shared
 * author and name fields, and clears them all again on unbind. Each lookup is required, so a row
 * layout missing any of these ids fails when the binding is built.
 */
package com.syvero.reader.adapter;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.syvero.reader.R;

public class cLibBooksAdapter$BookHolder_ViewBinding extends cLibBooksAdapter$CommonHolder_ViewBinding {
  private cLibBooksAdapter.BookHolder target;

  public cLibBooksAdapter$BookHolder_ViewBinding(cLibBooksAdapter.BookHolder target, View source) {
    super(target, source);
    this.target = target;

    target.bookmark = Utils.findRequiredViewAsType(source, R.id.bookmark, "field 'bookmark'", TextView.class);
    target.button_bookmark = Utils.findRequiredViewAsType(source, R.id.button_bookmark, "field 'button_bookmark'", ConstraintLayout.class);
    target.bookmark_icon = Utils.findRequiredViewAsType(source, R.id.bookmark_icon, "field 'bookmark_icon'", ImageView.class);
    // The field named background is bound to the view with id roundedImageView.
    target.background = Utils.findRequiredViewAsType(source, R.id.roundedImageView, "field 'background'", ImageView.class);
  }

  @Override
  public void unbind() {
    cLibBooksAdapter.BookHolder target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.bookmark = null;
    target.button_bookmark = null;
    target.bookmark_icon = null;
    target.background = null;
    // The parent runs last, clearing the shared fields and its own holder reference.
    super.unbind();
  }
}

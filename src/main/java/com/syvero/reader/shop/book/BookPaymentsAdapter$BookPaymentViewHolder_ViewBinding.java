/*
 * Copies the payment row's icon, title and subtitle views into a BookPaymentViewHolder and clears
 * them again on unbind. Construction fills the holder's fields from the given root view, and
 * unbind nulls them. A second unbind throws, because the target reference is dropped on the first
 * call.
 */
package com.syvero.reader.shop.book;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class BookPaymentsAdapter$BookPaymentViewHolder_ViewBinding implements Unbinder {
  private BookPaymentsAdapter.BookPaymentViewHolder target;

  public BookPaymentsAdapter$BookPaymentViewHolder_ViewBinding(BookPaymentsAdapter.BookPaymentViewHolder target,
      View source) {
    this.target = target;
    // Each lookup is required, so a row layout without this id, or with a view of another type,
    // makes binding fail with an exception.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BookPaymentsAdapter.BookPaymentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first is what makes a repeated unbind hit the check above.
    this.target = null;
    target.icon = null;
    target.title = null;
    target.subtitle = null;
  }
}

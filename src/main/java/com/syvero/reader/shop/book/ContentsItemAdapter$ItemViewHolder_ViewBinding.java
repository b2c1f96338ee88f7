/*
 * Binds a contents item holder's title and subtitle TextViews from the ids title and subtitle,
 * then clears both on unbind. A second unbind on the same instance throws.
 */
package com.syvero.reader.shop.book;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ContentsItemAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ContentsItemAdapter.ItemViewHolder target;

  public ContentsItemAdapter$ItemViewHolder_ViewBinding(ContentsItemAdapter.ItemViewHolder target,
      View source) {
    this.target = target;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Each lookup fails during construction if its view is missing, so a bound holder has both
    // fields set.
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ContentsItemAdapter.ItemViewHolder target = this.target;
    // The target is nulled just below, so calling unbind again ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.title = null;
    target.subtitle = null;
  }
}

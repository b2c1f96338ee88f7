/*
 * Assigns the image view and root linear layout of a background page to a CardsBGAdapter's fields,
 * and nulls them on unbind. The stored target is cleared too, so calling unbind twice throws
 * IllegalStateException.
 */
package com.syvero.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class CardsBGAdapter_ViewBinding implements Unbinder {
  private CardsBGAdapter target;

  public CardsBGAdapter_ViewBinding(CardsBGAdapter target, View source) {
    this.target = target;
    // The lookup throws if the view is missing or has the wrong type.
    target.imageview = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageview'", ImageView.class);
    target.ll_root = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'll_root'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CardsBGAdapter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.imageview = null;
    target.ll_root = null;
  }
}

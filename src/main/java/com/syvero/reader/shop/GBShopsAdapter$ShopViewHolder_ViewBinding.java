/*
 * Holds the image and title views of a shop row holder, found by id and type in the row view, and
 * clears them again on unbind.
 */
package com.syvero.reader.shop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class GBShopsAdapter$ShopViewHolder_ViewBinding implements Unbinder {
  private GBShopsAdapter.ShopViewHolder target;

  public GBShopsAdapter$ShopViewHolder_ViewBinding(GBShopsAdapter.ShopViewHolder target,
      View source) {
    this.target = target;
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    GBShopsAdapter.ShopViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.image = null;
    target.title = null;
  }
}

/*
 * Holds the title text and the nested RecyclerView of a category row holder, found by id and type
 * in the row view, and clears both again on unbind.
 */
package com.syvero.reader.shop;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class aShopContentAdapter$CategoryViewHolder_ViewBinding implements Unbinder {
  private aShopContentAdapter.CategoryViewHolder target;

  public aShopContentAdapter$CategoryViewHolder_ViewBinding(
      aShopContentAdapter.CategoryViewHolder target, View source) {
    this.target = target;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    aShopContentAdapter.CategoryViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.title = null;
    target.recycler = null;
  }
}

/*
 * Holds the six views of aShopBookActivity, found by id and type in the content view: toolbar, buy
 * button, progress bar, error text, tab layout and view pager. unbind sets them all back to null.
 * aShopBookActivity uses every field except buttonBuy.
 */
package com.syvero.reader.shop;

import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class aShopBookActivity_ViewBinding implements Unbinder {
  private aShopBookActivity target;

  public aShopBookActivity_ViewBinding(aShopBookActivity target, View source) {
    this.target = target;
    // The field is named toolBar, but the view's id is toolbar.
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolBar'", Toolbar.class);
    target.buttonBuy = Utils.findRequiredViewAsType(source, R.id.btn_buy, "field 'buttonBuy'", Button.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.errMsg = Utils.findRequiredViewAsType(source, R.id.errMsg, "field 'errMsg'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    aShopBookActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.toolBar = null;
    target.buttonBuy = null;
    target.loading = null;
    target.errMsg = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}

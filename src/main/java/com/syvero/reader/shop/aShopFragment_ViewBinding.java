/*
 * Holds the tab layout, view pager, progress bar and error text of an aShopFragment, found by id
 * and type in the fragment's view. unbind sets all four fields back to null.
 */
package com.syvero.reader.shop;

import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class aShopFragment_ViewBinding implements Unbinder {
  private aShopFragment target;

  public aShopFragment_ViewBinding(aShopFragment target, View source) {
    this.target = target;
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.errMsg = Utils.findRequiredViewAsType(source, R.id.errMsg, "field 'errMsg'", TextView.class);
  }

  @Override
  public void unbind() {
    aShopFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.loading = null;
    target.errMsg = null;
  }
}

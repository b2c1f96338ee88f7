/*
 * Fills the pager, tab layout and coordinator fields of ImageCardsView2 from the source view by
 * resource id, and throws if any of them is missing.
 */
package com.syvero.reader.bottomview;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ImageCardsView2_ViewBinding implements Unbinder {
  public ImageCardsView2_ViewBinding(ImageCardsView2 target, View source) {
    target.viewpagerBG = Utils.findRequiredViewAsType(source, R.id.vpBG, "field 'viewpagerBG'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.coordLayout = Utils.findRequiredViewAsType(source, R.id.coordLayout, "field 'coordLayout'", CoordinatorLayout.class);
  }

  /**
   * Does nothing, so the bound references stay set.
   */
  @Override
  public void unbind() {
  }
}

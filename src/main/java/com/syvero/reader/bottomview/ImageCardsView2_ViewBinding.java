package com.syvero.reader.bottomview;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ImageCardsView2_ViewBinding implements Unbinder {
  public ImageCardsView2_ViewBinding(ImageCardsView2 target, View source) {
    target.viewpagerBG = Utils.c(source, R.id.vpBG, "field 'viewpagerBG'", ViewPager.class);
    target.tabLayout = Utils.c(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.coordLayout = Utils.c(source, R.id.coordLayout, "field 'coordLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
  }
}

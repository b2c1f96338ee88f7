package com.syvero.reader.bottomview;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ImageCardsView_ViewBinding implements Unbinder {
  public ImageCardsView_ViewBinding(ImageCardsView target, View source) {
    target.viewpagerBG = Utils.c(source, R.id.vpBG, "field 'viewpagerBG'",
        ViewPager.class);
    target.viewpager = Utils.c(source, R.id.vpTOP, "field 'viewpager'",
        ViewPager.class);
  }
}

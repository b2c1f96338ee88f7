package com.syvero.reader.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.syvero.reader.R;

public class ImageCardFragment_ViewBinding implements Unbinder {
  public ImageCardFragment_ViewBinding(ImageCardFragment imageCardFragment, View view) {
    imageCardFragment.viewpagerBG = b_2.c(view, R.id.vpBG, "field 'viewpagerBG'", ViewPager.class);
    imageCardFragment.viewpager = b_2.c(view, R.id.vpTOP, "field 'viewpager'", ViewPager.class);
  }
}

package com.syvero.reader.shop;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.syvero.reader.R;

public class aShopActivity_ViewBinding implements Unbinder {
  public aShopActivity_ViewBinding(aShopActivity target, View source) {
    target.m_appbar = b_2.c(source, R.id.appbar, "field 'm_appbar'", AppBarLayout.class);
    target.m_toolbar = b_2.c(source, R.id.toolbar, "field 'm_toolbar'", Toolbar.class);
  }
}

package com.syvero.reader.shop;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.syvero.reader.R;

public class aShopBookActivity_ViewBinding implements Unbinder {
  public aShopBookActivity_ViewBinding(aShopBookActivity target, View source) {
    target.toolBar = b_2.c(source, R.id.toolbar, "field 'toolBar'", Toolbar.class);
    target.buttonBuy = b_2.c(source, R.id.btn_buy, "field 'buttonBuy'", Button.class);
    target.loading = b_2.c(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.errMsg = b_2.c(source, R.id.errMsg, "field 'errMsg'", TextView.class);
    target.tabLayout = b_2.c(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = b_2.c(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }
}

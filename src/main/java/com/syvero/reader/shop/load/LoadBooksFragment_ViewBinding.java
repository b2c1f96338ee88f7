package com.syvero.reader.shop.load;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class LoadBooksFragment_ViewBinding implements Unbinder {
  public LoadBooksFragment_ViewBinding(LoadBooksFragment target, View source) {
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.errMsg = Utils.findRequiredViewAsType(source, R.id.errMsg, "field 'errMsg'", TextView.class);
  }
}

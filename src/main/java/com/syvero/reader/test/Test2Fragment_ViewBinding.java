package com.syvero.reader.test;

import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class Test2Fragment_ViewBinding implements Unbinder {
  public Test2Fragment_ViewBinding(Test2Fragment target, View source) {

    target.bottom_drawer = Utils.b(source, R.id.bottom_drawer, "field 'bottom_drawer'", FrameLayout.class);
    target.nestedScrollView = Utils.c(source, R.id.nestedScrollView, "field 'nestedScrollView'", LinearLayoutCompat.class);
    target.message = Utils.c(source, R.id.message, "field 'message'", TextView.class);
  }

}

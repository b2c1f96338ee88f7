package com.syvero.reader.shop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.syvero.reader.R;

public class GBShopsAdapter$ShopViewHolder_ViewBinding implements Unbinder {
  public GBShopsAdapter$ShopViewHolder_ViewBinding(GBShopsAdapter.ShopViewHolder target,
      View source) {
    target.image = b_2.c(source, R.id.image, "field 'image'", ImageView.class);
    target.title = b_2.c(source, R.id.title, "field 'title'", TextView.class);
  }
}

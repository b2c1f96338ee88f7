package com.syvero.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class CardsBGAdapter_ViewBinding implements Unbinder {
  public CardsBGAdapter_ViewBinding(CardsBGAdapter target, View source) {
    target.imageview = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageview'", ImageView.class);
    target.ll_root = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'll_root'", LinearLayout.class);
  }
}

package com.syvero.reader.shop.load;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class LoadBooksLangsAdapter$GBItemViewHolder_ViewBinding implements Unbinder {
  public LoadBooksLangsAdapter$GBItemViewHolder_ViewBinding(
      LoadBooksLangsAdapter.GBItemViewHolder target, View source) {
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", TextView.class);
  }
}

package com.syvero.reader.adapter;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.syvero.reader.R;

public class cLibBooksAdapter$BookHolder_ViewBinding extends cLibBooksAdapter$CommonHolder_ViewBinding {
  public cLibBooksAdapter$BookHolder_ViewBinding(cLibBooksAdapter.BookHolder target, View source) {
    super(target, source);

    target.bookmark = Utils.c(source, R.id.bookmark, "field 'bookmark'", TextView.class);
    target.button_bookmark = Utils.c(source, R.id.button_bookmark, "field 'button_bookmark'", ConstraintLayout.class);
    target.bookmark_icon = Utils.c(source, R.id.bookmark_icon, "field 'bookmark_icon'", ImageView.class);
    target.background = Utils.c(source, R.id.roundedImageView, "field 'background'", ImageView.class);
  }
}

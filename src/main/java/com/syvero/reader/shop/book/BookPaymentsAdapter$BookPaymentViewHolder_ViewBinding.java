package com.syvero.reader.shop.book;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.syvero.reader.R;

public class BookPaymentsAdapter$BookPaymentViewHolder_ViewBinding implements Unbinder {
  public BookPaymentsAdapter$BookPaymentViewHolder_ViewBinding(BookPaymentsAdapter.BookPaymentViewHolder target,
      View source) {
    target.icon = b_2.c(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = b_2.c(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = b_2.c(source, R.id.subtitle, "field 'subtitle'", TextView.class);
  }
}

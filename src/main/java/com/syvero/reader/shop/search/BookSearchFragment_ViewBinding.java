package com.syvero.reader.shop.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class BookSearchFragment_ViewBinding implements Unbinder {
    public BookSearchFragment_ViewBinding(BookSearchFragment fragment, View view) {
        fragment.back_button = Utils.findRequiredViewAsType(view, R.id.back_button, "field 'back_button'", ImageView.class);
        fragment.query = Utils.findRequiredViewAsType(view, R.id.search_query, "field 'query'", EditText.class);
        fragment.rv_filtered = Utils.findRequiredViewAsType(view, R.id.recycler, "field 'rv_filtered'", RecyclerView.class);
        fragment.errMsg = Utils.findRequiredViewAsType(view, R.id.errMsg, "field 'errMsg'", TextView.class);
        fragment.btnClear = Utils.findRequiredViewAsType(view, R.id.btn_clear, "field 'btnClear'", ImageView.class);
    }
}

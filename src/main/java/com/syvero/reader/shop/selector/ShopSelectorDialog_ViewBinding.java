package com.syvero.reader.shop.selector;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ShopSelectorDialog_ViewBinding implements Unbinder {
    public ShopSelectorDialog_ViewBinding(ShopSelectorDialog dialog, View view) {
        dialog.rv_shops = Utils.findRequiredViewAsType(view, R.id.recycler, "field 'rv_shops'", RecyclerView.class);
        dialog.loading = Utils.findRequiredViewAsType(view, R.id.loading, "field 'loading'", ProgressBar.class);
        dialog.errMsg = Utils.findRequiredViewAsType(view, R.id.errMsg, "field 'errMsg'", TextView.class);
        dialog.btn_cancel = Utils.findRequiredViewAsType(view, R.id.btn_cancel, "field 'btn_cancel'", Button.class);
    }
}

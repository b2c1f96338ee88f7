/*
 * Connects ShopSelectorDialog to its inflated layout, assigning the list, progress bar, error text
 * and cancel button fields that onViewCreated uses, and nulls them again on unbind.
 */
package com.syvero.reader.shop.selector;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ShopSelectorDialog_ViewBinding implements Unbinder {
    private ShopSelectorDialog target;

    public ShopSelectorDialog_ViewBinding(ShopSelectorDialog dialog, View view) {
        this.target = dialog;
        // Each lookup throws if the id is missing or the view has another class, naming the field
        // in the message.
        dialog.rv_shops = Utils.findRequiredViewAsType(view, R.id.recycler, "field 'rv_shops'", RecyclerView.class);
        dialog.loading = Utils.findRequiredViewAsType(view, R.id.loading, "field 'loading'", ProgressBar.class);
        dialog.errMsg = Utils.findRequiredViewAsType(view, R.id.errMsg, "field 'errMsg'", TextView.class);
        dialog.btn_cancel = Utils.findRequiredViewAsType(view, R.id.btn_cancel, "field 'btn_cancel'", Button.class);
    }

    @Override
    public void unbind() {
        ShopSelectorDialog target = this.target;
        // A second unbind finds target already null and throws; target is cleared before the
        // fields so that check holds.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.rv_shops = null;
        target.loading = null;
        target.errMsg = null;
        target.btn_cancel = null;
    }
}

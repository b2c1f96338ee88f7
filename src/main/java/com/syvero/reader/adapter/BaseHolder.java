package com.syvero.reader.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * Custom holder type. The bind method may be called with a <tt>position</tt> parameter
 * to indicate the bound row while the <tt>bindItem</tt> can be used where the position is not required.
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public void bind(int position) {
        bindItem();
    }

    protected abstract void bindItem();

}

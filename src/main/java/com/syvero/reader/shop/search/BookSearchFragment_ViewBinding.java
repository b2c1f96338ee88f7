/*
 * Connects BookSearchFragment to its inflated layout: the constructor looks up five views by
 * resource id and stores them in the fragment's fields, and unbind sets those fields back to null.
 * The constructor must run before the fragment uses any of these fields.
 */
package com.syvero.reader.shop.search;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class BookSearchFragment_ViewBinding implements Unbinder {
    private BookSearchFragment target;

    public BookSearchFragment_ViewBinding(BookSearchFragment fragment, View view) {
        this.target = fragment;
        // Each lookup throws if the id is absent from the view or the found view is not of the
        // given class; the quoted text names the field in that error.
        fragment.back_button = Utils.findRequiredViewAsType(view, R.id.back_button, "field 'back_button'", ImageView.class);
        fragment.query = Utils.findRequiredViewAsType(view, R.id.search_query, "field 'query'", EditText.class);
        fragment.rv_filtered = Utils.findRequiredViewAsType(view, R.id.recycler, "field 'rv_filtered'", RecyclerView.class);
        fragment.errMsg = Utils.findRequiredViewAsType(view, R.id.errMsg, "field 'errMsg'", TextView.class);
        fragment.btnClear = Utils.findRequiredViewAsType(view, R.id.btn_clear, "field 'btnClear'", ImageView.class);
    }

    @Override
    public void unbind() {
        BookSearchFragment target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.back_button = null;
        target.query = null;
        target.rv_filtered = null;
        target.errMsg = null;
        target.btnClear = null;
    }
}

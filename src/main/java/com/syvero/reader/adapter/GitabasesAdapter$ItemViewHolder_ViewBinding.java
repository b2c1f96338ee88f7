/*
 * Binds and releases the four child views of a GitabasesAdapter.ItemViewHolder. The constructor
 * looks up each view by id inside the item's root view and stores it in the matching holder field.
 * unbind clears those fields along with its own reference, so after it runs the holder no longer
 * points at any view.
 */
package com.syvero.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class GitabasesAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private GitabasesAdapter.ItemViewHolder target;

    public GitabasesAdapter$ItemViewHolder_ViewBinding(GitabasesAdapter.ItemViewHolder target, View source) {
        this.target = target;
        // Each lookup is required: ButterKnife throws at once if the layout has no view with that
        // id, naming the field in the message.
        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.open_store = Utils.findRequiredViewAsType(source, R.id.open_store, "field 'open_store'", ImageView.class);
        target.bin = Utils.findRequiredViewAsType(source, R.id.bin, "field 'bin'", ImageView.class);
    }

    @Override
    public void unbind() {
        GitabasesAdapter.ItemViewHolder target = this.target;
        // A null target means unbind has already run, so a second call fails instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.icon = null;
        target.title = null;
        target.open_store = null;
        target.bin = null;
    }
}

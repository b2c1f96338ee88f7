package com.syvero.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class GitabasesAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    public GitabasesAdapter$ItemViewHolder_ViewBinding(GitabasesAdapter.ItemViewHolder target, View source) {
        target.icon = Utils.c(source, R.id.icon, "field 'icon'", ImageView.class);
        target.title = Utils.c(source, R.id.title, "field 'title'", TextView.class);
        target.open_store = Utils.c(source, R.id.open_store, "field 'open_store'", ImageView.class);
        target.bin = Utils.c(source, R.id.bin, "field 'bin'", ImageView.class);
    }
}

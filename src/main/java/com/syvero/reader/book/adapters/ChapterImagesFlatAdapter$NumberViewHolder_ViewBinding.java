package com.syvero.reader.book.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ChapterImagesFlatAdapter$NumberViewHolder_ViewBinding implements Unbinder {
    public ChapterImagesFlatAdapter$NumberViewHolder_ViewBinding(ChapterImagesFlatAdapter.NumberViewHolder target, View source) {
        target.number = Utils.findRequiredViewAsType(source, R.id.number, "field 'number'", TextView.class);
    }
}

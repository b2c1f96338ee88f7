package com.syvero.reader.adapter;

import android.content.Context;
import android.view.View;

import com.syvero.reader.SearchResult;
import com.syvero.reader.viewmodel.ChapterListViewModel;

/**
 * Texts of a one-level book: no number column; each text is indented by the depth of its
 * dotted number (1, 1.1, 1.1.1 ...).
 */
public class TextsIndentAdapter extends TextsAdapter {

    public TextsIndentAdapter(Context context, ChapterListViewModel viewModel) {
        super(context, viewModel);
    }

    @Override
    protected void bindLayout(TextHolder holder, SearchResult item) {
        holder.label.setVisibility(View.GONE);
        int depth = 0;
        if (item.label != null)
            for (char c : item.label.toCharArray()) if (c == '.') depth++;
        int step = (int) (16 * context.getResources().getDisplayMetrics().density);
        holder.itemView.setPadding(step * depth, holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
    }
}

/*
 * Lists a book's texts from the shared ChapterListViewModel: each row shows a number label and the
 * HTML preview rendered to styled text. A tap opens that text in the display activity AppUtils
 * chooses. Rows are read live from viewModel.chapters, so the adapter keeps no copy and must be
 * notified after that list changes. Subclasses restyle rows through bindLayout, which runs after
 * the common binding.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvero.reader.AppUtils;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.SearchResult;
import com.syvero.reader.viewmodel.ChapterListViewModel;

/** Texts of a book shown without chapters (number and preview); a tap opens the text. */
public class TextsAdapter extends RecyclerView.Adapter<TextsAdapter.TextHolder> {
    protected final Context context;
    protected final ChapterListViewModel viewModel;

    public TextsAdapter(Context context, ChapterListViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;
    }

    /** Position of the text numbered title, 0 if there is none. */
    public int findTitlePosition(String title) {
        // This is a linear scan comparing labels, and title must not be null. The result is 0 both
        // when the first text matches and when none does.
        for (int i = 0; i < getItemCount(); i++) {
            if (title.equals(viewModel.chapters.get(i).label)) return i;
        }
        return 0;
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(LayoutInflater.from(context).inflate(R.layout.item_text_row, parent, false));
    }

    @Override
    public void onBindViewHolder(TextHolder holder, int position) {
        SearchResult item = viewModel.chapters.get(position);
        holder.label.setText(item.label);
        holder.text.setText(item.headText == null ? "" : Html.fromHtml(item.headText.toString()));
        // A font size of 0 or less leaves the sizes set by the row layout.
        if (viewModel.fontSize > 0) {
            holder.label.setTextSize(viewModel.fontSize);
            holder.text.setTextSize(viewModel.fontSize);
        }
        bindLayout(holder, item);
        holder.itemView.setOnClickListener(v -> openText(item));
    }

    /** Row layout hook for subclasses. */
    protected void bindLayout(TextHolder holder, SearchResult item) {
    }

    private void openText(SearchResult item) {
        // The text is identified by its row id plus the language and texts type of the open
        // database. The loading dialog is shown before the activity starts.
        Intent intent = new Intent(context, AppUtils.getDisplayActivityClass());
        intent.putExtra(PrefKeys.rowId, item.rowId);
        intent.putExtra(PrefKeys.language, viewModel.database.language);
        intent.putExtra(PrefKeys.dbTypePref, viewModel.database.textsType);
        AppUtils.showLoadingDialog(context);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A list not yet loaded counts as empty.
        return viewModel.chapters == null ? 0 : viewModel.chapters.size();
    }

    public static class TextHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView text;

        TextHolder(View view) {
            super(view);
            label = view.findViewById(R.id.text_row_label);
            text = view.findViewById(R.id.text_row_text);
        }
    }
}

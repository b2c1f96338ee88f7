/*
 * Lists TextItem entries, one row layout each, showing the preview as the title and the read time
 * as the subtitle; BookContentsAdapter uses it as the inner adapter of every chapter row.
 */
package com.syvero.reader.shop.book;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.R;
import com.syvero.reader.model.TextItem;

import java.util.ArrayList;

public class ContentsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TextItem> items;
    private LayoutInflater inflater;

    public ContentsItemAdapter(Context context, ArrayList<TextItem> data) {
        inflater = LayoutInflater.from(context);
        this.items = data;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so binding never reads from it.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.shop_item_row_contents_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Failures while binding are printed and dropped, leaving the row's previous text.
        try {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            TextItem item = items.get(position);

            itemHolder.title.setText(item.preview);
            // Converted to a string because setText with an int would look it up as a resource id.
            itemHolder.subtitle.setText(String.valueOf(item.readTime));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;

        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}

/*
 * Lists category names in a RecyclerView, one row per category, with the row count optionally
 * capped. The centered flag, fixed at construction, picks one of two row layouts for every row. A
 * bound row shows only the category name.
 */
package com.syvero.reader.shop.category_list;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.R;
import com.syvero.reader.shop.book.model.BookCategory;

import java.util.ArrayList;

public class BookCategoriesAdapter extends RecyclerView.Adapter<BookCategoriesAdapter.BookCategoryViewHolder> {

    private final boolean centered;
    ArrayList<BookCategory> categories;

    private final LayoutInflater inflater;
    /**
     * -1 means no cap; the constructor always overwrites this default with the caller's value.
     */
    int itemLimit = -1;

    public BookCategoriesAdapter(Context context, ArrayList<BookCategory> categories, int itemLimit, boolean centered) {
        this.categories = categories;
        this.itemLimit = itemLimit;
        this.centered = centered;

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(BookCategoryViewHolder holder, int position) {
        try {
            // Position is always below getItemCount, so with a cap only the first itemLimit
            // categories are ever bound.
            final BookCategory category = categories.get(position);
            if (category != null) {
                holder.title.setText(category.name);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            }
        } catch (Exception e) {
            // Binding errors are printed and the row keeps its previous contents.
            e.printStackTrace();
        }
    }

    @Override
    public BookCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; the layout depends only on the centered flag.
        View root = inflater.inflate(
                centered ? R.layout.shop_category_of_book_centered : R.layout.shop_category_of_book
                , parent, false);
        return new BookCategoryViewHolder(root);
    }

    @Override
    public int getItemCount() {
        if (categories == null) return 0;
        else {
            int _sz = categories.size();
            // Example: with 10 categories, a limit of 3 gives 3 rows, a limit of 20 gives 10, and
            // -1 gives 10; a limit of 0 gives no rows.
            if (itemLimit == -1) return _sz;
            else if (_sz >= itemLimit) return itemLimit;
            else return _sz;
        }
    }

    public class BookCategoryViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        TextView title;

        public BookCategoryViewHolder(View v) {
            super(v);
            itemView = v;
            ButterKnife.bind(this, v);
        }
    }
}

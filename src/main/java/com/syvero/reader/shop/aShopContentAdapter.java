/*
 * Lists the shop's book sections vertically; each row is a title over a horizontal RecyclerView of
 * books served by a new ShopBooksAdapter. getItemViewType maps RecommendedSection to type 2 and
 * every other section to type 1. onCreateViewHolder and onBindViewHolder branch on the same
 * numbers to pick the layout, the holder and the inner viewMode. Row backgrounds come from the
 * theme's tab background color, with alternate rows darkened.
 */
package com.syvero.reader.shop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import butterknife.ButterKnife;

import com.syvero.reader.R;
import com.syvero.reader.AppUtils;
import com.syvero.reader.model.BookSection;
import com.syvero.reader.model.BookSummary;
import com.syvero.reader.model.FeaturedSection;
import com.syvero.reader.model.RecommendedSection;

import java.util.ArrayList;

// адаптер для списка разделов магазина.
class aShopContentAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private aShopViewModel viewModel;

    private ArrayList<BookSection> items;
    /**
     * The style is chosen once in the constructor from the theme-2 flag, so a theme change needs a
     * new adapter to take effect.
     */
    private final int styleRes;

    public aShopContentAdapter(Context context, aShopViewModel viewModel, ArrayList<BookSection> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.viewModel = viewModel;
        styleRes = AppUtils.isTheme2Enabled() ? R.style.GB_N : R.style.GB_O;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 2) {
            View view = inflater.inflate(R.layout.shop_item_category, parent, false);
            CategoryViewHolder vh = new CategoryViewHolder(view);
            return vh;
        }

        if (viewType == 1) {
            View view = inflater.inflate(R.layout.shop_item_author, parent, false);
            AuthorViewHolder vh = new AuthorViewHolder(view);
            return vh;
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        BookSection item = items.get(position);
        // Classes are compared exactly, so a subclass of RecommendedSection falls through to type
        // 1.
        if (item.getClass() == RecommendedSection.class) return 2;
        if (item.getClass() == FeaturedSection.class) return 1;
        return 1;
    }

    private void setupInnerAdapter(RecyclerView recyclerView, ArrayList<BookSummary> books, int viewMode) {

        // A new inner adapter and a new layout manager are made on every bind, so a recycled row
        // starts again from its first book.
        recyclerView.setAdapter(new ShopBooksAdapter(context, viewModel, books, viewMode));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
        while (recyclerView.getItemDecorationCount() > 0) recyclerView.removeItemDecorationAt(0);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(final Rect outRect, final View v, final RecyclerView parent, final RecyclerView.State state) {
                // Each card gets a 10 px gap on its right and no offset on its other sides.
                if (parent.getChildAdapterPosition(v) == 0) outRect.top = 0;
                outRect.left = 0;
                outRect.right = 10;
                outRect.bottom = 0;
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int layoutType = getItemViewType(position);

        int color = AppUtils.getThemeColor(context, styleRes, R.attr.hometabs_background_color);

        // mix black into even rows
        int overlayColor = Color.BLACK;
        // Row 0 blends 10% black into the theme color and row 1 keeps it unchanged, so the rows
        // alternate.
        float alpha = position % 2 == 1 ? 0f : 0.1f;
        color = ColorUtils.blendARGB(color, overlayColor, alpha);


        if (layoutType == 2) {
            CategoryViewHolder vh = (CategoryViewHolder) holder;
            // The cast relies on getItemViewType returning 2 only for RecommendedSection items.
            BookSection section = (RecommendedSection)items.get(position);
            vh.title.setText(section.title);
            // Recommended rows use inner mode 2, which shows authors; all other sections use mode
            // 1.
            setupInnerAdapter(vh.recycler, section.books, 2);
            vh.root.setBackgroundColor(color);
        }

        if (layoutType == 1) {
            AuthorViewHolder vh = (AuthorViewHolder) holder;
            BookSection section = (FeaturedSection)items.get(position);
            vh.title.setText(section.title);
            setupInnerAdapter(vh.recycler, section.books, 1);
            vh.root.setBackgroundColor(color);
        }
    }


    // категории
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView recycler;
        View root;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            // Binding fills title and recycler; root is the whole item view, which receives the
            // row color.
            ButterKnife.bind(this, itemView);
        }
    }

    // авторы
    class AuthorViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView recycler;
        View root;

        public AuthorViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}

/*
 * Shows one horizontal row of book cards, each with a cover, a title and an author, for a section
 * row built by aShopContentAdapter. Each card is half the screen wide and loads its cover through
 * Picasso. Tapping a card opens aShopBookActivity with the view model's bookId and the book's uid
 * as extras. viewMode only decides whether the author line is forced visible.
 */
package com.syvero.reader.shop;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.model.BookSummary;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

// вложенный внутренний адаптер на рекоммендуем и авторов.
class ShopBooksAdapter extends RecyclerView.Adapter<ShopBooksAdapter.BookViewHolder> {
    ArrayList<BookSummary> books;

    Context context;
    private final LayoutInflater inflater;

    aShopViewModel viewModel;
    private int viewMode; // 1- автор 2 рек.книга

    public ShopBooksAdapter(Context context, aShopViewModel viewModel, ArrayList<BookSummary> bookSummaries, int viewMode) {
        this.books = bookSummaries;
        this.context = context;
        this.viewMode = viewMode;
        inflater = LayoutInflater.from(context);
        this.viewModel = viewModel;
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int pos) {
        try {
            // A null entry returns early, so the holder keeps the text and click listener from its
            // last bind.
            final BookSummary item = books.get(pos);
            if(item==null) return;

            holder.title.setText(item.title);
            holder.author.setText(item.author);
            // Only mode 2 forces the author line visible; in mode 1 its visibility is left
            // unchanged.
            if(viewMode==2) holder.author.setVisibility(View.VISIBLE);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, aShopBookActivity.class);
                    intent.putExtra(PrefKeys.language, viewModel.bookId);
                    intent.putExtra(PrefKeys.bookId, item.uid);
                    // A failed launch is shown as a long toast with the exception message instead
                    // of crashing.
                    try {
                        context.startActivity(intent);
                    }
                    catch (Exception ex) {
                        Toast.makeText(context, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            if( item.coverImage!=null)
            {
                Picasso picasso = Picasso.get();
                if(picasso!=null)
                    picasso.load(item.coverImage).into(holder.image);
            }
            else
            {
                // Holders are recycled, so any pending load for an earlier book is cancelled and
                // the old image cleared. Otherwise a card without a cover could show another
                // book's cover.
                Picasso.get().cancelRequest(holder.image);
                holder.image.setImageDrawable(null);
            }
        }
        catch (Exception ex) {
            // Any failure while binding is only logged, so the card may stay partly filled.
            ex.printStackTrace();
        }
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.shop_book, parent, false);
        BookViewHolder vh = new BookViewHolder(view);
        return vh;
    }


    @Override
    public int getItemCount() {
        return books.size();
    }

    private void setItemWidth(View itemView) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Each card takes half the display width, with its height set by the content; a 1080 px
        // wide screen gives 540 px cards.
        int width = (int) (screenWidth * 0.5);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView author;

        View root;

        public BookViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            ButterKnife.bind(this, itemView);
            // The width is set once per holder, when it is created, not on each bind.
            setItemWidth(itemView);
        }
    }
}

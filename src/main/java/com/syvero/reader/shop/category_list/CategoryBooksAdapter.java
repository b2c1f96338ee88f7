/*
 * Fills the rows of a RecyclerView with books from a list. onCreateViewHolder inflates
 * shop_book_category, and BookViewHolder has ButterKnife fill its view fields. onBindViewHolder
 * then copies one Book into the holder's views and sets a click listener. The click opens
 * aShopBookActivity, passing the adapter's lang and the book id as extras. The flags given to the
 * constructor decide, for every row, whether the author is hidden and whether the page count and
 * recommended badge are shown.
 */
package com.syvero.reader.shop.category_list;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syvero.reader.AppUtils;
import com.syvero.reader.Constants;
import com.syvero.reader.R;
import com.syvero.reader.model.Book;
import com.syvero.reader.shop.aShopBookActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryBooksAdapter extends RecyclerView.Adapter<CategoryBooksAdapter.BookViewHolder> {
    Context context;
    ArrayList<Book> books;
    private final LayoutInflater inflater;
    /**
     * When true, the author view is set to GONE in every bound row.
     */
    boolean hideAuthor;
    /**
     * Controls both the page-count text and the recommended badge.
     */
    boolean showPages;
    String lang;

    public CategoryBooksAdapter(Context context, String lang, ArrayList<Book> books, boolean hideAuthor, boolean showPages) {
        this.books = books;
        this.context = context;
        this.hideAuthor = hideAuthor;
        this.showPages = showPages;
        this.lang = lang;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the list reference, with no notify call, so the visible rows change once the
     * caller notifies the adapter.
     */
    public void setBooks(ArrayList<Book> books) {
        this.books = books;
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, so a bad book leaves its row
        // partly filled instead of crashing the list.
        try {
            Book book = books.get(position);
            // A null entry skips all updates, so the recycled holder keeps the contents of
            // whatever row it showed last.
            if(book != null) {
                holder.title.setText(book.title);
                holder.author.setText(book.author);
                holder.author.setVisibility(hideAuthor ? View.GONE : View.VISIBLE );
                // The description is parsed as HTML, so markup in desc shows up as styled text.
                holder.desc.setText(Html.fromHtml(book.desc));
                if(book.coverURL!= null) {
                    Picasso picasso = Picasso.get();
                    if (picasso != null) {
                        picasso.load(book.coverURL).into(holder.image);
                    }
                } else {
                    // Holders are recycled, so a pending load is cancelled and the image is
                    // cleared; otherwise an earlier row's cover could land in this row.
                    Picasso.get().cancelRequest(holder.image);
                    holder.image.setImageDrawable(null);
                }

                // The lambda captures this bind's book, and the next bind replaces the listener.
                holder.itemView.setOnClickListener((View v) -> {
                    Intent intent = new Intent(context, aShopBookActivity.class);
                    intent.putExtra(Constants.EXTRA_LANG, lang);
                    intent.putExtra(Constants.EXTRA_BOOK_ID, book.id);
                    try {
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        // A failed launch is shown to the user as a long toast with the exception
                        // message.
                        Toast.makeText(context, "Error: "+ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } );
                if(showPages) {
                    // The text is " ~ ", then the count, then a space and the txt_pages string;
                    // for example a count of 120 gives " ~ 120 " followed by that string.
                    String pages = " ~ " + book.getPages() + " " + AppUtils.appContext.getString(R.string.txt_pages);
                    holder.pages.setText(pages);
                    holder.recommend.setVisibility(book.isRecommended() ? View.VISIBLE : View.GONE);
                }
                else {
                    holder.pages.setVisibility(View.GONE);
                    holder.recommend.setVisibility(View.GONE);
                }
            }

        }
        catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.shop_book_category, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // books must not be null here, since its size is read directly.
        return books.size();
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView author;
        TextView desc;
        TextView pages;
        ImageView recommend;

        View itemView;
        public BookViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Fills image, title, author, desc, pages and recommend from this row's view.
            ButterKnife.bind(this, itemView);
        }
    }
}

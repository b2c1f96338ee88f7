/*
 * Binds a list of Book objects to RecyclerView rows, using one of two row layouts chosen by the
 * BookListingOptions flags. onCreateViewHolder inflates a row and BookViewHolder holds its views,
 * then onBindViewHolder fills title, author, description, cover, nested category list, page count
 * and recommend icon from the book at that position. Tapping a row calls openBook, which starts
 * aShopBookActivity with the stored language and the book id as extras.
 */
package com.syvero.reader.shop.category_list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syvero.reader.R;
import com.syvero.reader.AnalyticsEvents;
import com.syvero.reader.model.Book;
import com.syvero.reader.AppUtils;
import com.syvero.reader.shop.aShopBookActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BooksListingAdapter extends RecyclerView.Adapter<BooksListingAdapter.BookViewHolder> {

    List<Book> books;
    private final LayoutInflater inflater;
    Context context;
    /**
     * Flags read on every create and bind; recommendedStyle picks the row layout and, with
     * showCategories, turns on the nested category list.
     */
    BookListingOptions options;
    /**
     * Passed unchanged to aShopBookActivity as the language extra when a book is opened.
     */
    String lang;

    public BooksListingAdapter(Context context, String lang, List<Book> books, BookListingOptions options) {
        this.books = books;
        this.context = context;
        this.options = options;
        this.lang = lang;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the list reference that getItemCount and onBindViewHolder read; nothing here
     * redraws the rows.
     */
    public void setBooks(List<Book> books) {
        this.books = books;
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        // Any exception during binding is only printed, so a failing row keeps whatever its
        // recycled views last showed.
        try {
            final Book book = books.get(position);
            if (book != null) {
                holder.title.setText(book.title);
                holder.author.setText(book.author);
                holder.author.setVisibility(options.hideAuthor ? View.GONE : View.VISIBLE);

                // desc and clickable_wrapper are null-checked, so a row layout without those views
                // still binds.
                if (holder.desc != null) {
                    holder.desc.setText(Html.fromHtml(book.desc));
                }

                // With no cover URL nothing is loaded, and a recycled row keeps its previous
                // image.
                if (book.coverURL != null) {
                    Picasso _picasso = AppUtils.getPicasso(holder.title.getContext());
                    if (_picasso != null) {
                        _picasso.load(book.coverURL).into(holder.image);
                    }
                }

                // The wrapper and the whole row both open the same book, so a tap on either area
                // behaves alike.
                if (holder.clickable_wrapper != null)
                    holder.clickable_wrapper.setOnClickListener(v -> {
                        openBook(book);
                    });


                holder.itemView.setOnClickListener(v -> {
                    openBook(book);
                });

                if (options.showCategories && options.recommendedStyle) {

                    /*Initialize Cats*/
                    BookCategoriesAdapter adapter = new BookCategoriesAdapter(
                            context,
                            book.cats,
                            2,
                            false);

                    holder.cats_recycler.setLayoutManager(new LinearLayoutManager(context));
                    holder.cats_recycler.setAdapter(adapter);
                    while (holder.cats_recycler.getItemDecorationCount() > 0) holder.cats_recycler.removeItemDecorationAt(0);
                    holder.cats_recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            int itemPosition = parent.getChildAdapterPosition(view);

                            // The first category gets no top gap and each later one 8 pixels, so
                            // with three categories the offsets are 0, 8, 8.
                            if (itemPosition == 0) {
                                outRect.top = 0;
                            } else {
                                outRect.top = 8;
                            }
                            outRect.left = 0;
                            outRect.right = 0;
                            outRect.bottom = 0;
                        }
                    });
                }

                if (options.showPages) {
                    // For a book with 120 pages this gives " ~ 120 " followed by the app's
                    // txt_pages string.
                    String m_pages = " ~ " + book.getPages() + " " + AppUtils.appContext.getString(R.string.txt_pages);
                    holder.pages.setText(m_pages);
                } else holder.pages.setVisibility(View.GONE);

                // The icon shows only when the option is on and the book reports itself as
                // recommended.
                if (options.showRecommendIcon) {
                    holder.recommend.setVisibility(!book.isRecommended() ? View.GONE : View.VISIBLE);
                } else holder.recommend.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // recommendedStyle picks shop_book_recommended, otherwise shop_book_category.
        View root = inflater.inflate(options.recommendedStyle ? R.layout.shop_book_recommended : R.layout.shop_book_category, parent, false);
        return new BookViewHolder(root);
    }

    private void openBook(final Book book) {
        Intent intent = new Intent(context, aShopBookActivity.class);
        intent.putExtra(AnalyticsEvents.EXTRA_LANG, lang);
        intent.putExtra(AnalyticsEvents.EXTRA_BOOK_ID, book.id);
        try {
            // A failed start is shown to the user as a long toast with the exception message
            // instead of being thrown.
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        ImageView image;

        TextView title;

        TextView author;

        TextView pages;

        TextView desc;

        View clickable_wrapper;

        RecyclerView cats_recycler;

        ImageView recommend;

        /**
         * Keeps the root view in its own itemView field, then ButterKnife.bind fills the view
         * fields from it.
         */
        public BookViewHolder(View v) {
            super(v);
            itemView = v;
            ButterKnife.bind(this, v);
        }
    }
}

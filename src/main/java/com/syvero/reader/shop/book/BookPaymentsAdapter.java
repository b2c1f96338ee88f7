/*
 * Shows a list of payment options in a RecyclerView, one row per item, each inflated from the
 * shop_book_payment layout. Each row shows the item's title and subtitle, and the icon view is
 * hidden when the item's icon string is empty. Taps are passed to the listener supplied at
 * construction. The adapter keeps the caller's list object rather than a copy, so changes to that
 * list show up on the next bind.
 */
package com.syvero.reader.shop.book;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.R;
import com.syvero.reader.shop.book.model.BookPayment;

import java.util.ArrayList;

public class BookPaymentsAdapter extends RecyclerView.Adapter<BookPaymentsAdapter.BookPaymentViewHolder> {

    ArrayList<BookPayment> items;
    private final LayoutInflater inflater;
    private OnPaymentClickListener listener;

    public BookPaymentsAdapter(Context context, ArrayList<BookPayment> items, OnPaymentClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(BookPaymentViewHolder holder, int position) {
        // Any exception while binding is printed and binding of that row stops, so the holder
        // keeps whatever it showed before.
        try {
            final BookPayment item = items.get(position);
            if (item != null) {
                holder.title.setText(item.title);
                holder.subtitle.setText(item.subtitle);


                // Only the icon view's visibility depends on the item here; no image is set on it
                // in this method.
                holder.icon.setVisibility(item.icon.isEmpty() ? View.GONE : View.VISIBLE);


                // The lambda captures this row's item, so a tap reports the payment that was
                // bound, not the current position.
                holder.itemView.setOnClickListener(v -> listener.onPaymentClick(item));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnPaymentClickListener {
        void onPaymentClick(BookPayment item);
    }

    @Override
    public BookPaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.shop_book_payment, parent, false);
        return new BookPaymentViewHolder(root);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        if (items == null) return 0;
        else return items.size();
    }

    /**
     * Its view fields are filled by ButterKnife.bind through the matching _ViewBinding class.
     */
    public class BookPaymentViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        ImageView icon;

        TextView title;

        TextView subtitle;

        public BookPaymentViewHolder(View v) {
            super(v);
            itemView = v;
            ButterKnife.bind(this, v);
        }
    }
}

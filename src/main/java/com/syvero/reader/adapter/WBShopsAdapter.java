/*
 * Shows each shop as a row with its country name and a picture that Picasso fetches from the
 * shop's image address. The code of the tapped shop is reported to the listener given at
 * construction.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.syvero.reader.R;
import com.syvero.reader.model.WB_Shop;

import java.util.ArrayList;

/** The shops that sell the printed book (WBIntroActivity's shop dialog). */
public class WBShopsAdapter extends RecyclerView.Adapter<WBShopsAdapter.ShopHolder> {

    /** Told the code of the shop the user picked. */
    public interface OnShopSelectedListener {
        void onShopSelected(String shopCode);
    }

    private final Context context;
    private final ArrayList<WB_Shop> shops;
    private final OnShopSelectedListener listener;

    public WBShopsAdapter(Context context, ArrayList<WB_Shop> shops, OnShopSelectedListener listener) {
        this.context = context;
        // A null list is replaced with an empty one, so the adapter shows no rows.
        this.shops = shops == null ? new ArrayList<>() : shops;
        this.listener = listener;
    }

    @Override
    public ShopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShopHolder(LayoutInflater.from(context).inflate(R.layout.item_wb_shop, parent, false));
    }

    @Override
    public void onBindViewHolder(ShopHolder holder, int position) {
        WB_Shop shop = shops.get(position);
        holder.country.setText(shop.country);
        // Rows whose shop has no image address skip the load. Otherwise Picasso fills the
        // ImageView asynchronously once the download finishes, not during this call.
        if (shop.img != null && !shop.img.isEmpty())
            Picasso.get().load(shop.img).into(holder.image);
        // The listener is called without a null check, so it must be non-null whenever a row can
        // be tapped.
        holder.itemView.setOnClickListener(v -> listener.onShopSelected(shop.code));
    }

    @Override
    public int getItemCount() {
        return shops.size();
    }

    static class ShopHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView country;

        ShopHolder(View view) {
            super(view);
            image = view.findViewById(R.id.wb_shop_image);
            country = view.findViewById(R.id.wb_shop_country);
        }
    }
}

/*
 * Lists either language packs or shops from one LoadBooksData, chosen by gbMode at construction.
 * In gb mode the rows come from data.gitabases and use the pack layout with a count; otherwise
 * they come from data.shops with the shop layout. getItemViewType returns the same type for every
 * row, so one adapter never mixes the layouts. Tapping a row passes that entry's lang string to
 * the listener given to the constructor.
 */
package com.syvero.reader.shop.load;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.R;
import com.syvero.reader.model.GBLang;
import com.syvero.reader.model.GBShop;
import com.syvero.reader.model.LoadBooksData;
import com.squareup.picasso.Picasso;

public class LoadBooksLangsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values only tell the two layouts apart. Any type other than gbViewType gets the shop
     * layout.
     */
    public int shopViewType = 1;
    public int gbViewType = 2;
    LoadBooksData data;

    /**
     * Decides both the data list and the layout; it is set once in the constructor.
     */
    boolean gbMode;

    private final LayoutInflater inflater;
    private LangSelectListener listener;

    public LoadBooksLangsAdapter(Context context, LoadBooksData data, boolean gbMode, LangSelectListener listener) {
        this.gbMode = gbMode;
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == gbViewType) {
            View v = inflater.inflate(R.layout.item_load_gb_lang, parent, false);
            return new GBItemViewHolder(v);
        }
        else {
            View v = inflater.inflate(R.layout.item_load_shop_lang, parent, false);
            return new ShopItemViewHolder(v);
        }
    }


    @Override
    public int getItemViewType(int position) {
        return gbMode ? gbViewType : shopViewType;
    }

    @Override
    public int getItemCount() {

        // Any exception, such as a null data object or list, counts as zero rows, so the list
        // shows empty instead of failing.
        try {
            if(gbMode)
                return data.gitabases.size();
            else
                return data.shops.size();
        }
        catch (Exception ex) {

        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        try {
            // Picasso.get() returns the shared instance; each load fetches the icon asynchronously
            // into the row image.
            Picasso picasso = Picasso.get();
            if(gbMode) {
                GBLang gb = data.gitabases.get(position);
                GBItemViewHolder holder = (GBItemViewHolder)h;
                holder.title.setText(gb.name);
                holder.count.setText(gb.count);
                if(picasso!= null) {
                    picasso.load(gb.iconURL).into(holder.image);
                }
                // The click handler is reset on every bind, so a recycled row reports the entry it
                // now shows. listener must not be null, since the lambda calls it when clicked.
                holder.itemView.setOnClickListener((View v) -> {
                    listener.onLangSelected(gb.lang);
                } );
            }
            else {
                GBShop shop = data.shops.get(position);
                ShopItemViewHolder holder = (ShopItemViewHolder)h;
                holder.title.setText(shop.name);
                if(picasso!= null) {
                    picasso.load(shop.iconURL).into(holder.image);
                }
                holder.itemView.setOnClickListener((View v) -> {
                    listener.onLangSelected(shop.lang);
                } );
            }
        }
        catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * The views are bound by ButterKnife. The itemView field holds the same view as the base class
     * field.
     */
    public class ShopItemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;

        View itemView;
        public ShopItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Same as the shop holder, plus a count text.
     */
    public class GBItemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView count;

        View itemView;
        public GBItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Called with the lang value of the tapped row.
     */
    public interface LangSelectListener {
        public void onLangSelected(String lang);
    }
}

/*
 * Shows a list of gitabase names as rows, each with a title, a store button and a bin icon, and
 * sends clicks to the three listeners given to the constructor. The "my-books" entry gets a
 * localized title and is the only row that shows the store button. The bin is hidden for
 * "my-books", "help" and the gitabase that is current when the row is bound. The default gitabase
 * is read once in the constructor and is what every store button passes on.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.AppUtils;
import com.syvero.reader.R;

import java.util.ArrayList;

public class GitabasesAdapter extends RecyclerView.Adapter<GitabasesAdapter.ItemViewHolder> {

    ArrayList<String> items;
    Context context;
    private final LayoutInflater inflater;
    /**
     * This is a snapshot taken at construction, so a later change of the default in AppUtils does
     * not reach store clicks until a new adapter is built.
     */
    String defaultGitabase;
    private ItemClickListener itemClickListener;
    private BinClickListener binClickListener;
    private OpenStoreListener openStoreListener;

    public GitabasesAdapter(Context context, ArrayList<String> items, ItemClickListener itemClickListener,
                            BinClickListener binClickListener, OpenStoreListener openStoreListener) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
        this.binClickListener = binClickListener;
        this.openStoreListener = openStoreListener;
        this.defaultGitabase = AppUtils.getInstance().defaultGitabase;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        try {
            String item = items.get(position);
            // "my-books" is a reserved entry name; its title comes from resources while every
            // other row shows the raw name.
            boolean isMyBooks = item.equals("my-books");
            holder.title.setText(isMyBooks ? context.getString(R.string.title_my_books) : item);
            holder.open_store.setVisibility(isMyBooks ? View.VISIBLE : View.GONE);
            // Holders are recycled, so each listener is set again on every bind; the store button
            // passes the default gitabase, not the row's item.
            holder.open_store.setOnClickListener(v -> {
                openStoreListener.onOpenStore(defaultGitabase);
            });
            // The current gitabase and the built-in entries cannot be deleted
            int v = item.equals("my-books") || item.equals("help") ? View.INVISIBLE : View.VISIBLE;
            // The current gitabase is checked only at bind time, so rows already on screen keep
            // their old bin visibility until they are bound again.
            if(item.equals(AppUtils.getInstance().currentGitabase)){
                v = View.INVISIBLE;
            }
            holder.bin.setVisibility(v);
            holder.bin.setOnClickListener(VW -> {
                // The position is read when the click happens, not taken from the bind, so a row
                // that moved after binding still reports its own item; clicks during removal or
                // layout give NO_POSITION and are ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                binClickListener.onBinClick(items.get(pos));
            });
            holder.rowView.setOnClickListener(V -> {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                itemClickListener.onItemClick(items.get(pos));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_gitabase, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(String gitabase);
    }

    public interface BinClickListener {
        void onBinClick(String gitabase);
    }

    public interface OpenStoreListener {
        void onOpenStore(String store_url);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        View rowView;
        ImageView icon;
        TextView title;
        ImageView open_store;
        ImageView bin;

        public ItemViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            ButterKnife.bind(this, rowView);
        }
    }
}

/*
 * Shows one row per language shop in a RecyclerView and opens aShopActivity for that language when
 * a row is tapped. onCreateViewHolder inflates the shop_gbshop layout into a ShopViewHolder, which
 * binds its views and fixes its width. onBindViewHolder then fills the title, click listener and
 * Picasso icon from the LanguageInfo at that position. getItemCount reads the same list that was
 * passed to the constructor.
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
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.model.LanguageInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GBShopsAdapter extends RecyclerView.Adapter<GBShopsAdapter.ShopViewHolder> {
    ArrayList<LanguageInfo> items;
    Context context;
    private final LayoutInflater inflater;

    public GBShopsAdapter(Context context, ArrayList<LanguageInfo> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(ShopViewHolder holder, int position) {
        try {
            final LanguageInfo item = items.get(position);
            // A null entry returns before any view is touched, so the recycled holder keeps
            // whatever it showed before.
            if (item==null) return;

            holder.title.setText(item.name);

            // The listener captures this position's item, so a tap sends its lang under
            // PrefKeys.language, which aShopActivity reads to choose the shop.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, aShopActivity.class);
                        intent.putExtra(PrefKeys.language, item.lang);
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        // A failed launch is shown as a long toast with the exception message and
                        // passed to ErrorReporter, so it does not leave the click handler.
                        Toast.makeText(context, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                        ErrorReporter.reportError(ex);
                    }
                }
            });

            if(item!=null) {
                Picasso picasso = Picasso.get();
                if (picasso != null)
                    picasso.load(item.iconUrl).into(holder.image);
            }
        }catch (Exception ex) {
            // Any exception while binding is only printed, so a bad item can leave the row partly
            // filled instead of stopping the list.
            ex.printStackTrace();
        }
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.shop_gbshop, parent, false);
        ShopViewHolder vh = new ShopViewHolder(view);
        return vh;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void setItemWidth(View itemView) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Width is 40% of the display width, truncated to whole pixels; for example 1080 px gives
        // 432 px, and 1081 px gives 432.4, cut to 432.
        int width = (int) (screenWidth * 0.4);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    public class ShopViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;

        View root;

        public ShopViewHolder(View itemView) {
            super(itemView);
            // Kept as the whole row so the click listener set in onBindViewHolder covers the full
            // item.
            this.root = itemView;
            ButterKnife.bind(this, itemView);
            // Runs for each new holder and replaces the layout params, so every row gets the fixed
            // width with wrap-content height.
            setItemWidth(itemView);
        }
    }
}

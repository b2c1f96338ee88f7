/*
 * Binds a list of app records to rows that show a name, a description and an icon loaded through
 * Picasso, and opens a store details page for the app whose row is tapped. Rows are inflated, and
 * their click listener attached, in onCreateViewHolder, then refilled with the data for each
 * position in onBindViewHolder.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvero.reader.R;
import com.syvero.reader.model.AppInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    private LayoutInflater inflater;
    /**
     * The list is held by reference and is not copied; a null list gives zero items.
     */
    private ArrayList<AppInfo> apps;
    private Context context;

    public AppListAdapter(Context context, ArrayList<AppInfo> list) {
        inflater = LayoutInflater.from(context);
        apps = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // A failure while filling a row is printed and swallowed, so one bad entry leaves that row
        // partly filled and the rest of the list still binds.
        try {
            holder.titleView.setText(apps.get(position).name);
            holder.descriptionView.setText(apps.get(position).description);
            Picasso app = Picasso.get();
            if (app != null) {
                app.load(apps.get(position).icon)
                        .into(holder.iconView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.app_item_row, parent, false);
        final AppViewHolder holder = new AppViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the holder is created,
                // because a holder is reused for different rows.
                int position = holder.getPosition();
                String url = "https://play.google.com/store/apps/details?id=" + apps.get(position).packageName;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    /**
     * Caches the three child views of one row so that binding does not repeat findViewById.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView descriptionView;
        ImageView iconView;

        public AppViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            descriptionView = (TextView) itemView.findViewById(R.id.descr);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
        }

    }
}

/*
 * Shows a list of image URLs as gbpreview_item rows, loading each URL through Picasso into the
 * row's image. Tapping a row starts ImageViewActivity with that URL as the image path and an empty
 * description, using the context given to the constructor.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.syvero.reader.ImageViewActivity;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class GBPreviewsAdapter extends RecyclerView.Adapter<GBPreviewsAdapter.ShopViewHolder> {

	Context context;
	private final LayoutInflater inflater;
	/**
	 * The caller's list is kept as is; its size sets the row count.
	 */
	ArrayList<String> urls;

	public GBPreviewsAdapter(Context context, ArrayList<String> urls) {
		this.urls = urls;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void onBindViewHolder(ShopViewHolder holder, int position) {
		try {
	        final String url = urls.get(position);

			Picasso p = Picasso.get();
			if (p != null) {
				RequestCreator requestCreator = p.load(url);
				requestCreator.into(holder.image);
			}
            // The listener is set after the load request, so an exception while building the
            // request skips it and is only printed by the catch below.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    intent.putExtra(PrefKeys.imagePath, url);
                    intent.putExtra(PrefKeys.imageDesc, "");

                    context.startActivity(intent);
                }
            });
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = inflater.inflate(R.layout.gbpreview_item, parent, false);
		GBPreviewsAdapter.ShopViewHolder holder = new GBPreviewsAdapter.ShopViewHolder(view);
		return holder;
	}

	@Override
	public int getItemCount() {
		return urls.size();
	}

	/**
	 * Keeps the inflated row as rootView for click handling; ButterKnife.bind fills image from the
	 * row.
	 */
	public class ShopViewHolder extends RecyclerView.ViewHolder {
	    View rootView;
		ImageView image;

		public ShopViewHolder(View view) {
			super(view);
			this.rootView = view;
			ButterKnife.bind(this, view);
		}
	}
}

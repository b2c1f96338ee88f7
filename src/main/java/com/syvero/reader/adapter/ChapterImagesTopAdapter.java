/*
 * Shows a list of local image files in a RecyclerView, one inflated chapter_top_image row per
 * ImageItem, and passes the tapped item to an optional listener. onBindViewHolder loads each
 * item's filePath through Picasso into the holder's image, which ButterKnife fills when the holder
 * is built.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import android.os.Build;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.syvero.reader.R;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.HeightTransforms;
import com.syvero.reader.model.ImageItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class ChapterImagesTopAdapter extends RecyclerView.Adapter<ChapterImagesTopAdapter.ImageViewHolder> {

	private final LayoutInflater inflater;
	private OnItemClickListener listener;
	/**
	 * Holds the caller's list itself, so getItemCount and binding see later changes to it.
	 */
	ArrayList<ImageItem> items;

	public ChapterImagesTopAdapter(Context context, ArrayList<ImageItem> images) {
		items = images;
		inflater = LayoutInflater.from(context);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public ChapterImagesTopAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.chapter_top_image, parent, false);
		ChapterImagesTopAdapter.ImageViewHolder holder = new ChapterImagesTopAdapter.ImageViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(ChapterImagesTopAdapter.ImageViewHolder holder, int position) {
		try {
			final ImageItem item = items.get(position);

			// A null entry returns before any click listener or image is set for that position.
			if (item == null) return;

			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener field is read at click time, so a listener set after binding
					// still receives clicks.
					listener.onItemClick(item);
				}
			});

			Picasso p = Picasso.get();
			if (p != null) {
				try {
					// Devices whose manufacturer name contains huawei in any case load the file
					// without the height transform; all others apply one built from the target
					// ImageView.
					if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
						p.load(new File(item.filePath)).into(holder.image);
					} else {
						RequestCreator requestCreator = p.load(new File(item.filePath));
						requestCreator.transform(HeightTransforms.createHeightTransform(holder.image));
						requestCreator.into(holder.image);
					}
				} catch (Exception e) {
					ErrorReporter.reportError(e);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class ImageViewHolder extends RecyclerView.ViewHolder {
		View rootView;
		ImageView image;

		public ImageViewHolder(View view) {
			super(view);
			this.rootView = view;
			ButterKnife.bind(this, view);
		}
	}


	public interface OnItemClickListener {
		void onItemClick(ImageItem item);
	}
}

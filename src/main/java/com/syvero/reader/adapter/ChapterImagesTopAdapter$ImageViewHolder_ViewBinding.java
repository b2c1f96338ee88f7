package com.syvero.reader.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ChapterImagesTopAdapter$ImageViewHolder_ViewBinding implements Unbinder {
	public ChapterImagesTopAdapter$ImageViewHolder_ViewBinding(ChapterImagesTopAdapter.ImageViewHolder target, View source) {
		target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
	}
}

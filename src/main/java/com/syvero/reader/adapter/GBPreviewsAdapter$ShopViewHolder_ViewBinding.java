package com.syvero.reader.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class GBPreviewsAdapter$ShopViewHolder_ViewBinding implements Unbinder {
	public GBPreviewsAdapter$ShopViewHolder_ViewBinding(GBPreviewsAdapter.ShopViewHolder target, View source) {
		target.image = Utils.findRequiredViewAsType(source, R.id.img, "field 'image'", ImageView.class);
	}
}

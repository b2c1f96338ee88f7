/*
 * Connects a GBPreviewsAdapter ShopViewHolder's image field to the ImageView with id img, and
 * nulls that field on unbind.
 */
package com.syvero.reader.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class GBPreviewsAdapter$ShopViewHolder_ViewBinding implements Unbinder {
	private GBPreviewsAdapter.ShopViewHolder target;

	public GBPreviewsAdapter$ShopViewHolder_ViewBinding(GBPreviewsAdapter.ShopViewHolder target, View source) {
		this.target = target;
		target.image = Utils.findRequiredViewAsType(source, R.id.img, "field 'image'", ImageView.class);
	}

	@Override
	public void unbind() {
		GBPreviewsAdapter.ShopViewHolder target = this.target;
		// A second unbind finds target already null and throws instead of clearing again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		target.image = null;
	}
}

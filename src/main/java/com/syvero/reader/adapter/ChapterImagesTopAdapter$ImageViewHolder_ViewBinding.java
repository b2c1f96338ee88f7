/*
 * Connects a ChapterImagesTopAdapter holder's image field to the view with id image in its item
 * layout, and nulls that field on unbind.
 */
package com.syvero.reader.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ChapterImagesTopAdapter$ImageViewHolder_ViewBinding implements Unbinder {
	private ChapterImagesTopAdapter.ImageViewHolder target;

	public ChapterImagesTopAdapter$ImageViewHolder_ViewBinding(ChapterImagesTopAdapter.ImageViewHolder target, View source) {
		this.target = target;
		target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
	}

	@Override
	public void unbind() {
		ChapterImagesTopAdapter.ImageViewHolder target = this.target;
		// The target is cleared before the field, so a second unbind finds null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		target.image = null;
	}
}

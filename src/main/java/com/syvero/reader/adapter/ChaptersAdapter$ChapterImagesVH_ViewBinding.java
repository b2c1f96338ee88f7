/*
 * Connects a ChaptersAdapter ChapterImagesVH holder's recycler field to the RecyclerView with id
 * recycler in its layout, and nulls that field on unbind.
 */
package com.syvero.reader.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ChaptersAdapter$ChapterImagesVH_ViewBinding implements Unbinder {
	private ChaptersAdapter.ChapterImagesVH target;

	public ChaptersAdapter$ChapterImagesVH_ViewBinding(ChaptersAdapter.ChapterImagesVH target, View source) {
		this.target = target;
		target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
	}

	@Override
	public void unbind() {
		ChaptersAdapter.ChapterImagesVH target = this.target;
		// Target is set to null first, so calling unbind twice throws on the second call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		target.recycler = null;
	}
}

package com.syvero.reader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ChaptersAdapter$ChapterImagesVH_ViewBinding implements Unbinder {
	public ChaptersAdapter$ChapterImagesVH_ViewBinding(ChaptersAdapter.ChapterImagesVH target, View source) {
		target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
	}
}

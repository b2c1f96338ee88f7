package com.syvero.reader.adapter;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ChaptersAdapter$ChapterImagesStickyVH_ViewBinding implements Unbinder {
	public ChaptersAdapter$ChapterImagesStickyVH_ViewBinding(ChaptersAdapter.ChapterImagesStickyVH target, View source) {
		target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", ConstraintLayout.class);
		target.numView = Utils.findRequiredViewAsType(source, R.id.number_entry, "field 'numView'", TextView.class);
		target.titleView = Utils.findRequiredViewAsType(source, R.id.title_entry, "field 'titleView'", TextView.class);
	}
}

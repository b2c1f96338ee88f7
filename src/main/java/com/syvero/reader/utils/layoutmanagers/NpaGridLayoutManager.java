/*
 * A GridLayoutManager that reports no support for predictive item animations; otherwise it lays
 * out as its parent does.
 */
package com.syvero.reader.utils.layoutmanagers;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import android.util.AttributeSet;

public class NpaGridLayoutManager extends GridLayoutManager {

	public NpaGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}


	/**
	 * This signature lets RecyclerView create the manager when it is named in an XML layout
	 * attribute.
	 */
	public NpaGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	/**
	 * Disables predictive item animations.
	 */
	@Override
	public boolean supportsPredictiveItemAnimations() {
		return false;
	}

}

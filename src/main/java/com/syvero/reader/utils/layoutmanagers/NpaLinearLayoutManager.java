/*
 * A LinearLayoutManager that turns off predictive item animations and otherwise behaves as its
 * parent.
 */
package com.syvero.reader.utils.layoutmanagers;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class NpaLinearLayoutManager extends LinearLayoutManager {

	public NpaLinearLayoutManager(Context context) {
		super(context);
	}


	public NpaLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	/**
	 * Disables predictive item animations.
	 */
	@Override
	public boolean supportsPredictiveItemAnimations() {
		// With false, RecyclerView runs no pre-layout pass, so adds and removes animate without
		// predicted off-screen positions.
		return false;
	}
	
}

/*
 * Gives every grid cell the same inset on all four sides, half the gap resource each, so two
 * neighbouring cells together leave one full gap between them.
 */
package com.syvero.reader.compare;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Even gap (a dimension resource) between the cells of a grid. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int halfGap;

    public SpacingItemDecoration(Context context, int gapDimenId) {
        // Integer division: a 9px gap gives 4px per side, so 8px between cells.
        halfGap = context.getResources().getDimensionPixelSize(gapDimenId) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfGap, halfGap, halfGap, halfGap);
    }
}

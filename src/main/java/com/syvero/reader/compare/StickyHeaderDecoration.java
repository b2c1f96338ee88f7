package com.syvero.reader.compare;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Keeps the header row of the section at the top of a list drawn over the list while it scrolls. */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /** Adapter whose rows are grouped under header rows. */
    public interface StickyHeaderAdapter {
        /** Position of the header row of the section holding itemPosition. */
        int getHeaderPosition(int itemPosition);

        /** Layout resource of the header row at position. */
        int getHeaderId(int position);

        boolean hasHeader(int position);

        void bindHeader(View header, int headerPosition);
    }

    private final StickyHeaderAdapter adapter;
    private final SparseArray<View> headers = new SparseArray<>();

    public StickyHeaderDecoration(RecyclerView recyclerView, StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) return;
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (position == RecyclerView.NO_POSITION) return;
        int headerPosition = adapter.getHeaderPosition(position);
        if (!adapter.hasHeader(headerPosition)) return;
        View header = getHeader(parent, headerPosition);

        // the next section's header pushes the sticky one up
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition != RecyclerView.NO_POSITION && childPosition != headerPosition && adapter.hasHeader(childPosition)) {
                offset = Math.min(0, child.getTop() - header.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(parent.getPaddingLeft(), offset);
        header.draw(canvas);
        canvas.restore();
    }

    private View getHeader(RecyclerView parent, int position) {
        int layoutId = adapter.getHeaderId(position);
        View header = headers.get(layoutId);
        if (header == null) {
            header = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            headers.put(layoutId, header);
        }
        adapter.bindHeader(header, position);
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }
}

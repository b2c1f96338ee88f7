/*
 * Keeps at most one content view in a FrameLayout and shows or hides that frame. The frame's
 * visibility alone is the sheet's expanded state.
 */
package com.syvero.reader.compare;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Shows one SheetContentView at a time in the bottom drawer of the book screen. */
public class BottomSheetController {
    private final FrameLayout container;
    private SheetContentView content;

    public BottomSheetController(FrameLayout container) {
        this.container = container;
        // The frame starts hidden, and setContent does not show it, so callers call
        // setSheetVisible or expandSheet afterwards.
        container.setVisibility(View.GONE);
    }

    public boolean hasContent() {
        return content != null;
    }

    public void setContent(SheetContentView view) {
        container.removeAllViews();
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content = view;
    }

    /**
     * Clearing also hides the frame, so hasContent and isExpanded both become false.
     */
    public void clear() {
        container.removeAllViews();
        content = null;
        container.setVisibility(View.GONE);
    }

    public void expandSheet(boolean expand) {
        setSheetVisible(expand);
    }

    public void setSheetVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isExpanded() {
        return container.getVisibility() == View.VISIBLE;
    }
}

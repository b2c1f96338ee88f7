package com.syvero.reader;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Paged scrolling of a text in a scroll view (old reader and note view): the page buttons move
 * the text one screen at a time and the content is padded to a whole number of pages.
 * The on/off switch is the shared "PSModeEnabled" preference, as for PagedListController.
 */
public class PagedScrollHelper {
    private final Activity activity;
    private final View root;
    private final int scrollViewId;
    private ViewGroup scrollView;
    private View pageControls;
    private TextView pageNumberView;
    private int extraPadding = 0;
    private int pageCount = 1;

    public PagedScrollHelper(Object owner, Activity activity, int scrollViewId) {
        this.activity = activity;
        this.root = null;
        this.scrollViewId = scrollViewId;
    }

    public PagedScrollHelper(Object owner, View root, int scrollViewId) {
        this.activity = null;
        this.root = root;
        this.scrollViewId = scrollViewId;
    }

    private View find(int id) {
        return root != null ? root.findViewById(id) : activity.findViewById(id);
    }

    private Context getContext() {
        return root != null ? root.getContext() : activity;
    }

    /** Binds the scroll view and the page buttons; call once the layout is set. */
    public void setup() {
        scrollView = (ViewGroup) find(scrollViewId);
        pageControls = find(R.id.pageControls);
        pageNumberView = (TextView) find(R.id.pageNumber);
        View prev = find(R.id.btnPrevPage);
        View next = find(R.id.btnNextPage);
        View close = find(R.id.btnClosePage);
        if (prev != null) prev.setOnClickListener(v -> navigate(-1));
        if (next != null) next.setOnClickListener(v -> navigate(1));
        if (close != null) close.setOnClickListener(v -> togglePagedScroll());
        updateControls();
    }

    public void init() {
        setup();
    }

    public boolean isPagedScroll() {
        return AppUtils.prefs.getBoolean("PSModeEnabled", false);
    }

    public boolean isPagedScrollEnabled() {
        return isPagedScroll();
    }

    public void togglePagedScroll() {
        AppUtils.prefs.edit().putBoolean("PSModeEnabled", !isPagedScroll()).commit();
        updateControls();
        layoutPages();
    }

    private void updateControls() {
        int visibility = isPagedScroll() ? View.VISIBLE : View.GONE;
        if (pageControls != null) pageControls.setVisibility(visibility);
        if (pageNumberView != null) pageNumberView.setVisibility(visibility);
    }

    private void navigate(int direction) {
        if (scrollView == null || scrollView.getHeight() == 0) return;
        if (!AppUtils.licenseChecker.checkFeature(6745641, getContext(), true)) return;
        int viewport = scrollView.getHeight();
        int page = Math.max(0, Math.min(pageCount - 1, scrollView.getScrollY() / viewport + direction));
        scrollView.scrollTo(0, page * viewport);
        showPageNumber(page);
    }

    private void showPageNumber(int page) {
        if (pageNumberView != null) pageNumberView.setText((page + 1) + "/" + pageCount);
    }

    /** Pads the content to whole pages (only in paged mode) and refreshes the page number. */
    public void layoutPages() {
        if (scrollView == null || scrollView.getChildCount() == 0 || scrollView.getHeight() == 0) return;
        View content = scrollView.getChildAt(0);
        int viewport = scrollView.getHeight();
        int height = content.getHeight() - extraPadding;
        pageCount = Math.max(1, (height + viewport - 1) / viewport);
        int padding = isPagedScroll() ? pageCount * viewport - height : 0;
        if (padding != extraPadding) {
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(),
                    content.getPaddingBottom() - extraPadding + padding);
            extraPadding = padding;
        }
        showPageNumber(scrollView.getScrollY() / viewport);
    }

    /** Lays the pages out again after the next layout pass (text or its size changed). */
    public void refreshPages() {
        if (scrollView != null) scrollView.post(this::layoutPages);
    }

    public void onLayoutComplete() {
        layoutPages();
    }

    public void onTextLoaded() {
        refreshPages();
    }

    public void onTextSizeChanged() {
        refreshPages();
    }

    public void onConfigChanged() {
        refreshPages();
    }
}

/*
 * Drives paging in a RecyclerView list. Subclasses report whether a load is running and whether
 * the last page has arrived, and onScrolled calls loadMore once the end of a list of ten or more
 * items comes into view.
 */
package com.syvero.reader.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    protected abstract void loadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = layoutManager.findFirstVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemIndex = layoutManager.getChildCount();
        // request more items once the end of a list of at least 10 items is visible
        if ((!isLoading()) && (!isLastPage()) &&
                ((firstVisibleItemIndex + visibleItemCount) >= totalItemCount) && (visibleItemCount >= 0) && (totalItemCount >= 10)) {
            // Example: a first visible position of 15 plus 5 attached children reaches a total of
            // 20, so loadMore runs. An empty list yields position -1 and never does.
            loadMore();
        }
    }
}

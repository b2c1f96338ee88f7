/*
 * Splits a list into consecutive pages of a fixed size once, at construction, and serves them by
 * 1-based page number. Pages are subList views of the given list.
 */
package com.syvero.reader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Paginator<T> {
    private List<T> items;
    private int pageSize = 10;
    private List<List<T>> pages;

    public Paginator(List<T> items, int pageSize){
        this.items = items;
        this.pageSize = pageSize;
        paginate();
    }

    /**
     * Page 0, negative numbers and numbers past the last page return an empty list.
     */
    public List<T> getPage(int page){
        if(pages != null && page <= pages.size() && page >= 1)
            return pages.get(page - 1);
        else
            return Collections.emptyList();
    }

    public void paginate(){
        // Pages are built only once; later calls return early.
        if(items == null || pages != null)
            return;

        // A non-positive size, or one larger than the list, makes the whole list one page. For
        // example, 25 items with size 10 give ceil(2.5) = 3 pages of 10, 10 and 5.
        if(pageSize <= 0 || pageSize > items.size())
            pageSize = items.size();

        int pageCount = (int) Math.ceil((double)items.size() / pageSize);
        pages = new ArrayList<>(pageCount);

        for (int i = 0; i < pageCount; i++) {
            int fromIndex = i * pageSize;
            int toIndex = Math.min((i + 1) * pageSize, items.size());
            pages.add(items.subList(fromIndex, toIndex));
        }
    }
}

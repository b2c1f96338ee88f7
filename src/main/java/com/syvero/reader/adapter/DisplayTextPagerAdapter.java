/*
 * Supplies a view pager with one text fragment per page id, taking the language, book code and
 * ordered id list either from the display activity's view model or from a compare row. getItem
 * builds each fragment from the id at its position and keeps it in a position-keyed map.
 * destroyItem drops that entry when the pager discards the page, and getCachedFragment lets
 * callers reach a live page without creating one.
 */
package com.syvero.reader.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.syvero.reader.aDisplayTextFragment;
import com.syvero.reader.viewmodel.aCompareItemsVM;
import com.syvero.reader.viewmodel.aDisplayTextActVM;

import java.util.HashMap;
import java.util.List;

public class DisplayTextPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Maps page position to the fragment built for it, holding only pages that have not been
     * destroyed since.
     */
    private HashMap<Integer, aDisplayTextFragment> fragmentCache;
    public String bookCode,

    language = "eng";

    List<Long> pageIds;

    public DisplayTextPagerAdapter(FragmentManager fm, aDisplayTextActVM vm) {
        super(fm);
        if (fragmentCache == null) fragmentCache = new HashMap<>();
        this.language = vm.lang;
        bookCode = vm.dbType;
        pageIds = vm.getVerseIds();
    }

    public DisplayTextPagerAdapter(FragmentManager fm, com.syvero.reader.viewmodel.aCompareItemsVM.TextRowInfo rowInfo) {
        super(fm);
        if (fragmentCache == null) fragmentCache = new HashMap<>();
        this.language = rowInfo.language;
        bookCode = rowInfo.dbLang;
        pageIds = rowInfo.rowIds;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentCache.remove(position);
    }

    public aDisplayTextFragment getCachedFragment(int i) {
        try {
            // Gives null when nothing is cached at i, for example for a page never built or one
            // already destroyed.
            return fragmentCache.get(i);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public aDisplayTextFragment getItem(int i) {
        aDisplayTextFragment fragment = null;
        if (fragmentCache != null) {
            fragment = fragmentCache.get(i);
            if (fragment != null) return fragment;
        }
        fragment = aDisplayTextFragment.newInstance(pageIds.get(i), language, bookCode);
        fragmentCache.put(i, fragment);

        return fragment;
    }

    @Override
    public int getCount() {
        return pageIds != null ? pageIds.size() : 0;
    }
}

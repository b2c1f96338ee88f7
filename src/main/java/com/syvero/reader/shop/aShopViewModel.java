package com.syvero.reader.shop;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syvero.reader.AppUtils;
import com.syvero.reader.model.BookSection;
import com.syvero.reader.model.SectionList;

import java.util.ArrayList;

public class aShopViewModel extends ViewModel {

    public LiveData<SectionList> result = new MutableLiveData<SectionList>();

    public String bookId;

    public void loadBook(String bookId) {
        this.bookId = bookId;
        result = AppUtils.contentStore.fetchShopRoot( bookId );
    }

    ArrayList<BookSection> getFeaturedSections() {
        SectionList data = result.getValue();
        if( data!= null ) return data.pinnedSections;
        return null;
    }

    // основные разделы.
    ArrayList<BookSection> getSections() {
        SectionList data = result.getValue();
        if (data != null) return data.sections;
        return null;
    }
}

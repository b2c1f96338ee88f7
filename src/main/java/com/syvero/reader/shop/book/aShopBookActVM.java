package com.syvero.reader.shop.book;

import androidx.lifecycle.LiveData;
import android.arch.lifecycle.m;
import android.arch.lifecycle.r;

import com.syvero.reader.AppUtils;
import com.syvero.reader.model.BookDetail;

public class aShopBookActVM extends r {
    public LiveData<BookDetail> book = new m<>();

    public void loadBook(String id, String type) {
        book = AppUtils.contentStore.getLibraryDatabase(id, type);
    }


}

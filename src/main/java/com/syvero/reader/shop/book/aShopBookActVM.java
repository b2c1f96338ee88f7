package com.syvero.reader.shop.book;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.m;
import android.arch.lifecycle.r;

import com.syvero.reader.GitabaseApplication;
import com.syvero.reader.model.BookDetail;

public class aShopBookActVM extends r {
    public LiveData<BookDetail> book = new m<>();

    public void loadBook(String id, String type) {
        book = GitabaseApplication.contentStore.getLibraryDatabase(id, type);
    }


}

package com.syvero.reader.shop.load;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.m;

import com.syvero.reader.AppCore;
import com.syvero.reader.model.LoadBooksData;

public class LoadMoreBooksVM extends ViewModel {

    public LiveData<LoadBooksData> data = new m<>();

    public LoadMoreBooksVM() {
    }

    public void loadData(String url) {
        this.data = AppCore.repository.getLoadBooksData(url);
    }
}

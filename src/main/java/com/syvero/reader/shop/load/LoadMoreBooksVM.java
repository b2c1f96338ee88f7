/*
 * Holds the downloadable-books data for LoadBooksFragment. loadData replaces the data field with
 * the LiveData the content store returns for a URL, so observers must attach after calling it.
 */
package com.syvero.reader.shop.load;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syvero.reader.AppUtils;
import com.syvero.reader.model.LoadBooksData;

public class LoadMoreBooksVM extends ViewModel {

    public LiveData<LoadBooksData> data = new MutableLiveData<>();

    public LoadMoreBooksVM() {
    }

    public void loadData(String url) {
        this.data = AppUtils.contentStore.getLoadBooksData(url);
    }
}

/*
 * Keeps the book detail for one screen as LiveData that loadBook replaces with the store's result.
 */
package com.syvero.reader.shop.book;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syvero.reader.AppUtils;
import com.syvero.reader.model.BookDetail;

public class aShopBookActVM extends ViewModel {
    public LiveData<BookDetail> book = new MutableLiveData<>();

    public void loadBook(String id, String type) {
        // The field is replaced, not updated, so observers must attach after this call to see the
        // fetched book.
        book = AppUtils.contentStore.fetchBook(id, type);
    }


}

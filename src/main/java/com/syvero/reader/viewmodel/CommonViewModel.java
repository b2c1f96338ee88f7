package com.syvero.reader.viewmodel;

import androidx.lifecycle.ViewModel;

import com.syvero.reader.compare.ComparableBook;

import java.util.ArrayList;

public class CommonViewModel extends ViewModel {
    // =================================================
    // СПИСОК КНИГ
    // =================================================

    public ArrayList<ComparableBook> books;
    public ArrayList<ComparableBook> filteredBooks;
    public boolean enabled = true;
    public boolean loading = false;
    public boolean failed = false;
}

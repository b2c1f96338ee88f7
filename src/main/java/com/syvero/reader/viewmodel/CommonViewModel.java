/*
 * Keeps the lists of comparable books for comparison and translation, plus display switches:
 * Sanskrit starts shown, while Devanagari and Wbw start not hidden.
 */
package com.syvero.reader.viewmodel;

import androidx.lifecycle.ViewModel;

import com.syvero.reader.compare.ComparableBook;

import java.util.ArrayList;

public class CommonViewModel extends ViewModel {
    // =================================================
    // СПИСОК КНИГ
    // =================================================

    public ArrayList<ComparableBook> compareItems = new ArrayList<>();
    public ArrayList<ComparableBook> translationItems = new ArrayList<>();
    public boolean showSanskrit = true;
    public boolean hideDevanagari = false;
    public boolean hideWbw = false;
}

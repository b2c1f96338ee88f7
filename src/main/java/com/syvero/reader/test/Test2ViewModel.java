package com.syvero.reader.test;

import android.arch.lifecycle.ViewModel;

public class Test2ViewModel extends ViewModel{
}

package com.syvero.reader.book;

import android.app.Fragment;
import android.support.v4.view.ViewPager;

public class ImageCardFragment extends Fragment {
    ViewPager viewpager;
    ViewPager viewpagerBG;
}

/*
 * Fragment holding two ViewPager fields, with no behaviour of its own.
 */
package com.syvero.reader.book;

import android.app.Fragment;
import androidx.viewpager.widget.ViewPager;

public class ImageCardFragment extends Fragment {
    ViewPager viewpager;
    ViewPager viewpagerBG;
}

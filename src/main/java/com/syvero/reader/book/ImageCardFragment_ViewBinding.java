package com.syvero.reader.book;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ImageCardFragment_ViewBinding implements Unbinder {

    public ImageCardFragment_ViewBinding(ImageCardFragment target, View source) {
        target.viewpagerBG = Utils.findRequiredViewAsType(source, R.id.vpBG, "field 'viewpagerBG'", ViewPager.class);
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.vpTOP, "field 'viewpager'", ViewPager.class);
    }

}

/*
 * Wires the fragment's two pagers, one for the background and one on top, to their views in the
 * layout and releases both references on unbind.
 */
package com.syvero.reader.book;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ImageCardFragment_ViewBinding implements Unbinder {

    private ImageCardFragment target;

    public ImageCardFragment_ViewBinding(ImageCardFragment target, View source) {
        this.target = target;
        target.viewpagerBG = Utils.findRequiredViewAsType(source, R.id.vpBG, "field 'viewpagerBG'", ViewPager.class);
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.vpTOP, "field 'viewpager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        ImageCardFragment target = this.target;
        // A repeated unbind returns quietly here instead of throwing.
        if (target == null) return;
        this.target = null;
        target.viewpagerBG = null;
        target.viewpager = null;
    }

}

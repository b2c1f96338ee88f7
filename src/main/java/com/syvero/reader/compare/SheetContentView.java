package com.syvero.reader.compare;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** Content of the bottom drawer of the book screen: a view inflated from a layout. */
public class SheetContentView extends FrameLayout {

    public SheetContentView(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this, true);
    }
}

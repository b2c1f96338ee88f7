/*
 * A NestedScrollView subclass that adds no behavior: each constructor hands its arguments
 * unchanged to the matching parent constructor.
 */
package com.syvero.reader;

import android.content.Context;
import androidx.core.widget.NestedScrollView;
import android.util.AttributeSet;

public class PScrollView extends NestedScrollView {

    public PScrollView(Context context) {
        super(context);
    }

    public PScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PScrollView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }

    //scrolling is always enabled; the flag is ignored
    public void setScrolling(boolean value) {}
}

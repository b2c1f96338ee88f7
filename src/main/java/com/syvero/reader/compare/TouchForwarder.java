package com.syvero.reader.compare;

import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Hands the touches of one pager to another (background) pager so both move together. */
public class TouchForwarder implements View.OnTouchListener {
    private final ViewPager target;

    public TouchForwarder(ViewPager target) {
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        MotionEvent copy = MotionEvent.obtain(event);
        try {
            target.onTouchEvent(copy);
        } catch (IllegalArgumentException e) {
            // the background pager may not know the pointer of a multi-touch gesture
        } finally {
            copy.recycle();
        }
        return false;
    }
}

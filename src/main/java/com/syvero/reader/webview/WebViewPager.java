package com.syvero.reader.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** ViewPager of text pages that each hold a web view. */
public class WebViewPager extends ViewPager {

    public WebViewPager(Context context) {
        super(context);
    }

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // multi-touch zoom gestures inside a page can leave ViewPager with a stale pointer id
            return false;
        }
    }
}

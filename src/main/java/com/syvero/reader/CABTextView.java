package com.syvero.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Selectable text of the old reader. While its selection action menu is being shown the
 * window loses focus; with the wait flag set the selection survives that.
 */
public class CABTextView extends TextView {
    private boolean windowFocusWait = false;

    public CABTextView(Context context) {
        super(context);
    }

    public CABTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CABTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWindowFocusWait(boolean wait) {
        windowFocusWait = wait;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!hasWindowFocus && windowFocusWait) return;
        windowFocusWait = false;
        super.onWindowFocusChanged(hasWindowFocus);
    }
}

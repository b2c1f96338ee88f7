/*
 * Shrinks the text size step by step until the measured text fits the view width times up to three
 * lines, never going below the minimum set through setMinTextSize. maxTextSize holds the size the
 * caller last asked for, and fitText always starts from that size, so text can grow back after it
 * has shrunk. The resizing flag stops fitText's own size change from overwriting that value.
 * Fitting runs again whenever the text or the view width changes.
 */
package com.syvero.reader;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text shrinks (down to the size given to setMinTextSize, in sp) until it fits
 * the width of its lines. Without a minimum size it behaves as a plain TextView.
 */
public class AutoResizeTextView extends TextView {
    private float maxTextSize;
    private float minTextSize = 0;
    private boolean resizing = false;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        // The minimum is stored in pixels so that it compares directly with getTextSize(); a value
        // of 0 or less turns resizing off.
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize,
                getResources().getDisplayMetrics());
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!resizing) maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) fitText(w);
    }

    private void fitText(int viewWidth) {
        // With no minimum set, nothing is resized and the view acts as a plain TextView.
        if (minTextSize <= 0 || maxTextSize == 0) return;
        int width = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0 || getText() == null) return;
        // The text may run over at most three lines, and max(1, …) keeps a zero or negative
        // getMaxLines from leaving no room at all; e.g. a width of 200 px and maxLines 2 allow a
        // measured width of up to 400 px.
        int lines = Math.max(1, Math.min(getMaxLines(), 3));
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        String text = getText().toString();
        // The size drops one pixel at a time. For example, from 30 px with a 12 px minimum, the
        // loop stops at the first size whose width fits, or at 12 px even if the text still
        // overflows.
        while (size > minTextSize && paint.measureText(text) > (float) width * lines) {
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        // The flag tells the setTextSize override that this change is the fit, so maxTextSize
        // keeps the size the caller asked for.
        resizing = true;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        resizing = false;
    }
}

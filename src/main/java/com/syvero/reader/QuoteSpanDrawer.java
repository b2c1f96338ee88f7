/*
 * Span that draws a quote block. Each line of the span gets a filled background across the whole
 * line width, and the leading margin holds a stripe of fixed width followed by an empty gap.
 */
package com.syvero.reader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineBackgroundSpan;

/** Draws a quoted paragraph with a background and a coloured stripe at its leading edge. */
public class QuoteSpanDrawer implements LeadingMarginSpan, LineBackgroundSpan {
    private final int backgroundColor;
    private final int stripeColor;
    private final float stripeWidth;
    private final float gapWidth;

    public QuoteSpanDrawer(int backgroundColor, int stripeColor, float stripeWidth, float gapWidth) {
        this.backgroundColor = backgroundColor;
        this.stripeColor = stripeColor;
        this.stripeWidth = stripeWidth;
        this.gapWidth = gapWidth;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Every line gets the same indent, so wrapped lines line up with the first; e.g. a 4 px
        // stripe and an 8 px gap give 12 px.
        return (int) (stripeWidth + gapWidth);
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // The paint is shared with the text drawing, so its style and colour are saved here and
        // restored after the stripe.
        Paint.Style style = p.getStyle();
        int color = p.getColor();
        p.setStyle(Paint.Style.FILL);
        p.setColor(stripeColor);
        // dir is -1 for right-to-left text, so there the stripe reaches left from x instead of
        // right.
        c.drawRect(x, top, x + dir * stripeWidth, bottom, p);
        p.setStyle(style);
        p.setColor(color);
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lineNumber) {
        // Only the colour is changed here, so only the colour is restored.
        int color = p.getColor();
        p.setColor(backgroundColor);
        c.drawRect(left, top, right, bottom, p);
        p.setColor(color);
    }
}

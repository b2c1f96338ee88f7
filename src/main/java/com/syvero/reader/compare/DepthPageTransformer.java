/*
 * Scales, fades and lowers pager pages by their distance from the centre. For example, at position
 * 0.5 a page is scaled to 0.925, has alpha 0.75 and gets half of the 8 dp elevation.
 */
package com.syvero.reader.compare;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Card pager effect: pages beside the current one are smaller, dimmer and lower. */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;
    private final float maxElevation;

    public DepthPageTransformer(Context context) {
        maxElevation = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void transformPage(View page, float position) {
        // Distances beyond one page are clamped, so farther pages stay at scale 0.85 and alpha 0.5
        // with no elevation.
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
        page.setTranslationZ(maxElevation * (1f - distance));
    }
}

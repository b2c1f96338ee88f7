package com.syvero.reader.compare;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

/** Picasso transformations that size images for their image views. */
public class HeightTransforms {

    /** Scales a picture to the width of imageView, its height following the aspect ratio. */
    public static Transformation createHeightTransform(final ImageView imageView) {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                int width = imageView.getWidth();
                if (width <= 0 || source.getWidth() == width) return source;
                int height = Math.max(1, (int) ((long) source.getHeight() * width / source.getWidth()));
                Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
                if (result != source) source.recycle();
                return result;
            }

            @Override
            public String key() {
                return "fitWidth" + imageView.getWidth();
            }
        };
    }
}

/*
 * Builds ViewPager pages that each show one ImageItem as a card. instantiateItem reads the image
 * file's bounds to choose a horizontal or vertical layout, binds that layout's views into this
 * adapter's fields, fills in the number and caption text, and loads the image with Picasso. The
 * bound view fields are shared state that every instantiateItem call overwrites, so they refer to
 * the most recently built page only. Tapping a card's number passes its ImageItem to the
 * OnCardClickListener given to the constructor, and destroyItem removes the page view that
 * instantiateItem returned.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.R;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.HeightTransforms;
import com.syvero.reader.model.ImageItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class CardsAdapter extends PagerAdapter {
    Context context;
    ArrayList<ImageItem> cards;
    Typeface typeface;
    private OnCardClickListener listener;
    TextView textNumber;
    AppCompatTextView textQuote;
    ImageView imageview;
    ConstraintLayout root_layout;

    public CardsAdapter(Context c, ArrayList<ImageItem> cardsList, OnCardClickListener listener) {
        context = c;
        cards = cardsList;
        this.listener = listener;
        // The typeface is loaded once here and reused for every page's quote and number text.
        typeface = Typeface.createFromAsset(c.getAssets(), "slide-text.ttf");
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are keyed by their own root view, since instantiateItem returns the view it added.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout;
        Picasso picasso = Picasso.get();

        if (picasso != null) {
            try {
                // get the ImageItem from the cards position in the array
                ImageItem imgitem = cards.get(position);
                // decode the file to find it's height & width
                BitmapFactory.Options bmp = new BitmapFactory.Options();
                // Only the bounds are decoded, so no pixel data is allocated; outWidth and
                // outHeight are filled in for the ratio test below.
                bmp.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgitem.filePath, bmp);

                // the width:height ratio above which the horizontal layout is used
                double idealRatio = 1.2;

                // what's the actual ratio
                float actualRatio = ((float) bmp.outWidth / (float) bmp.outHeight);
                // then choose the correct xml file
                layout = (ViewGroup) inflater.inflate(
                        ((actualRatio > idealRatio) ? R.layout.imagecard_layout_h : R.layout.imagecard_layout_v), container, false);
                // Binding must follow the inflate so that textNumber, textQuote, imageview and
                // root_layout point at this page's views. For example, a 1920 by 1080 image gives
                // a ratio of about 1.78, which is above 1.2, so the horizontal layout was
                // inflated; a 1000 by 1000 image gives 1.0, which selects the vertical layout.
                ButterKnife.bind(this, layout);
                root_layout.setBackgroundResource(R.drawable.shadow);

                // The label joins imageNum and fileStem with a dot, so 12 and "river" become
                // "12.river".
                String imageNum = imgitem.imageNum + "." + imgitem.fileStem;
                textNumber.setText(imageNum);
                // OR-ing in the underline flag keeps any paint flags that are already set.
                textNumber.setPaintFlags(textNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                textNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives the ImageItem captured when this page was built.
                        listener.onCardClick(imgitem);
                    }
                });

                textQuote.setText(Html.fromHtml(imgitem.caption));

                textQuote.setTypeface(typeface);
                // A multiplier of 0.8 tightens the caption's line spacing.
                textQuote.setLineSpacing(0.0f, 0.8f);

                textNumber.setTypeface(typeface);

                // When the manufacturer string contains "huawei", the image loads without the
                // height transform; on other devices the transform built from imageview is applied
                // before loading.
                if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
                    picasso.load(new File(imgitem.filePath)).into(imageview);
                } else {
                    RequestCreator creator = picasso.load(new File(imgitem.filePath));
                    creator.transform(HeightTransforms.createHeightTransform(imageview));
                    creator.into(imageview);
                }

                // add to view and return it
                container.addView(layout);
                return layout;
            } catch (Exception e) {
                // Any failure is reported, and the method falls through to return null without
                // adding a view.
                ErrorReporter.reportError(e);
            }
        }
        // Also reached when Picasso.get() gives null.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page root that instantiateItem added and returned.
        container.removeView((ViewGroup) object);
    }

    public interface OnCardClickListener {
        void onCardClick(ImageItem item);
    }
}

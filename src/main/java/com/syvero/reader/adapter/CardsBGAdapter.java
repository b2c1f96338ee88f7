/*
 * Supplies ViewPager pages that show only the image of each ImageItem, using one fixed layout with
 * no text or click handling. instantiateItem inflates the layout, binds its views into this
 * adapter's shared fields, starts a Picasso load from the item's file path and adds the page to
 * the container; destroyItem removes it. Unlike CardsAdapter, the page is added and returned even
 * when Picasso is null or loading throws.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.syvero.reader.R;
import com.syvero.reader.model.ImageItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class CardsBGAdapter extends PagerAdapter {
    Context context;
    ArrayList<ImageItem> cards;
    ImageView imageview;
    LinearLayout ll_root;

    public CardsBGAdapter(Context c, ArrayList<ImageItem> cardsList) {
        context = c;
        cards = cardsList;
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are keyed by the root view returned from instantiateItem.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.imagecard_layout_bg, container, false);
        // Binding overwrites imageview and ll_root, so they refer to the latest page built.
        ButterKnife.bind(this, layout);

        Picasso picasso = Picasso.get();
        if (picasso != null) {
            try {
                // get the ImageItem from the cards position in the array
                ImageItem imgitem = cards.get(position);
                // Load failures reach onError and are only printed; a successful load needs no
                // further action.
                picasso.load(new File(imgitem.filePath)).into(imageview, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                });

            } catch (Exception e) {
                // After an exception here, the inflated page is still added below, just without an
                // image.
                e.printStackTrace();
            }
        }

        // add to view and return it
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page root that instantiateItem added.
        container.removeView((ViewGroup) object);
    }
}

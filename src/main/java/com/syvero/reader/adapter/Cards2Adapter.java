/*
 * Pages a ViewPager through a list of BookImage entries, one inflated image card per page. Each
 * instantiateItem inflates the card layout and runs ButterKnife.bind on the adapter itself against
 * that page. Picasso then loads the entry's file path into the imageview field, and the page is
 * added to the container. destroyItem removes that same view, and isViewFromObject relies on the
 * page view being its own key object.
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
import com.syvero.reader.model.BookImage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class Cards2Adapter extends PagerAdapter {

    Context context;
    LinearLayout ll_root;
    ImageView imageview;
    ArrayList<BookImage> cards;

    public Cards2Adapter(Context context, ArrayList<BookImage> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of failing.
        return (cards == null) ? 0 : cards.size();
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup view = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.imagecard_layout_bg2, container, false);
        ButterKnife.bind(this, view);
        Picasso picasso = Picasso.get();
        if (picasso != null) {
            try {
                BookImage img = cards.get(position);
                picasso.load(new File(img.path)).into(imageview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ViewGroup) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}

/*
 * Supplies a two-page ViewPager in which each page is a vertical RecyclerView of shop sections
 * from the shared view model. Position 0 lists the featured sections and position 1 lists all
 * sections, both through aShopContentAdapter. Pages are inflated on demand in instantiateItem and
 * added to the container, and the inflated view itself is the page key, so isViewFromObject
 * compares identity and destroyItem removes that same view.
 */
package com.syvero.reader.shop;

import android.content.Context;
import android.graphics.Rect;
import androidx.viewpager.widget.PagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvero.reader.R;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * {@link ShopPagerAdapter} provides the two pages of the shop ViewPager,
 * each holding a recycler view with shop sections.
 */
class ShopPagerAdapter extends PagerAdapter {

    private final Context context;
    aShopViewModel viewModel;
    /**
     * Each of these lists points at the recycler of the latest instance of its page and is
     * reassigned whenever the pager recreates that page.
     */
    RecyclerView categoriesList;
    RecyclerView authorsList;


    /**
     * Only the context and the view model are kept; nothing else from the arguments is stored.
     */
    public ShopPagerAdapter(Context context, aShopViewModel viewModel, FirebaseAnalytics mFirebaseAnalytics) {
        this.context = context;
        this.viewModel = viewModel;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gets the authors title and every other position gets the categories title, so
        // position 1 maps to categories.
        return context.getString(position == 0 ? R.string.title_shop_authors : R.string.title_shop_cats);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // inflate the page layout holding a recycler view
        ViewGroup page = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.shop_page, container, false);

        // first page declaration
        if (position == 0) {
            // The page was inflated with attachToRoot false, so this recycler is not yet in the
            // hierarchy; the container adds it further down.
            authorsList = page.findViewById(R.id.recycler);
            aShopContentAdapter adapter = new aShopContentAdapter(context, viewModel, viewModel.getFeaturedSections());
            authorsList.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            authorsList.setLayoutManager(layoutManager);
            // The recycler is freshly inflated, so decorations do not pile up across recreations.
            // Every side ends at zero for every item, the first included, so rows sit flush with
            // no gaps.
            authorsList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = 0;
                    }
                    outRect.left = 0;
                    outRect.right = 0;
                    outRect.bottom = 0;
                }
            });
        }

        // second page declaration
        if (position == 1) {
            categoriesList = page.findViewById(R.id.recycler);
            aShopContentAdapter adapter = new aShopContentAdapter(context, viewModel, viewModel.getSections());
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            categoriesList.setLayoutManager(layoutManager);
            categoriesList.setAdapter(adapter);
            categoriesList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = 0;
                    }
                    outRect.left = 0;
                    outRect.right = 0;
                    outRect.bottom = 0;
                }
            });
        }

        // Attaching here is required because inflation did not attach the page; without it the
        // pager would hold a page that never shows.
        container.addView(page);

        // The returned view doubles as the key object that isViewFromObject and destroyItem
        // receive.
        return page;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Must match the two positions instantiateItem builds; a larger count would yield pages
        // with no list.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

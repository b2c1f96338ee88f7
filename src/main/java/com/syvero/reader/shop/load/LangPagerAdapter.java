/*
 * Builds each of the two pager pages on demand as a RecyclerView of languages from the shared
 * LoadBooksData. A tap logs an analytics event when analytics is present, then starts the
 * downloadable-gitabase screen or the shop for that language. Position 0 means gitabases and any
 * other position the shop, throughout: title, list filter, event name, target activity and extra
 * key.
 */
package com.syvero.reader.shop.load;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.ShowDownloadableFiles;
import com.syvero.reader.model.LoadBooksData;
import com.syvero.reader.shop.aShopActivity;

/**
 * Two pages of the "load more books" screen: the languages with gitabases to download and the
 * languages with a shop. Picking one opens that language's gitabase list or shop.
 */
public class LangPagerAdapter extends PagerAdapter {
    private final Context context;
    private final LoadBooksData data;
    private final FirebaseAnalytics analytics;

    public LangPagerAdapter(Context context, LoadBooksData data, FirebaseAnalytics analytics) {
        this.context = context;
        this.data = data;
        this.analytics = analytics;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.mmenu_download_books : R.string.shop_title);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Final so the click lambda can capture it; each page's listener keeps the branch chosen
        // when the page was built.
        final boolean gitabases = position == 0;
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new LoadBooksLangsAdapter(context, data, gitabases, lang -> {
            if (analytics != null) {
                Bundle params = new Bundle();
                params.putString("lang", lang);
                analytics.logEvent(gitabases ? "load_books_gitabases" : "load_books_shop", params);
            }
            Intent intent = new Intent(context, gitabases ? ShowDownloadableFiles.class : aShopActivity.class);
            // The two screens read the language from different extra keys, so the key follows the
            // same branch as the activity class.
            intent.putExtra(gitabases ? PrefKeys.gbsLang : PrefKeys.language, lang);
            context.startActivity(intent);
        }));
        // The page view itself is the key object returned, which is why isViewFromObject compares
        // by identity and destroyItem casts it back to a View.
        container.addView(list);
        return list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

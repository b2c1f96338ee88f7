/*
 * Builds three ViewPager pages for one BookDetail: a cover page with image, title and author; a
 * contents page with a sticky-header list; and a pictures page that is only inflated. The contents
 * page flattens the chapters through buildContentsList into title and chapter pairs for
 * BookContentsAdapter, and StickyHeaderDecoration pins the current section's title. Each inflated
 * layout is added to the container and returned as its own key, which destroyItem later removes.
 */
package com.syvero.reader.shop.book;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvero.reader.R;
import com.syvero.reader.compare.StickyHeaderDecoration;
import com.syvero.reader.model.BookDetail;
import com.syvero.reader.model.Chapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/**
 * {@link BookPagerAdapter} provides the pages of the book ViewPager: cover, contents and pictures
 */
public class BookPagerAdapter extends PagerAdapter {

    private final Context context;

    /**
     * Read each time a page is created; page 1 also reads its chapters list, so neither may be
     * null by then.
     */
    BookDetail bookInfo;

    public BookPagerAdapter(Context context, BookDetail book, FirebaseAnalytics mFirebaseAnalytics) {
        this.context = context;
        this.bookInfo = book;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gives the cover title, 1 the contents title, and any other position the
        // images title.
        return context.getString(position == 0 ? R.string.title_shopbook_cover : (position == 1 ? R.string.title_shopbook_contents : R.string.title_shopbook_images));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Stays null only for positions outside 0 to 2, which getCount keeps the pager from
        // requesting.
        ViewGroup layout = null;

        if (position == 0) {
            layout = (ViewGroup) inflater.inflate(R.layout.tab_page_book, container, false);
            ImageView image = layout.findViewById(R.id.image);
            TextView author = layout.findViewById(R.id.author);
            TextView title = layout.findViewById(R.id.title);

            // Without a cover address no load is started and the ImageView keeps its layout
            // default.
            if (bookInfo.coverImage != null) {
                Picasso imageProvider = Picasso.get();

                if (imageProvider != null) {
                    RequestCreator imageRequest = imageProvider.load(bookInfo.coverImage);

                    // set image size
                    imageRequest.resize(300, 400);
                    // Applied after resize, this scales the image to fit inside 300 by 400 while
                    // keeping its aspect ratio; into then loads it asynchronously.
                    imageRequest.centerInside();
                    imageRequest.into(image);
                }
            }

            String captionTitle = bookInfo.title;
            // A null title or author leaves the text the layout already holds.
            if (captionTitle != null)
                title.setText(captionTitle);

            String caption = bookInfo.author;
            if (caption != null)
                author.setText(caption);
        }

        if (position == 1) {
            layout = (ViewGroup) inflater.inflate(R.layout.tab_page_contents, container, false);

            RecyclerView recycler = layout.findViewById(R.id.recycler);

            // For chapters [A, B] this produces [title A, A, title B, B], which
            // BookContentsAdapter renders as alternating title rows and item lists.
            ArrayList<Chapter> list = buildContentsList(bookInfo.chapters);
            BookContentsAdapter adapter = new BookContentsAdapter(context, list);
            recycler.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // The decoration receives the adapter so it can ask it which positions are headers and
            // have it bind the pinned title.
            recycler.addItemDecoration(new StickyHeaderDecoration(recycler, adapter));
            recycler.setLayoutManager(layoutManager);
        }

        if (position == 2) {
            layout = (ViewGroup) inflater.inflate(R.layout.tab_page_pictures, container, false);
        }

        // Add the newly created View to the ViewPager
        container.addView(layout);

        // Return the View
        return layout;

    }

    // puts a header entry with the chapter's title before every chapter
    private ArrayList<Chapter> buildContentsList(ArrayList<Chapter> chapters) {

        ArrayList<Chapter> contentsList = new ArrayList<>();
        for (int i = 0; i < chapters.size(); i++) {
            // Each inserted entry carries only the chapter title with loaded set to true;
            // BookContentsAdapter chooses title rows by isLoaded.
            Chapter header = new Chapter();
            header.loaded = true;
            header.title = chapters.get(i).title;
            contentsList.add(header);
            contentsList.add(chapters.get(i));
        }

        return contentsList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Three pages, matching positions 0 to 2 in instantiateItem and getPageTitle.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}

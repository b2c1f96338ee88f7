/*
 * Builds the pages of a tabbed chapter view for a ViewPager. Page 0 lists the book's content, and
 * each later page shows one section from ChapterListViewModel. instantiateItem inflates a page and
 * tags it "TabPage" plus its position so findCurrentRecycler can find its list. It then picks an
 * adapter and layout manager and, for section pages, records a TabHolder in tabHolders at index
 * position - 1. Because getItemPosition answers POSITION_NONE, reload makes the pager drop and
 * rebuild every page, while refreshTabs only re-notifies the adapters kept in tabHolders.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import com.syvero.reader.R;
import com.syvero.reader.fragments.aDisplayBookFragment;
import com.syvero.reader.model.ChapterImagePrefs;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.StickyHeaderDecoration;
import com.syvero.reader.compare.StringUtils;
import com.syvero.reader.viewmodel.ChapterListViewModel;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * An adapter for chapters across several views, one view per tab
 */
public class ChaptersPagerAdapter extends PagerAdapter {

    /**
     * Source of the tab count, section list, notes and book position that decide what each page
     * contains.
     */
    ChapterListViewModel viewModel;
    /**
     * Recycler of page 0, replaced each time that page is instantiated.
     */
    public RecyclerView firstRecycler;
    /**
     * Adapter of page 0 when it shows chapter cards; the grid span lookup reads item view types
     * from it.
     */
    public ChaptersAdapter chaptersAdapter;
    /**
     * Holders of the section pages, indexed by tab position minus one; slots for pages not yet
     * built hold null.
     */
    public ArrayList<TabHolder> tabHolders = new ArrayList<>();
    Context context;
    private aDisplayBookFragment fragment;

    public ChaptersPagerAdapter(aDisplayBookFragment fragment,
                                ChapterListViewModel viewModel,
                                FirebaseAnalytics firebaseAnalytics) {
        this.context = (Context) fragment.getActivity();
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    /**
     * Finds the recycler of the selected page by the tag instantiateItem gives each page, e.g.
     * "TabPage2" for item 2; returns null while that page isn't attached to the pager.
     */
    public static RecyclerView findCurrentRecycler(ViewPager viewPager) {
        ViewGroup viewGroup = viewPager.findViewWithTag("TabPage" + viewPager.getCurrentItem());
        if (viewGroup != null) {
            return viewGroup.findViewById(R.id.recycler);
        }
        return null;
    }

    @Override
    public int getCount() {
        // getPageTitle reads sections at position - 1 for every page after the first, so this
        // count covers page 0 plus the sections.
        return viewModel.countSections();
    }

    /** Rebuilds every tab page (getItemPosition answers POSITION_NONE), e.g. after the column count changed. */
    public void reload() {
        notifyDataSetChanged();
    }

    public void refreshTabs() {
        // Runs on the main thread after 500 ms, so it may be called from any thread; each non-null
        // holder's current adapter gets a full refresh.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {

            for (int i = 0; i < tabHolders.size(); i++) {
                TabHolder holder = tabHolders.get(i);
                if (holder != null) {
                    holder.getAdapter().notifyDataSetChanged();
                }
            }
        }, 500);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Page 0 is always the chapter list; page n shows sections[n - 1], so page 3 reads
        // sections.get(2). Section id 2 is titled cards, 1 pictures, 4 frescos, and every other id
        // diagrams.
        if (position == 0)
            return context.getString(R.string.tab_title_chapters);

        int pos = position - 1;
        int sectionId = viewModel.sections.get(pos).sectionId;
        if (sectionId == 2) {
            return context.getString(R.string.tab_title_cards);
        } else if (sectionId == 1) {
            return context.getString(R.string.tab_title_pictures);
        } else if (sectionId == 4) {
            return context.getString(R.string.tab_title_frescos);
        } else {
            return context.getString(R.string.tab_title_diagrams);
        }
    }

    /**
     * Holds the views and the scroll state of one section tab
     */
    public class TabHolder {
        public RecyclerView recycler;
        public int position;
        /**
         * Layout manager state saved by the scroll listener whenever the list comes to rest;
         * getSavedState returns it.
         */
        Parcelable scrollState;
        private ChaptersAdapter chaptersAdapter;
        /**
         * Set only for single-chapter sections; getAdapter prefers it over chaptersAdapter.
         */
        private RecyclerView.Adapter layoutManagerAdapter;
        private boolean firstLoad = true;

        /**
         * Returns true on the first call only and false on every later call.
         */
        public boolean consumeFirstLoad() {
            boolean state = firstLoad;
            firstLoad = false;
            return state;
        }

        public RecyclerView.Adapter getAdapter() {
            return layoutManagerAdapter != null ? layoutManagerAdapter : chaptersAdapter;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {

            LayoutInflater inflater = LayoutInflater.from(context);
            // Page 0 uses the content layout and every other page the cards layout; both must
            // contain a view with id recycler.
            int layout = R.layout.chapters_new_cards;
            if (position == 0)
                layout = R.layout.chapters_new_content;
            ViewGroup layoutView = (ViewGroup) inflater.inflate(layout, container, false);
            // The tag lets findCurrentRecycler locate this page later.
            layoutView.setTag(("TabPage" + position));

            if (position == 0) {
                //////////////////////////////////////////////////////////////////////////////////
                //Curriculum content tab
                //////////////////////////////////////////////////////////////////////////////////
                firstRecycler = layoutView.findViewById(R.id.recycler);
                // book.position and the number of notes choose page 0's adapter. A position above
                // 2 with two or more notes gives chapter cards. Exactly 2, or above 2 with one
                // note, gives plain texts, and 1 gives indented texts.
                if (viewModel.book.position > 2 && viewModel.notes.size() > 1) {

                    this.chaptersAdapter = new ChaptersAdapter(context,
                            viewModel,
                            1, 0, fragment);

                    firstRecycler.setAdapter(chaptersAdapter);
                    RecyclerView.LayoutManager manager = null;
                    // The two-column preference defaults to "yes" when it has never been set.
                    String pref2 = PreferenceManager.getDefaultSharedPreferences(context)
                            .getString(context.getString(R.string.pr_chapters_2columns_key), "yes");
                    // Example: 8 notes and the default preference give a two-column grid, while 5
                    // notes or the preference "no" give one column.
                    if (viewModel.notes.size() < 6 || pref2.equals("no")) { //show one column
                        manager = new LinearLayoutManager(context);
                    } else {//6 or more notes, then two columns
                        manager = new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false);

                        ((GridLayoutManager) manager)
                                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int pos) {
                                        // Items of view type 3 span both columns so they fill a
                                        // row; every other item takes half.
                                        if (chaptersAdapter.getItemViewType(pos) == 3)
                                            return 2; //This will occupy 2 slots = the whole row
                                        else
                                            return 1; //This will occupy 1 slot = half row
                                    }
                                });
                    }

                    firstRecycler.setLayoutManager(manager);

                } else if (viewModel.book.position == 2 || (viewModel.book.position > 2 && viewModel.notes.size() == 1)) {

                    TextsAdapter adapter = new TextsAdapter(context, viewModel);
                    firstRecycler.setAdapter(adapter);

                    firstRecycler.setLayoutManager(new LinearLayoutManager(context));
                    //focus to title
                    if (!StringUtils.isNullOrEmpty(viewModel.title)) {
                        int position2 = adapter.findTitlePosition(viewModel.title);
                        firstRecycler.getLayoutManager().scrollToPosition(position2);
                    }

                } else if (viewModel.book.position == 1) {

                    TextsIndentAdapter adapter = new TextsIndentAdapter(context, viewModel);
                    firstRecycler.setAdapter(adapter);
                    firstRecycler.setLayoutManager(new LinearLayoutManager(context));

                    //focus to title
                    if (!StringUtils.isNullOrEmpty(viewModel.title)) {
                        // Same title lookup as in the plain texts case, using the indented
                        // adapter's rows.
                        int position2 = adapter.findTitlePosition(viewModel.title);
                        firstRecycler.getLayoutManager().scrollToPosition(position2);
                    }
                }
            } else {
                //////////////////////////////////////////////////////////////////////////////////
                //Other tabs
                //////////////////////////////////////////////////////////////////////////////////
                TabHolder holder = new TabHolder();
                // Maps the tab position to a section id. A section with more than one chapter gets
                // a grouped list with sticky headers; otherwise its images are shown directly.
                int section_id = viewModel.getSectionPages(position);
                if (viewModel.getSectionSize(section_id) > 1) {
                    holder.chaptersAdapter = new ChaptersAdapter(context, viewModel,
                            2,
                            section_id, fragment);

                    holder.recycler = (RecyclerView) layoutView.findViewById(R.id.recycler);
                    holder.recycler.setAdapter(holder.chaptersAdapter);
                    holder.recycler.setHasFixedSize(true);
                    holder.recycler.setItemViewCacheSize(20);
                    holder.recycler.setDrawingCacheEnabled(true);
                    RecyclerView.ItemDecoration stickyDecor = new StickyHeaderDecoration(
                            holder.recycler, holder.chaptersAdapter);
                    holder.recycler.addItemDecoration(stickyDecor);

                    LinearLayoutManager manager = new LinearLayoutManager(context);
                    holder.recycler.setLayoutManager(manager);

                    if (holder.scrollState != null)
                        manager.onRestoreInstanceState(holder.scrollState);
                    else
                        manager.scrollToPosition(0);

                    holder.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // Saving only when the list is at rest means getSavedState returns the
                            // last settled position, not one in the middle of a fling.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                holder.scrollState = holder.recycler.getLayoutManager().onSaveInstanceState();
                            }
                        }
                    });
                } else {//this is a single chapter
                    ChapterListViewModel.Section section = viewModel.findSection(section_id);
                    ChapterImagePrefs prefs = new ChapterImagePrefs(section_id);
                    boolean randomized = prefs.isRandomEnabled();
                    // Only the items of the section's first group are shown, and sortCards
                    // receives the section's random setting.
                    ChapterImagesFlatAdapter1Column adapter = new ChapterImagesFlatAdapter1Column(context, section.allGroups.get(0).items, section_id);
                    adapter.sortCards(randomized);
                    // Tapping an image opens it as a card in the fragment, tagged with this
                    // section id.
                    adapter.setOnFlashcardClickListener((image) -> {
                        fragment.openImageCard(image, section_id);
                    });
                    holder.layoutManagerAdapter = adapter;
                    holder.recycler = layoutView.findViewById(R.id.recycler);
                    holder.recycler.setAdapter(adapter);

                    LinearLayoutManager manager = new LinearLayoutManager(context);
                    holder.recycler.setLayoutManager(manager);
                    GravitySnapHelper fastScroller = new GravitySnapHelper(48);
                    fastScroller.attachToRecyclerView(holder.recycler);

                    holder.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                // Stores the first fully visible item under the view model's cache
                                // key, so this section's position lives in preferences rather than
                                // in the holder. The value is -1 when no item is fully visible.
                                int offset = manager.findFirstCompletelyVisibleItemPosition();
                                prefs.setScrollOffset(viewModel.getCacheKey(), offset);
                            }
                        }
                    });
                }

                // holder.position records the section id, not the tab position.
                holder.position = section_id;
                // Pads the list with nulls so index position - 1 exists. For example, building
                // page 3 on an empty list adds three nulls and then puts the holder at index 2.
                while (tabHolders.size() < position)
                    tabHolders.add(null);
                tabHolders.set(position - 1, holder);
            }
            container.addView(layoutView);
            return layoutView;
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            return null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the page view itself, so it can be removed
        // directly.
        container.removeView((ViewGroup) object);
    }

    /**
     * Returns a current scroll position as state to be saved
     */
    public Parcelable getSavedState(ViewPager viewPager) {
        try {

            // Page 0 has no holder: index -1 throws and, like any missing holder, ends in a null
            // result.
            int pos = viewPager.getCurrentItem();
            TabHolder holder = tabHolders.get(pos - 1);
            return holder.scrollState;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {

        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, so identity comparison matches a view to its object.
        return view == object;
    }


}

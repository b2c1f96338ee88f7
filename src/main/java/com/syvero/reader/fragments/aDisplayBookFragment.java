/*
 * Shows one book's contents screen: a header with author, titles, estimated reading time and page
 * count, a cover that opens an image viewer, and a ViewPager with tabs whose page 0 is not a
 * section while page n maps to viewModel.sections at n-1. All data comes from the
 * ChapterListViewModel owned by the host aDisplayBookActivity, which must be that class since it
 * is cast in most handlers. onCreate takes the view model and reading mode, onCreateView inflates
 * the layout and wires header buttons, onViewCreated fills the header, builds the
 * ChaptersPagerAdapter and observes chaptersLoaded and linksLoaded, and onResume reloads page
 * ranges and restores list scroll. The selected tab, kept in currentTab, decides which toolbar
 * item shows and which section the section button opens. Menu and image actions either start other
 * activities or hand work to the activity, AppUtils, CompareController and ImageCardsView.
 */
package com.syvero.reader.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syvero.reader.AppUtils;
import com.syvero.reader.AutoResizeTextView;
import com.syvero.reader.ChapterNotesList;
import com.syvero.reader.ContextMenuPopup;
import com.syvero.reader.ImageViewActivity;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.PreferencesActivity;
import com.syvero.reader.R;
import com.syvero.reader.WBIntroActivity;
import com.syvero.reader.aDisplayBookActivity;
import com.syvero.reader.adapter.ChaptersPagerAdapter;
import com.syvero.reader.bottomview.ImageCardsView;
import com.syvero.reader.cCentral;
import com.syvero.reader.compare.CompareController;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.StringUtils;
import com.syvero.reader.compare.UiUtils;
import com.syvero.reader.model.ChapterImagePrefs;
import com.syvero.reader.model.ImageItem;
import com.syvero.reader.viewmodel.ChapterListViewModel;
import com.syvero.reader.viewmodel.cLibViewModel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class aDisplayBookFragment extends Fragment {
    ImageView back_button, book_cover, time_icon, more_button;
    TextView book_author, volumes_title, book_title, btnOrder, book_volume, book_time;
    AutoResizeTextView bookmark;
    ConstraintLayout loading_bar;
    ConstraintLayout button_bookmark, header_titles;
    ImageView search_button;
    CollapsingToolbarLayout collapsing_toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    View header_color;
    /**
     * Shared chapter-list state from the host activity; onViewCreated fetches it again if onCreate
     * left it null, and every handler reads book, bookDetails, database and sections from it.
     */
    public ChapterListViewModel viewModel;
    private Context context;
    private ChaptersPagerAdapter adapter;
    private FirebaseAnalytics analytics;
    CoordinatorLayout rootLayout;
    /**
     * Set in onCreate from viewModel.countSections(), default 1; onResume restores a saved list
     * scroll state only when it is above 1, and scrollToBookmarkPage acts only when it is not 1.
     */
    private int readingMode;
    /**
     * Index of the selected ViewPager page, updated in onPageSelected; 0 is the first tab, which
     * has no section, while a value n above 0 selects viewModel.sections at n-1, so tab 2 maps to
     * sections index 1.
     */
    private int currentTab;

    /**
     * Starts at reading mode 1 and tab 0 so menu building and resume logic have defined values
     * before onCreate reads the view model.
     */
    public aDisplayBookFragment() {
        this.readingMode = 1;
        this.currentTab = 0;
    }

    /**
     * Takes no arguments; everything the fragment shows comes from the host activity's view model
     * rather than an argument bundle.
     */
    public static aDisplayBookFragment newInstance() {
        return new aDisplayBookFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity doubles as the context for toasts, intents and observers, and is cast
        // to aDisplayBookActivity here and in most handlers.
        this.context = this.getActivity();
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        this.setHasOptionsMenu(true);
        this.viewModel = ((aDisplayBookActivity) this.context).getChapterListViewModel();
        this.analytics = FirebaseAnalytics.getInstance(this.context);
        // With no view model yet, readingMode keeps its default of 1, which disables both scroll
        // restore and bookmark scrolling.
        if (this.viewModel != null) {
            this.readingMode = this.viewModel.countSections();
        }
    }

    /**
     * Items are taken by index, so the first entry of chapterlist_buttons acts as search and the
     * second as the section item; on tab 0 only search shows, on any other tab only the section
     * item. onPageSelected calls invalidateOptionsMenu, so this runs again on each tab change.
     */
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.chapterlist_buttons, menu);
        final MenuItem searchItem = menu.getItem(0);
        final MenuItem moreItem = menu.getItem(1);
        searchItem.setVisible(this.currentTab == 0);
        moreItem.setVisible(this.currentTab != 0);
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = null;
        try {
            // setupClickListeners touches views and viewModel, so it must follow inflation and
            // binding; exceptions it does not catch itself land here, are shown as a toast and
            // reported, and the method then returns the inflated view, or null if inflation
            // failed.
            view = inflater.inflate(R.layout.fragment_chapter_list_tabs, container, false);
            ButterKnife.bind(this, view);
            this.setupClickListeners();
        } catch (Exception ex) {
            Toast.makeText(this.context, ex.getMessage(), Toast.LENGTH_LONG).show();
            ErrorReporter.reportError(ex);
        }
        return view;
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        try {
            // The else branch relies on onCreateOptionsMenu: the section item is visible only when
            // currentTab is above 0, so currentTab - 1 is a section index; for currentTab 3 the
            // section at index 2 is opened. Failures are reported and the super result is returned
            // in every case.
            if (item.getItemId() == R.id.search) {
                AppUtils.showSearchDialog(this.context, Integer.valueOf(this.viewModel.bookId), Integer.valueOf(this.viewModel.chapterId), -1, "", this.viewModel.book.position, this.viewModel.database.textsType, this.viewModel.database.language, false, false);
            } else {
                ChapterListViewModel.Section section = this.viewModel.sections.get(this.currentTab - 1);
                ((aDisplayBookActivity) this.getActivity()).openSection(section.sectionId);
            }
        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
        }
        return super.onOptionsItemSelected(item);
    }

    public void onResume() {
        // Runs each time the fragment returns to the foreground: books at position above 2 refresh
        // chapter info and then note page ranges, others load plain page ranges, and chapter info
        // is refreshed again afterwards in both paths.
        super.onResume();
        try {
            if (this.viewModel.book.position > 2) {
                this.viewModel.updateChapterInfo();
                this.viewModel.loadNotePageRanges();
            } else {
                this.viewModel.loadPageRanges();
            }
            this.viewModel.updateChapterInfo();
            // Bookmark button and label are refreshed here, so a bookmark set in another screen
            // shows up on return.
            this.button_bookmark.setVisibility(this.viewModel.book.hasTag() ? View.VISIBLE : View.GONE);
            this.bookmark.setText(this.viewModel.book.tag);
            // When readingMode is above 1 the pager adapter keeps a saved layout state for the
            // pager; restoring it is posted to the RecyclerView's message queue so it runs after
            // the current layout work rather than in the middle of it.
            if (this.readingMode > 1) {
                final Parcelable state = this.adapter.getSavedState(this.viewPager);
                if (state != null) {
                    this.getRecyclerView().post(new Runnable() {
                        @Override
                        public void run() {
                            androidx.recyclerview.widget.RecyclerView.LayoutManager lm = aDisplayBookFragment.this.getRecyclerView().getLayoutManager();
                            lm.onRestoreInstanceState(state);
                        }
                    });
                }
            }
            // Redraws the current list so the page ranges and bookmark loaded above are shown; any
            // exception in this method is only printed.
            this.getRecyclerView().getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Fills the header and pager once the view exists; errors anywhere below are reported and
        // shown as error 24.
        super.onViewCreated(view, savedInstanceState);
        try {
            // The view model may have been null when onCreate ran if the activity had not yet
            // created it.
            if (this.viewModel == null) {
                this.viewModel = ((aDisplayBookActivity) this.context).getChapterListViewModel();
            }
            // Asks the activity to build the view model's data, then checks again; if book is
            // still null, error 25 is shown and the method returns before the pager, adapter or
            // observers are set up.
            if (this.viewModel.book == null) {
                ((aDisplayBookActivity) this.getActivity()).initChapterListViewModel();
            }
            if (this.viewModel.book == null) {
                AppUtils.showMessageWithAction(this.context, this.context.getString(R.string.title_error) + " 25", "bi null", null);
                return;
            }
            // Position 4 books take their headings from bookDetails: the author line falls back to
            // bookDetails.noteText when the author is empty, the book title moves to
            // volumes_title, and book_title below shows bookDetails.label.
            if (this.viewModel.book.position == 4) {
                if (StringUtils.isNullOrEmpty(this.viewModel.book.author) && !StringUtils.isNullOrEmpty(this.viewModel.bookDetails.noteText)) {
                    this.book_author.setText(this.viewModel.bookDetails.noteText);
                } else {
                    this.book_author.setText(this.viewModel.book.author);
                }
                this.volumes_title.setVisibility(View.VISIBLE);
                this.volumes_title.setText(this.viewModel.book.title);
            } else {
                this.book_author.setText(this.viewModel.book.author);
            }
            // Hides the author line whenever the text chosen above is empty, in either branch.
            if (StringUtils.isNullOrEmpty(this.book_author.getText().toString())) {
                this.book_author.setVisibility(View.GONE);
            }
            this.book_title.setText(this.viewModel.book.position == 4 ? this.viewModel.bookDetails.label : this.viewModel.book.title);
            // Time, page count and the order button are set only for more than one page; otherwise
            // the time text and icon are hidden and btnOrder keeps its layout state.
            if (this.viewModel.totalPages > 1) {
                // estimated reading time from the page count and the reading speed setting
                final int speed = AppUtils.prefs.getInt("PREF_READ_SPEED", 10) * 100;
                // The pref value times 100 is the divisor, so the default 10 gives 1000, and sec
                // is then treated as minutes: divided by 60 for hours and multiplied by 60 for the
                // snackbar. For 150 pages, 150*1800/1000 is 270, and 270/60.0 is 4.5 hours.
                // Integer division truncates, and a stored value of 0 makes the divisor 0 so the
                // division throws into the outer catch.
                final int sec = this.viewModel.totalPages * 1800 / speed;
                // Rounding up at two decimals keeps very short books from showing zero: sec 1
                // gives 0.0166..., rounded up to 0.02, and (int)(0.02*60) is 1 minute.
                final BigDecimal hours = new BigDecimal(sec / 60.0).setScale(2, RoundingMode.UP);
                final BigDecimal dec = hours.remainder(BigDecimal.ONE);
                // Whole hours come from the integer part and minutes from the fraction: 4.50 gives
                // hrs 4 and min (int)(0.5*60) = 30.
                final int hrs = hours.intValue();
                final int min = (int) (dec.doubleValue() * 60.0);
                // The hours line and its newline are omitted when hrs is 0, so sec 270 shows 4
                // hours over 30 minutes while sec 12 shows only 12 minutes.
                this.book_time.setText((hrs > 0 ? (hrs + " " + this.context.getString(R.string.str_hours) + "\n") : "") + min + " " + this.context.getString(R.string.str_minutes));
                // Text and icon open the same snackbar, passing sec*60 to formatDuration, so 270
                // becomes 16200.
                this.book_time.setOnClickListener(v -> aDisplayBookFragment.this.showReadingTimeSnackbar((long) (sec * 60)));
                this.time_icon.setOnClickListener(v -> aDisplayBookFragment.this.showReadingTimeSnackbar((long) (sec * 60)));
                this.book_volume.setText(" ~ " + this.viewModel.totalPages + " " + AppUtils.resources.getString(R.string.txt_pages));
                // btnOrder is visible only when viewModel.hasLinks(); the click handler reads
                // viewModel.links at click time, not now.
                this.btnOrder.setVisibility(this.viewModel.hasLinks() ? View.VISIBLE : View.GONE);
                this.btnOrder.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        final Intent intent = new Intent(aDisplayBookFragment.this.context, WBIntroActivity.class);
                        final String imagePath = aDisplayBookFragment.this.viewModel.getLink();
                        // getLink() is added under PrefKeys.imagePath only when non-null, while
                        // INT_WB_COVER receives it even when null.
                        if (imagePath != null) {
                            intent.putExtra(PrefKeys.imagePath, imagePath);
                        }
                        intent.putExtra("INT_WB_TOP_IMAGE", aDisplayBookFragment.this.viewModel.links.top_image_url);
                        intent.putExtra("INT_WB_BOTTOM_IMAGE", aDisplayBookFragment.this.viewModel.links.bottom_image_url);
                        intent.putExtra("INT_WB_PROMO", aDisplayBookFragment.this.viewModel.links.promo_text);
                        intent.putExtra("INT_WB_BTN1", aDisplayBookFragment.this.viewModel.links.btn1_text);
                        intent.putExtra("INT_WB_BTN2", aDisplayBookFragment.this.viewModel.links.btn2_text);
                        intent.putExtra("INT_WB_BTN3", aDisplayBookFragment.this.viewModel.links.btn3_text);
                        intent.putExtra("INT_WB_COVER", imagePath);
                        intent.putExtra("INT_WB_DONATE_URL", aDisplayBookFragment.this.viewModel.links.donate_url);
                        intent.putExtra("INT_WB_BOOK_CODE", aDisplayBookFragment.this.viewModel.getBookKey());
                        aDisplayBookFragment.this.context.startActivity(intent);
                    }
                });
            } else {
                this.book_time.setVisibility(View.GONE);
                this.time_icon.setVisibility(View.GONE);
            }
            this.book_cover.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    try {
                        final Intent intent = new Intent(aDisplayBookFragment.this.context, ImageViewActivity.class);
                        // The viewer shows bookDetails.bookmark's file when bookDetails and its
                        // bookmark exist, otherwise book.chapter's; any failure, such as a null
                        // chapter, is swallowed and nothing opens.
                        intent.putExtra(PrefKeys.imagePath, ((aDisplayBookFragment.this.viewModel.bookDetails != null && aDisplayBookFragment.this.viewModel.bookDetails.bookmark != null) ? aDisplayBookFragment.this.viewModel.bookDetails.bookmark : aDisplayBookFragment.this.viewModel.book.chapter).getFileUrl());
                        intent.putExtra(PrefKeys.imageDesc, "");
                        aDisplayBookFragment.this.startActivity(intent);
                    } catch (Exception ex) {
                    }
                }
            });
            // The adapter receives this fragment, the view model and analytics; the tab strip
            // takes its tabs from the pager, and only page selection is forwarded, to
            // onPageSelected.
            this.adapter = new ChaptersPagerAdapter(this, this.viewModel, this.analytics);
            this.viewPager.setAdapter(this.adapter);
            this.tabLayout.setupWithViewPager(this.viewPager);
            this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageSelected(final int position) {
                    aDisplayBookFragment.this.onPageSelected(position);
                }

                public void onPageScrollStateChanged(final int state) {
                }

                public void onPageScrolled(final int i, final float v, final int i3) {
                }
            });
            // The titles block has no height until layout, so it is read in a posted runnable and
            // set as the collapsing toolbar's minimum height, so the toolbar cannot collapse below
            // that block.
            view.post(() -> {
                final int height = aDisplayBookFragment.this.header_titles.getHeight();
                aDisplayBookFragment.this.collapsing_toolbar.setMinimumHeight(height);
            });
            ((aDisplayBookActivity) this.getActivity()).bookFragment = this;
            // The shared loading dialog is dismissed one second later on the thread running
            // onViewCreated, whether or not chapters have loaded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.dismissLoadingDialog();
                }
            }, 1000L);
            // Observers use the activity, not this fragment, as lifecycle owner; each
            // chaptersLoaded change hides the loading bar, and a true value also rebuilds the
            // adapter's tabs.
            this.viewModel.chaptersLoaded.observe((LifecycleOwner) this.context, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean value) {
                    if (aDisplayBookFragment.this.loading_bar != null) {
                        aDisplayBookFragment.this.loading_bar.setVisibility(View.GONE);
                    }
                    if (value && aDisplayBookFragment.this.adapter != null) {
                        aDisplayBookFragment.this.adapter.refreshTabs();
                    }
                }
            });
            this.viewModel.linksLoaded.observe((LifecycleOwner) this.context, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean value) {
                    if (value) {
                        // When links are ready, the cover is loaded from the local file at
                        // getLink() with a new Picasso instance whose listener shows each load
                        // error as a toast; a null path leaves the cover as it is.
                        final Picasso.Builder builder = new Picasso.Builder(aDisplayBookFragment.this.context);
                        builder.listener((Picasso.Listener) (picasso, uri, exception) -> Toast.makeText(aDisplayBookFragment.this.context, exception.getMessage(), Toast.LENGTH_LONG).show());
                        final String imagePath = aDisplayBookFragment.this.viewModel.getLink();
                        if (imagePath != null) {
                            final Picasso built = builder.build();
                            built.load(new File(imagePath)).into(aDisplayBookFragment.this.book_cover);
                        }
                    }
                }
            });
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            AppUtils.showMessageWithAction(this.context, this.context.getString(R.string.title_error) + " 24", e.getMessage(), null);
        }
    }

    private void setupClickListeners() {
        // Runs from onCreateView, so views must be inflated and viewModel set by onCreate; only
        // Resources.NotFoundException is caught here, other exceptions go to onCreateView's catch.
        try {
            this.back_button.setOnClickListener(v -> aDisplayBookFragment.this.getActivity().finish());
            // On a section tab n the button opens sections at n-1, the same mapping as the options
            // menu; on tab 0 it shows the book popup menu.
            this.more_button.setOnClickListener(v -> {
                final aDisplayBookActivity act = (aDisplayBookActivity) aDisplayBookFragment.this.getActivity();
                if (aDisplayBookFragment.this.currentTab > 0) {
                    final ArrayList<ChapterListViewModel.Section> sections = aDisplayBookFragment.this.viewModel.sections;
                    final ChapterListViewModel.Section section = sections.get(aDisplayBookFragment.this.currentTab - 1);
                    act.openSection(section.sectionId);
                } else {
                    aDisplayBookFragment.this.showMenu();
                }
            });
            this.search_button.setOnClickListener(v -> AppUtils.showSearchDialog(aDisplayBookFragment.this.context, Integer.valueOf(aDisplayBookFragment.this.viewModel.bookId), Integer.valueOf(aDisplayBookFragment.this.viewModel.chapterId), -1, "", aDisplayBookFragment.this.viewModel.book.position, aDisplayBookFragment.this.viewModel.database.textsType, aDisplayBookFragment.this.viewModel.database.language, false, false));
            // Without a search index the coloured header strip is hidden and the back and search
            // icons are tinted light grey; otherwise bookDetails.subtitle, when non-empty, is read
            // as hex digits after a '#', e.g. 3F51B5 becomes #3F51B5, scaled by 0.8 when theme 2
            // is on and applied to the header and the order button.
            if (!this.viewModel.usesSearchIndex()) {
                this.header_color.setVisibility(View.INVISIBLE);
                final int color = this.getResources().getColor(R.color.light_grey);
                this.back_button.setColorFilter(color);
                this.search_button.setColorFilter(color);
            } else if (this.viewModel.bookDetails != null && !StringUtils.isNullOrEmpty(this.viewModel.bookDetails.subtitle)) {
                final int headerColor = Color.parseColor("#" + this.viewModel.bookDetails.subtitle);
                final int finalColor = UiUtils.scaleColor(headerColor, AppUtils.isTheme2Enabled() ? 0.8f : 1.0f);
                this.header_color.setBackgroundColor(finalColor);
                this.btnOrder.setBackgroundColor(finalColor);
            }
            // The key is bookDetails.key as a number when bookDetails and its key exist, else 0,
            // and the last argument is true, whereas the menu's go-to-bookmark passes false.
            this.button_bookmark.setOnClickListener(v -> AppUtils.openBookmark(aDisplayBookFragment.this.context, aDisplayBookFragment.this.viewModel.book.id, aDisplayBookFragment.this.viewModel.bookDetails != null && aDisplayBookFragment.this.viewModel.bookDetails.key != null ? Integer.valueOf(aDisplayBookFragment.this.viewModel.bookDetails.key) : 0, aDisplayBookFragment.this.viewModel.database.textsType, aDisplayBookFragment.this.viewModel.database.language, aDisplayBookFragment.this.analytics, true));
        } catch (Resources.NotFoundException ex) {
            ErrorReporter.reportError(ex);
        }
    }

    /**
     * Null until onViewCreated has created the adapter.
     */
    public ChaptersPagerAdapter getAdapter2() {
        return this.adapter;
    }

    /**
     * Returns the RecyclerView of the page ChaptersPagerAdapter finds as current; callers in this
     * class call methods on the result directly.
     */
    public RecyclerView getRecyclerView() {
        return ChaptersPagerAdapter.findCurrentRecycler(this.viewPager);
    }

    private void onPageSelected(final int position) {
        try {
            // Scrolls the newly selected tab before currentTab changes, then rebuilds the menu so
            // the search and section items match the new tab, and closes the activity's cards menu
            // if it is open.
            this.scrollToBookmarkPage(position);
            this.currentTab = position;
            final aDisplayBookActivity act = (aDisplayBookActivity) this.getActivity();
            act.invalidateOptionsMenu();
            if (act.cardsMenu.isOpen()) {
                act.cardsMenu.setOpen(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup is built with ContextMenuPopup only to inflate and configure items; it is shown
     * through MenuPopupHelper with a themed wrapper so icons are forced visible and it aligns to
     * the end, and those appcompat classes are restricted APIs, hence the lint suppression.
     */
    @SuppressLint("RestrictedApi")
    private void showMenu() {
        try {
            final int theme = AppUtils.getThemeStyle(this.context);
            final PopupMenu menu = new ContextMenuPopup(this.context, this.viewPager);
            menu.inflate(R.menu.book_menu);
            final MenuItem showSanskrit = menu.getMenu().findItem(R.id.tmenu_show_sanskrit);
            // The Sanskrit item's title shows the action opposite to the current state and appears
            // only for books with a search index at position 2; positions below 3 get notes,
            // compare and translate, and remove bookmark appears only when the tag is non-empty.
            showSanskrit.setTitle(this.viewModel.showSanskrit ? R.string.tmenu_hide_sanskrit : R.string.tmenu_show_sanskrit);
            showSanskrit.setVisible(this.viewModel.usesSearchIndex() && this.viewModel.book.position == 2);
            final MenuItem item = menu.getMenu().findItem(R.id.tmenu_nightmode);
            AppUtils.updateThemeMenuItem(this.getActivity(), item);
            menu.getMenu().findItem(R.id.tmenu_remove_bookmark).setVisible(!StringUtils.isNullOrEmpty(this.viewModel.book.tag));
            menu.getMenu().findItem(R.id.tmenu_allnotes).setVisible(this.viewModel.book.position < 3);
            menu.getMenu().findItem(R.id.tmenu_compare).setVisible(this.viewModel.book.position < 3);
            menu.getMenu().findItem(R.id.tmenu_translate).setVisible(this.viewModel.book.position < 3);
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(final MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.tmenu_allnotes: {
                            aDisplayBookFragment.this.openNotes();
                            return true;
                        }
                        case R.id.tmenu_compare: {
                            aDisplayBookFragment.this.openCompare(false);
                            return true;
                        }
                        case R.id.tmenu_translate: {
                            aDisplayBookFragment.this.openCompare(true);
                            return true;
                        }
                        case R.id.tmenu_home: {
                            final Intent intent = new Intent(aDisplayBookFragment.this.context, cCentral.class);
                            intent.putExtra(PrefKeys.firstTab, 0);
                            aDisplayBookFragment.this.startActivity(intent);
                            return true;
                        }
                        case R.id.tmenu_settings: {
                            final Intent intent = new Intent();
                            intent.setClass(aDisplayBookFragment.this.context, PreferencesActivity.class);
                            intent.putExtra(PrefKeys.scrollToPref, 16);
                            aDisplayBookFragment.this.startActivity(intent);
                            return true;
                        }
                        case R.id.tmenu_share_book: {
                            aDisplayBookFragment.this.shareBook();
                            return true;
                        }
                        case R.id.tmenu_remove_bookmark: {
                            try {
                                // Deletes the stored bookmark, then clears the in-memory marker:
                                // bookDetails.detail for position 4, book.tag otherwise; lastPage
                                // -1 and the list refresh drop the highlight and the header button
                                // is hidden. Errors only show a toast and the click is still
                                // consumed.
                                AppUtils.bookmarkStore.deleteBookmark(aDisplayBookFragment.this.viewModel.book.id, (aDisplayBookFragment.this.viewModel.bookDetails != null) ? Integer.valueOf(aDisplayBookFragment.this.viewModel.bookDetails.key) : 0, aDisplayBookFragment.this.viewModel.database.textsType, aDisplayBookFragment.this.viewModel.database.language);
                                if (aDisplayBookFragment.this.viewModel.book.position == 4) {
                                    aDisplayBookFragment.this.viewModel.bookDetails.detail = "";
                                } else {
                                    aDisplayBookFragment.this.viewModel.book.tag = "";
                                }
                                aDisplayBookFragment.this.viewModel.lastPage = -1;
                                aDisplayBookFragment.this.getRecyclerView().getAdapter().notifyDataSetChanged();
                                aDisplayBookFragment.this.button_bookmark.setVisibility(View.GONE);
                            } catch (Exception e) {
                                Toast.makeText(aDisplayBookFragment.this.context, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            return true;
                        }
                        case R.id.tmenu_goto_bookmark: {
                            final Context context = aDisplayBookFragment.this.context;
                            // For position 4 books the chapter id serves as the key, otherwise 0
                            // is passed.
                            final int id = Integer.valueOf(aDisplayBookFragment.this.viewModel.bookId);
                            final int key = (aDisplayBookFragment.this.viewModel.book.position == 4) ? Integer.valueOf(aDisplayBookFragment.this.viewModel.chapterId) : 0;
                            AppUtils.openBookmark(context, id, key, aDisplayBookFragment.this.viewModel.database.textsType, aDisplayBookFragment.this.viewModel.database.language, aDisplayBookFragment.this.analytics, false);
                            return true;
                        }
                        case R.id.tmenu_nightmode: {
                            AppUtils.toggleDayNight(aDisplayBookFragment.this.getActivity(), aDisplayBookFragment.this.analytics);
                            return true;
                        }
                        case R.id.tmenu_font_inc: {
                            // Font size steps by one in either direction; see changeFontSize.
                            aDisplayBookFragment.this.changeFontSize(1);
                            return true;
                        }
                        case R.id.tmenu_font_dec: {
                            aDisplayBookFragment.this.changeFontSize(-1);
                            return true;
                        }
                        case R.id.tmenu_show_sanskrit: {
                            // The toggle and list refresh happen only when the licence check for
                            // this feature passes; true is returned either way, so the click is
                            // consumed.
                            if (AppUtils.licenseChecker.checkFeature(6745629, aDisplayBookFragment.this.context, true)) {
                                final ChapterListViewModel viewModel = aDisplayBookFragment.this.viewModel;
                                viewModel.showSanskrit = !viewModel.showSanskrit;
                                aDisplayBookFragment.this.getRecyclerView().getAdapter().notifyDataSetChanged();
                                return true;
                            }
                            return true;
                        }
                        default:
                            // Unknown ids return false so other handlers may process them.
                            return false;
                    }
                }
            });
            // The menu style comes from the theme looked up at the start of this method; any
            // failure in building or showing is shown as a toast.
            final Context wrapper = new ContextThemeWrapper(this.context, AppUtils.getThemeResourceId(this.context, theme, R.attr.mainMenuStyle));
            final MenuPopupHelper popup = new MenuPopupHelper(wrapper, (MenuBuilder) menu.getMenu(), this.viewPager);
            popup.setForceShowIcon(true);
            popup.setGravity(Gravity.END);
            popup.show();
        } catch (Exception e) {
            Toast.makeText(this.context, "Error showing menu:" + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private void showReadingTimeSnackbar(final long sec) {
        // The duration text comes from cLibViewModel.formatDuration and the snackbar is anchored
        // to the activity's coordinator layout; its action opens preferences scrolled to entry 19,
        // while the book menu's settings item scrolls to 16.
        final String duration = cLibViewModel.formatDuration(sec);
        final Snackbar snack = Snackbar.make(((aDisplayBookActivity) this.getActivity()).getCoordinatorLayout(), this.context.getString(R.string.msg_reading_takes) + " " + duration, Snackbar.LENGTH_LONG);
        snack.setAction(R.string.mmenu_settings, view -> {
            final Intent intent = new Intent();
            intent.setClass(aDisplayBookFragment.this.context, PreferencesActivity.class);
            intent.putExtra(PrefKeys.scrollToPref, 19);
            aDisplayBookFragment.this.startActivity(intent);
        });
        snack.show();
    }

    private void shareBook() {
        // A failure to send the metrics event is only reported so sharing continues; the share
        // sends the view model's header as subject and its share URL as text through a chooser.
        try { YandexMetrica.reportEvent("0_DEEP_LINK_SHARE"); } catch (Exception e) { ErrorReporter.reportError(e); }
        final Intent sharingIntent = new Intent("android.intent.action.SEND");
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra("android.intent.extra.SUBJECT", this.viewModel.getHeader());
        sharingIntent.putExtra("android.intent.extra.TEXT", this.viewModel.getShareUrl());
        startActivity(Intent.createChooser(sharingIntent, this.getString(R.string.tmenu_share_book)));
    }

    private void openNotes() {
        // Opens only when the licence check for notes passes; the bookAbbrev extra carries
        // book.coverUrl, and a failure to start the activity is shown as an Err25 toast.
        if (AppUtils.licenseChecker.checkFeature(6745634, this.context, true)) {
            final Intent intent = new Intent(this.context, ChapterNotesList.class);
            intent.putExtra(PrefKeys.bookId, String.valueOf(this.viewModel.book.id));
            intent.putExtra(PrefKeys.bookAbbrev, this.viewModel.book.coverUrl);
            intent.putExtra(PrefKeys.songNo, String.valueOf(this.viewModel.chapterId));
            intent.putExtra(PrefKeys.language, this.viewModel.database.language);
            intent.putExtra(PrefKeys.dbType, this.viewModel.database.textsType);
            intent.putExtra(PrefKeys.levels, this.viewModel.book.position);
            intent.putExtra(PrefKeys.fullChapterNumber, "");
            try {
                this.startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(this.context, "Err25: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openCompare(final boolean translate) {
        // translate is false for the compare item and true for the translate item; the two empty
        // strings are passed as they stand.
        new CompareController(translate, this.viewModel.database, this.viewModel.book, this.viewModel.chapterId, "", this.analytics).showCompareMenu(this.context, this.viewPager, "");
    }

    public void changeFontSize(final int value) {
        try {
            // Only adapter.firstRecycler is refreshed; the toast with the view model's font size
            // is shown even when the change or refresh threw.
            this.viewModel.changeFontSize(value);
            this.adapter.firstRecycler.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(this.context, String.valueOf(this.viewModel.fontSize), Toast.LENGTH_SHORT).show();
    }

    private void scrollToBookmarkPage(final int tabPosition) {
        try {
            // Tab n reads tabHolders entry n-1, so tab 0 maps to -1; the stored offset is applied
            // only when the holder's ChapterImagePrefs view mode is 1 and consumeFirstLoad()
            // returns true, and errors are only printed.
            if (this.readingMode != 1) {
                final ChaptersPagerAdapter.TabHolder holder = this.adapter.tabHolders.get(tabPosition - 1);
                final ChapterImagePrefs prefs = new ChapterImagePrefs(holder.position);
                final int viewMode = prefs.getPosition();
                if (viewMode == 1 && holder.consumeFirstLoad()) {
                    // The saved offset is looked up by the view model's cache key and used as an
                    // item position, not a pixel offset.
                    final int offset = prefs.getScrollOffset(this.viewModel.getCacheKey());
                    final LinearLayoutManager llm = (LinearLayoutManager) holder.recycler.getLayoutManager();
                    llm.scrollToPosition(offset);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openImage(final ImageItem item) {
        try {
            // Logs an event chosen by sourceType when analytics exists, then opens the viewer with
            // file URL, escaped caption, row position, image id and database type and language; a
            // null item throws inside the try and only prints, so nothing opens.
            if (this.analytics != null) {
                this.analytics.logEvent(getEventName(item.sourceType), null);
            }
            final Intent intent = new Intent(this.context, ImageViewActivity.class);
            intent.putExtra(PrefKeys.imagePath, item.getFileUrl());
            intent.putExtra(PrefKeys.imageDesc, item.escapedCaption());
            final long rowId = this.viewModel.getImagePosition(item);
            intent.putExtra(PrefKeys.rowId, rowId);
            intent.putExtra(PrefKeys.scrollToImageId, item.imageId);
            intent.putExtra(PrefKeys.dbType, this.viewModel.database.textsType);
            intent.putExtra(PrefKeys.dbLangPref, this.viewModel.database.language);
            this.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // analytics event name for an image click, by image source type
    private String getEventName(final int sourceType) {
        // Source types 1, 2 and 4 map to their own events; 3 and any other value fall to the
        // diagram event.
        switch (sourceType) {
            case 1:
                return PrefKeys.imagesTabClickImage;
            case 2:
                return PrefKeys.imagesTabClickCard;
            case 4:
                return PrefKeys.imagesTabClickFresco;
            default:
                return PrefKeys.imagesTabClickDiagram;
        }
    }

    ImageItem getItem(final int groupIndex, final int imageIndex, final int checkType) {
        try {
            // Returns the image at imageIndex in group groupIndex of the images chosen by
            // checkType, or null on any failure such as an index out of range; openImage then
            // opens nothing for that null.
            return this.viewModel.getImages(groupIndex, checkType).get(imageIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void openImageCard(final ImageItem item, final int checkType) {
        // checkType 3 always opens the image viewer; other types use their section's open-slide
        // mode, where 1 and 2 log the open-text event and open the reader and any other mode opens
        // the viewer.
        switch (checkType) {
            case 3: {
                this.openImage(item);
                break;
            }
            default: {
                final int displayType = this.viewModel.findSection(checkType).settings.getOpenSlideMode();
                if ((displayType == 1) || (displayType == 2)) {
                    if (this.analytics != null) {
                        this.analytics.logEvent(PrefKeys.imagesTabOpenText, null);
                    }
                    ImageCardsView.openReader(item, this.viewModel, this.context);
                    break;
                }
                this.openImage(item);
                break;
            }
        }
    }

    public void openItem(final int groupIndex, final int imageIndex, final int checkType) {
        // Same choice as openImageCard but from indices, except that mode 1 here builds an
        // ImageCardsView and shows it in the activity instead of the reader.
        if (checkType == 3) {
            final ImageItem item2 = this.getItem(groupIndex, imageIndex, checkType);
            this.openImage(item2);
        } else {
            final ChapterListViewModel.Section section = this.viewModel.findSection(checkType);
            final int displayType = section.settings.getOpenSlideMode();
            if (displayType == 1) {
                // Before showing the card view the cards menu and drawer are closed and the drawer
                // is enabled; the event logged here comes from getEventName(checkType), not the
                // open-text event.
                final aDisplayBookActivity bookActivity = (aDisplayBookActivity) this.getActivity();
                if (this.analytics != null) {
                    this.analytics.logEvent(this.getEventName(checkType), null);
                }
                bookActivity.cardsMenu.setOpen(false);
                final ImageCardsView view = new ImageCardsView(this.getActivity(), R.layout.fragment_image_card, this.viewModel, groupIndex, imageIndex, checkType);
                bookActivity.closeDrawer();
                bookActivity.setDrawerEnabled(true);
                bookActivity.showCardsView(view);
            } else if (displayType == 2) {
                if (this.analytics != null) {
                    this.analytics.logEvent(PrefKeys.imagesTabOpenText, null);
                }
                final ImageItem item = this.getItem(groupIndex, imageIndex, checkType);
                ImageCardsView.openReader(item, this.viewModel, this.context);
            } else {
                final ImageItem item = this.getItem(groupIndex, imageIndex, checkType);
                this.openImage(item);
            }
        }
    }
}

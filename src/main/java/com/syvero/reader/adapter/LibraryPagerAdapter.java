/*
 * Builds the library screen's pager pages and handles the actions taken on them. instantiateItem
 * inflates a books list for position 0, a reading list with pull-to-refresh for position 1 and a
 * shop catalog for any other position, and it wires each list to an adapter whose callbacks come
 * back to this class; getCount reports two pages. Both list adapters read from the shared view
 * model, so each action that changes it (delete, finish, clear bookmark) is followed by
 * notifyDataSetChanged on the matching adapter. The reading adapter and the refresh layout exist
 * only after page 1 has been instantiated or setupReadingAdapter has run.
 */
package com.syvero.reader.adapter;

import android.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import com.syvero.reader.AppUtils;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.OldChapterSongList;
import com.syvero.reader.R;
import com.syvero.reader.aDisplayBookActivity;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.model.BookEntry;
import com.syvero.reader.model.BookInfo;
import com.syvero.reader.model.ChapterItem;
import com.syvero.reader.shop.GBShopsAdapter;
import com.syvero.reader.GitaDatabase;
import com.syvero.reader.viewmodel.cLibViewModel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class LibraryPagerAdapter extends PagerAdapter {

    Context context;
    cLibViewModel viewModel;
    /**
     * Each of these four is null until its page is instantiated; readingAdapter is also built by
     * scrollReadingToTop when it is still missing.
     */
    public cLibBooksAdapter booksAdapter;
    public cLibReadingAdapter readingAdapter;
    public RecyclerView booksRecycler;
    public RecyclerView readingRecycler;
    /**
     * This is set only when the reading page is instantiated, and refreshReading depends on it.
     */
    SwipyRefreshLayout refreshLayout;
    FirebaseAnalytics analytics;



    public LibraryPagerAdapter(Context context, cLibViewModel viewModel, FirebaseAnalytics analytics) {
        this.context = context;
        this.viewModel = viewModel;
        this.analytics = analytics;
    }



    /**
     * Pull-to-refresh handler: it reloads the reading items into the view model, redraws the list,
     * and stops the spinner after a 500 ms delay posted on the calling thread's looper. Errors go
     * to ErrorReporter, not to the user.
     */
    private void refreshReading() {
        try {
            this.viewModel.loadItems();
            new Handler().postDelayed(() -> refreshLayout.setRefreshing(false), 500);
            this.readingAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Creates the reading adapter with callbacks routed to this pager and attaches it to
     * readingRecycler, so readingRecycler must already be set. The menu callback looks the entry
     * up by its position in viewModel.loadedItems.
     */
    public void setupReadingAdapter() {
        readingAdapter = new cLibReadingAdapter(context, viewModel,
                new com.syvero.reader.adapter.cLibReadingAdapter.OnReadingItemListener() {
                    @Override
                    public void onReadingMenuItemClick(int pos, MenuItem item) {
                        BookInfo info = viewModel.loadedItems.get(pos);
                        if (item.getItemId() == R.id.delete_reading) {
                            confirmDeleteReading(info);
                        }
                        if (item.getItemId() == R.id.finish_reading) {
                            confirmFinishReading(info);
                        }
                    }

                    @Override
                    public void onItemClick(BookInfo item) {
                        openReadingItem(item);
                    }

                    @Override
                    public void onDeleteClick(BookInfo item) {
                        confirmDeleteReading(item);
                    }
                });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        readingRecycler.setLayoutManager(layoutManager);
        readingRecycler.setAdapter(readingAdapter);

        GravitySnapHelper touchHelper = new GravitySnapHelper(48);
        touchHelper.attachToRecyclerView(readingRecycler);
    }

    /**
     * Reloads the reading list in the current tab mode and scrolls it back to the top, building
     * the adapter first when none exists yet. readMode is written before loadItems so that the
     * reload uses the new mode.
     */
    public void scrollReadingToTop() {
        if (readingAdapter == null) {
            setupReadingAdapter();
        }
        readingAdapter.viewModel.readMode = AppUtils.getReadingTabMode();
        readingAdapter.viewModel.loadItems();
        readingAdapter.notifyDataSetChanged();
        if (readingRecycler != null) {
            readingRecycler.scrollTo(0, 0);
        }
    }

    /**
     * Entries with a nonzero timestamp are ignored. For the rest, the text row is resolved first.
     * When the loaded list is larger than PrefKeys.defaultDbFlag and the feature check fails, a
     * message dialog is shown instead of opening anything. A row id of 0 shows a not-found toast.
     * Any other id launches the display activity with the row id, the scroll position, and the
     * database type and language taken from the entry's parts.
     */
    private void openReadingItem(BookInfo item) {
        try {
            if (item.timestamp != 0) return;
            long numberId = lookupReadingId(item);
            // Lists longer than the free limit need the extended-reading feature
            if (this.viewModel.loadedItems.size() > PrefKeys.defaultDbFlag && !AppUtils.licenseChecker.checkFeature(6745645, context, true)) {
                AppUtils.showMessageDialog(context, AppUtils.licenseChecker.getItemTitle(6745645), context.getString(R.string.msg_extended_reading_disabled));
            } else if (numberId != 0) {
                Intent intent = new Intent(context, AppUtils.getDisplayActivityClass());
                intent.putExtra(PrefKeys.rowId, numberId);
                intent.putExtra(PrefKeys.readingId, item.fields);
                intent.putExtra(PrefKeys.scroll, item.pageCount);
                intent.putExtra(PrefKeys.language, item.getSecondPart());
                intent.putExtra(PrefKeys.dbTypePref, item.getFirstPart());
                AppUtils.showLoadingDialog(context);
                analytics.logEvent(PrefKeys.readingListContinue, null);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.text_not_found, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Asks for confirmation; yes deletes the entry through the view model and redraws the reading
     * list, and no does nothing. The message sits in a centered TextView, and its leading newline
     * puts a blank line above the text.
     */
    private void confirmDeleteReading(BookInfo item) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getResources().getString(R.string.prompt_note_deletion));
        alert.setPositiveButton(AppUtils.resources.getString(android.R.string.yes),
                (dialog, which) -> {
                    viewModel.deleteItem(item);
                    readingAdapter.notifyDataSetChanged();
                });
        alert.setNegativeButton(AppUtils.resources.getString(android.R.string.no),
                (dialog, which) -> {
                });
        TextView msgView = new TextView(context);
        msgView.setGravity(Gravity.CENTER);
        String content = "\n" + AppUtils.resources.getString(R.string.prompt_are_u_sure);
        msgView.setText(content);
        alert.setView(msgView);
        alert.create().show();
    }

    // Resolves the text row id for a reading entry; 0 when not found
    private long lookupReadingId(BookInfo item) {
        GitaDatabase db = AppUtils.libraryManager.getDatabase(item.getFirstPart(), item.getSecondPart());
        // For special book types the entry's author field is passed as the row number; for all
        // other types an empty string is passed. The entry's third and fourth parts, its size and
        // its format identify the row.
        String rowNum = "";
        String bookType = db.getBookField(item.getThirdPart(), GitaDatabase.bookTypeColumn);
        if (db.isSpecialBook(bookType)) {
            rowNum = item.author;
        }
        return db.findNumsId(item.getThirdPart(), item.getFourthPart(),
                String.valueOf(item.size), item.format, rowNum);
    }

    /**
     * Position 2 gets the catalog title, position 0 the books title, and every other position the
     * finished title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 2) {
            return context.getString(R.string.title_lib_catalog);
        }
        return context.getString(position == 0 ? R.string.title_lib_books : R.string.title_lib_finished);
    }


    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Each page is keyed by its root view, which is what instantiateItem returns.
     */
    @Override
    public boolean isViewFromObject(View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * Inflates the layout for the position without attaching it and wires up its lists. It then
     * adds the layout to the container itself and returns the root view as the page key, which
     * isViewFromObject and destroyItem rely on.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup collection, int position) {
        int layoutId;

        if(position == 0)
            layoutId = R.layout.fragment_lib_books;
        else if(position == 1)
            layoutId = R.layout.fragment_lib_reading;
        else
            layoutId = R.layout.fragment_lib_catalog;

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup) inflater.inflate(layoutId, collection, false);

        if(position == 0) {
            booksRecycler = layout.findViewById(R.id.books_recycler);

            // Book callbacks: a tap opens the book, a long tap resumes its bookmark, a chapter's
            // menu opens that chapter by verse, a long tap on a chapter resumes its bookmark, and
            // a tap on a chapter deletes its bookmark. Chapter keys go through Integer.valueOf, so
            // a non-numeric key throws NumberFormatException.
            booksAdapter = new cLibBooksAdapter(context, viewModel
                    , new com.syvero.reader.adapter.cLibBooksAdapter.BookActionListener(){
                @Override
                public void onBookClicked(BookEntry item) {
                    openBook(item);
                }

                @Override
                public void onBookLongClicked(BookEntry item) {
                    AppUtils.openBookmark(context, item.id, 0
                            , viewModel.settings.textsType
                            , viewModel.settings.language, analytics, true);
                }

                @Override
                public void onSongMenu(BookEntry book, ChapterItem song) {
                    AppUtils.openChapterByVerse(context, book.id, Integer.valueOf(song.key)
                            , viewModel.settings.textsType
                            , viewModel.settings.language, analytics, true);
                }

                @Override
                public void onSongClicked(BookEntry book, ChapterItem song) {
                    AppUtils.bookmarkStore.deleteBookmark(book.id, Integer.valueOf(song.key)
                            , viewModel.settings.textsType, viewModel.settings.language);
                    booksAdapter.notifyDataSetChanged();
                }

                @Override
                public void onMenuAction(int pos, MenuItem item) {
                    // Menu actions look the book up by adapter position in viewModel.libraryItems.
                    // Any exception, including a position out of range, is shown as a toast and
                    // reported.
                    try {
                        BookEntry book = viewModel.libraryItems.get(pos);
                        if (item.getItemId() == R.id.open_book) {
                            AppUtils.openChapterByVerse(context, book.id, 0
                                    , viewModel.settings.textsType
                                    , viewModel.settings.language, analytics, true);
                        }
                        else if (item.getItemId() == R.id.bookmark_continue) {
                            AppUtils.openBookmark(context, book.id, 0
                                    , viewModel.settings.textsType
                                    , viewModel.settings.language, analytics, true);
                        }
                        else if (item.getItemId() == R.id.bookmark_clear) {
                            // Clearing uses chapter 0, the same key that open and continue use for
                            // the whole book, and it empties the book's tag in the list before the
                            // redraw.
                            AppUtils.bookmarkStore.deleteBookmark(book.id, 0
                                    , viewModel.settings.textsType, viewModel.settings.language);
                            book.tag = "";
                            viewModel.libraryItems.set(pos, book);
                            booksAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        ErrorReporter.reportError(e);
                    }
                }

                @Override
                public void onSongLongClicked(BookEntry book, ChapterItem song) {
                    AppUtils.openBookmark(context, book.id, Integer.valueOf(song.key)
                            , viewModel.settings.textsType
                            , viewModel.settings.language, analytics, true);
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            booksRecycler.setLayoutManager(layoutManager);
            booksRecycler.setAdapter(booksAdapter);

            GravitySnapHelper touchHelper = new  GravitySnapHelper(48);
            touchHelper.attachToRecyclerView(booksRecycler);

            DividerItemDecoration divider = new  DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
            Drawable dr = context.getDrawable(R.drawable.divider_vert_rv);
            divider.setDrawable(dr);
            booksRecycler.addItemDecoration(divider);
        }
        else
            if(position == 1) {
                readingRecycler = layout.findViewById(R.id.reading_recycler);
                ConstraintLayout emptyView = layout.findViewById(R.id.reading_help);
                refreshLayout = layout.findViewById(R.id.swipeRefresh);
                // A pull in any direction calls refreshReading, and the spinner takes the theme's
                // reading border color.
                refreshLayout.setOnRefreshListener(direction -> refreshReading());
                int currentThemeStyle = AppUtils.getThemeStyle(context);
                int borderColor = AppUtils.getThemeColor(context, currentThemeStyle, R.attr.reading_border_color);
                refreshLayout.setColorSchemeColors(borderColor);

                // The adapter is built here because readingRecycler has just been found, and
                // setupReadingAdapter needs it.
                setupReadingAdapter();
            }
            else {
                RecyclerView shopsRecycler = layout.findViewById(R.id.shopsRecycler);
                ConstraintLayout loadingLayout = layout.findViewById(R.id.loading);
                ProgressBar progressBar = layout.findViewById(R.id.progressBar);
                TextView loadingMsg = layout.findViewById(R.id.loadingMsg);

                // Offline, the progress bar is hidden and an offline message is shown without any
                // fetch. Online, the shop list is observed with context cast to LifecycleOwner, so
                // the context must be one, and the observer runs again for each new value.
                if (AppUtils.isNetworkAvailable()) {
                    AppUtils.contentStore.fetchShops().observe((LifecycleOwner) context, (content) -> {
                        // An open result replaces the spinner with its message; otherwise the
                        // loading panel is hidden and a horizontal list of the returned languages
                        // is shown.
                        if(content.open) {
                            progressBar.setVisibility(View.GONE);
                            loadingMsg.setText(content.message);
                        }
                        else {
                            loadingLayout.setVisibility(View.GONE);
                            shopsRecycler.setVisibility(View.VISIBLE);
                            GBShopsAdapter adapter = new GBShopsAdapter(context, content.languages);

                            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                            shopsRecycler.setLayoutManager(layoutManager);
                            shopsRecycler.setAdapter(adapter);

                            DividerItemDecoration divider = new  DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL);
                            Drawable dr = context.getDrawable(R.drawable.divider_horiz_rv);
                            divider.setDrawable(dr);
                            shopsRecycler.addItemDecoration(divider);
                        }
                    });
                }
                else {
                    progressBar.setVisibility(View.GONE);
                    loadingMsg.setText(AppUtils.resources.getString(R.string.shops_unavailable_offline));
                }
            }

        collection.addView(layout);
        return layout;
    }

    /**
     * When canFinishReading rejects the entry, an explanation dialog is shown and no confirmation
     * is offered. Yes removes the entry through removeItem, unlike the delete path's deleteItem,
     * and then redraws the list.
     */
    private void confirmFinishReading(BookInfo item) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        if(!canFinishReading(item)) {
            AppUtils.showMessageDialog(context, context.getResources().getString(R.string.menu_finish_item),
                    context.getResources().getString(R.string.msg_cant_finish_reading));
            return;
        }
        alert.setTitle(context.getResources().getString(R.string.menu_finish_item));
        alert.setPositiveButton(AppUtils.resources.getString(android.R.string.yes),
                (dialog, which) -> {
                    viewModel.removeItem(item);
                    readingAdapter.notifyDataSetChanged();
                });
        alert.setNegativeButton(AppUtils.resources.getString(android.R.string.no),
                (dialog, which) -> {
                });
        TextView msgView = new TextView(context);
        msgView.setGravity(Gravity.CENTER);
        String content = "\n" + AppUtils.resources.getString(R.string.prompt_finish_reading);
        msgView.setText(content);
        alert.setView(msgView);
        alert.create().show();
    }

    /**
     * Returns true when the entry may be marked finished, and entries whose rating is not 1 always
     * can. Otherwise the text row after the resolved one is read. If there is no such row, or it
     * belongs to another book, the result is true. If it is in the same book, the result is false
     * unless year is 4 and that row's song differs from the entry's fourth part. A failed lookup,
     * a missing database or any exception gives false.
     */
    private boolean canFinishReading(BookInfo item) {
        try {
            if (item.rating != 1) return true;
            long numberId = lookupReadingId(item);
            if(numberId == 0) return false;
            // Example: a resolved id of 120 reads row 121; if that row's book id is 7 while the
            // entry's third part is "5", the next row starts another book and true is returned.
            long currentId = numberId + 1;

            GitaDatabase db = AppUtils.libraryManager.getDatabase(item.getFirstPart(), item.getSecondPart());
            if(db == null) return false;

            // Look at the row after the current one to see whether the book goes on
            Cursor cursor = db.getRowById(GitaDatabase.textNumsTable, currentId);
            if(cursor.moveToFirst()) {
                int bookId = cursor.getInt(cursor.getColumnIndex(GitaDatabase.textNumsBookIdColumn));
                if (!item.getThirdPart().equals(String.valueOf(bookId))) return true;
                else {
                    if (item.year != 4) return false;
                    int song = cursor.getInt(cursor.getColumnIndex(GitaDatabase.textNumsSongColumn));
                    if (song == Integer.valueOf(item.getFourthPart())) return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
        return false;
    }

    /**
     * Stops if checkDatabaseUpdate returns false. Books with position 4 open the chapter list
     * screen without a song id or a loading dialog. Lower positions open the display screen at
     * song "1", with a loading dialog shown first. Positions above 4 also go to the display screen
     * but get neither.
     */
    private void openBook(BookEntry item) {
        if(!AppUtils.checkDatabaseUpdate(context, viewModel.settings)) return;
        if(item.position < 4)
            AppUtils.showLoadingDialog(context);
        Intent intent = new Intent(context, item.position == 4 ? OldChapterSongList.class : aDisplayBookActivity.class);
        intent.putExtra(PrefKeys.bookId, Integer.toString(item.id));
        intent.putExtra(PrefKeys.bookTitle, item.subtitle);
        intent.putExtra(PrefKeys.levels, item.position);
        if(item.position < 4)
            intent.putExtra(PrefKeys.songId, "1");
        intent.putExtra(PrefKeys.language, viewModel.settings.language);
        intent.putExtra(PrefKeys.dbTypePref, viewModel.settings.textsType);
        context.startActivity(intent);
    }

    /**
     * Removes the root view that instantiateItem added, since that view is the page's key object.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((ViewGroup)object);
    }
}

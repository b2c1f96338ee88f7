/*
 * Shows one chapter of a book as a scrolling list of verse rows and serves as the hub for reading,
 * navigation and sharing from that chapter. onCreate reads the intent extras and preferences to
 * pick the database, book, song and chapter, builds the title bar and buttons, and then starts
 * ChapterLoadTask. That task queries topic images and verse rows off the UI thread, and its
 * onPostExecute hands the rows over to the activity and calls setupList. setupList binds the
 * adapter, the progress bar and the page controller, and restores the scroll position. Row taps,
 * the popup menu, the context menu and the volume keys all act on shared fields: chapterId holds
 * the book id, plus songId, chapterNo, book, records and scrollMatchVerse. They also use global
 * AppUtils flags such as isLoaded, so pager and adapter exist only after the first load has
 * finished.
 */
package com.syvero.reader;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.reader.adapter.ChapterImagesTopAdapter;
import com.syvero.reader.model.BookEntry;
import com.syvero.reader.model.BookRepository;
import com.syvero.reader.model.ChapterItem;
import com.syvero.reader.model.ImageItem;
import com.syvero.reader.userlists.TextNotesList;
import com.syvero.reader.compare.CompareController;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.StringUtils;
import com.syvero.reader.compare.UiUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Most fields are filled in onCreate from intent extras and preferences. records, adapter and
 * pager are set only after ChapterLoadTask has delivered its rows, so code that runs before then
 * can see null values.
 */
public class cDisplayChapter extends ListActivity {

    public GitaDatabase Database;
    ChapterImagesTopAdapter topAdapter;
    /**
     * Placeholder that onCreate replaces with the repository lookup. Its position value selects
     * the title format, the verse numbering and the query shape throughout the class, with levels
     * 2, 3 and 4 each handled in their own way.
     */
    BookEntry book = new BookEntry("", "");
    /**
     * Chapter-level details, loaded only for level-4 books. For other levels this default instance
     * stays in place, and canShowSanskrit and isSimpleMode do not read it.
     */
    ChapterItem chapterItem = new ChapterItem();
    private String dbName;
    private String language = "eng";
    /**
     * chapterId holds the book id from the BOOK_ID extra, songId the song number as a string ("0"
     * when absent) and chapterNo the chapter number. All three are parsed with Integer.valueOf in
     * many places, so a non-numeric value throws NumberFormatException.
     */
    private String chapterId, chapterNo, ChapterName, songId, parentId, parentNum;
    private AutoResizeTextView titleView, subTitleView2;
    private boolean isSiblingChapter = false;
    /**
     * Verse numbers to draw in the special title colour. The loader compares them with each
     * record's verseNum.
     */
    private String[] highlights = null;
    private String selectedVerseNum = "";
    /**
     * Index into records of the verse to scroll to and highlight, or -1 when there is none. The
     * loader sets it from selectedVerseNum, or it is restored from saved state.
     */
    private int scrollMatchVerse = -1;
    /**
     * Saved scroll position in the form "firstVisibleIndex,topOffsetPx", for example "12,-40",
     * which setupList or the pager applies.
     */
    private String lastScrollPos = null;

    /**
     * Rows shown by the list, installed by ChapterLoadTask.onPostExecute. A topic-image header row
     * and an intro row can come before the verse rows, which shifts the verse indices.
     */
    private List<SearchResult> records;
    private ArrayAdapter<SearchResult> adapter;
    private Context activityContext;
    private boolean showSanskrit = true;
    private float textSize;
    private boolean isSingleChapter = false;
    private String pendingPackage;
    private boolean showBGdifferences = true;
    private boolean showNotes = true;
    private boolean showVerseSeqNumber = true;
    private boolean showFullVerseNumber = true;
    private ListView listView;
    /**
     * Column read for the row text when Sanskrit mode is active.
     */
    private String textColumn = GitaDatabase.COL_ORIGINAL_TEXT;
    // analytics
    private FirebaseAnalytics mFirebaseAnalytics;
    private ImageView imgEdit;
    private String introText;
    private ImageView header_icon;
    private ArrayList<ImageItem> topicList;
    /**
     * Page-mode controller created in setupList. It stays null until the first load completes.
     */
    private PagedListController pager;
    private ImageButton btnPrev;
    private ImageButton btnNext;

    /**
     * Moves to the previous or next chapter by table row. It looks up this chapter's row id in the
     * chapters table, reads the row at id+delta and relaunches this activity with that row's book,
     * song and chapter, so the table's row order defines reading order. Example: with the current
     * row at 57 and delta -1, row 56 is read. Any exception is printed and swallowed.
     */
    public void ShowSiblingChapter(int delta) {
        try {
            Cursor dao = Database.getChapterCursor(Integer.valueOf(chapterId), Integer.valueOf(songId), Integer.valueOf(chapterNo), book.position);
            if (dao != null && dao.moveToFirst()) {
                int _id = dao.getInt(dao.getColumnIndex(GitaDatabase.COL_CHAPTER_ROW_ID));
                dao.close();
                dao = Database.getRowById(GitaDatabase.TABLE_CHAPTERS, _id + delta);
                if (dao != null && dao.moveToFirst()) {
                    int _id1 = dao.getInt(dao.getColumnIndex(GitaDatabase.COL_BOOK_ID));
                    String _id2 = dao.getString(dao.getColumnIndex(GitaDatabase.COL_SONG_ID));
                    int _id3 = dao.getInt(dao.getColumnIndex(GitaDatabase.COL_CHAPTER_NUM));
                    String _id4 = dao.getString(dao.getColumnIndex(GitaDatabase.COL_CHAPTER_TITLE));
                    String _id5 = dao.getString(dao.getColumnIndex(GitaDatabase.COL_CHAPTER_INFO));
                    // Level count of the target book, passed along so the new screen can lay out
                    // titles and queries for that book's structure.
                    int bookPosition = Database.getBookLevels(String.valueOf(_id1));
                    dao.close();
                    // Target rows whose book id is 1024 are skipped, so navigation stops there
                    // without a message.
                    if (_id1 != 1024) {
                        // In simple mode, navigation stays inside the current book and song.
                        // Crossing either boundary shows a toast instead: delta 1 gives the
                        // reached-end message and delta -1 the reached-start message.
                        if ((isSimpleMode()) && ((_id1 != Integer.valueOf(chapterId) || !_id2.equals(songId)))) {
                            int messageCode = (delta > 0) ? R.string.msg_reached_book_end : R.string.msg_reached_book_start;
                            Toast.makeText(activityContext, messageCode, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Another book can be entered only when the current book is downloaded.
                        // Otherwise, a step that crosses a book boundary does nothing and shows
                        // nothing.
                        if ((book.downloaded) || (_id1 == Integer.valueOf(chapterId))) {

                            Intent i = new Intent(this, cDisplayChapter.class);
                            i.putExtra(PrefKeys.BOOK_ID, String.valueOf(_id1));
                            i.putExtra(PrefKeys.SONG_ID, _id2);
                            // Marks the new screen as sibling navigation, so its loader won't jump
                            // straight into a chapter that has a single record (see
                            // onPostExecute).
                            i.putExtra("INT_SIBLING_CHAPTER", true);
                            i.putExtra(PrefKeys.CHAPTER_NUM, String.valueOf(_id3));
                            i.putExtra(PrefKeys.CHAPTER_NAME, _id4);
                            i.putExtra(PrefKeys.CHAPTER_INFO, _id5);
                            i.putExtra(PrefKeys.BOOK_LEVELS, bookPosition);
                            i.putExtra(PrefKeys.LANGUAGE, language);
                            i.putExtra(PrefKeys.DB_NAME, dbName);
                            // CLEAR_TOP keeps repeated next/previous taps from stacking screens.
                            // An instance of this activity already in the task, and anything above
                            // it, is cleared before the new one starts.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            try {
                                // The loading dialog opened here is dismissed by the new
                                // instance's onPostExecute once its rows are loaded.
                                AppUtils.showLoadingDialog(activityContext);
                                startActivity(i);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } catch (Exception e) {
                                Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                }
            }
            dao.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When the volume-key preference is "volume", keys pass through unchanged. Otherwise both
     * volume keys are consumed on both down and up events, so the system volume does not change.
     * Volume down acts on press and volume up on release, calling handleVolumeKey with delta +1
     * and -1 respectively.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        String pref = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_use_volume_key), "pagefont");
        if(pref.equals("volume")) return super.dispatchKeyEvent(event);

        int dir = 1; // positive delta
        String pr_sign = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_volume_key), "no");
        // Any value other than "no" flips dir to -1, which reverses what each volume key does. For
        // example, volume down then moves back instead of forward.
        if(!pr_sign.equals("no")) dir = -1; // negative delta

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN)
                    handleVolumeKey(pref, dir,  1);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP)
                    handleVolumeKey(pref, dir, -1);
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids 110 and 120 match the items added in onCreateContextMenu. After case 120 copies with
        // a link, control reaches the superclass call and its result is returned.
        switch (item.getItemId()) {
            case 110:
                copyVerseText(item, false);
                return true;
            case 120:
                copyVerseText(item, true);
            default:
                break;
        }
        return super.onContextItemSelected(item);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // The theme is applied before setContentView below so the inflated views pick up its
            // attributes.
            AppUtils.applyThemeFromPrefs(this);
            final int theme = AppUtils.getThemeStyle(this);
            typeface = Typeface.createFromAsset(getAssets(), "gt.ttf");
            specialTitleColor = AppUtils.getThemeColor(this, theme, R.attr.textslist_titles_special);
            titleColor = AppUtils.getThemeColor(this, theme, R.attr.textslist_titles);
            // Each flag is true only when the stored string equals its literal default ("Show" or
            // "yes"). Any other stored value turns the feature off.
            showBGdifferences = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_showBGdiffers_key), "Show").equals("Show");
            showFullVerseNumber = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_showFullVerseNumber_key), "yes").equals("yes");
            showNotes = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_notes_in_chapters_key), "yes").equals("yes");
            // Notes in chapter rows are turned off when this license feature check fails, whatever
            // the preference says.
            if(!AppUtils.licenseChecker.checkFeature(6745634,this,false)) showNotes = false;
            Bundle extras = getIntent().getExtras();
            language = extras.getString(PrefKeys.LANGUAGE);
            isSiblingChapter = extras.getBoolean("INT_SIBLING_CHAPTER");
            // A missing language or database name falls back to the library's current text.
            if (language == null) language = AppUtils.libraryManager.getCurrentText().language;
            dbName = extras.getString(PrefKeys.DB_NAME);
            // check for null
            if (dbName == null) dbName = AppUtils.libraryManager.getCurrentText().textsType;
            parentId = extras.getString(PrefKeys.PARENT_ID);
            parentNum = extras.getString(PrefKeys.PARENT_NUM);
            activityContext = this;
            // If the database lookup fails, the directory is rescanned once and the lookup is
            // retried. A second failure throws to the outer catch, which shows an error dialog.
            Database = AppUtils.libraryManager.getDatabase(dbName, language);
        if (Database == null) {
             AppUtils.libraryManager.scanDirectory("", true);
            Database = AppUtils.libraryManager.getDatabase(dbName, language);
        }
         if (Database == null) {
             throw new Exception("Failed to open the database:" + dbName + "," + language);
         }


            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


            if(Database == null) throw new Exception("Failed to open the database:" + dbName + "," + language);


            // Text size is stored per texts type as a string, with "18" as the default. It is
            // parsed with Float.valueOf, so a saved "19.0" gives 19.
            String ts = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_text_list_size) + Database.textsType, "18");
            textSize = 18;
            if (ts != null) textSize = Float.valueOf(ts);
            String bookId = extras.getString(PrefKeys.BOOK_ID);
            songId = extras.getString("SongID");
            // A missing songId or the literal "null" becomes "0", so the later Integer.valueOf
            // calls get a number.
            if (songId == null) songId = "0";
            if (songId.equals("null")) songId = "0";
            // A scroll position passed in the extras takes priority over one restored from saved
            // state.
            lastScrollPos = extras.getString("ChapterScroll");
            if (savedInstanceState != null && lastScrollPos == null) {
                lastScrollPos = savedInstanceState.getString("lastScrollPos");
            }

            if (bookId != null) chapterId = bookId;
            BookRepository bookRepository = new BookRepository(Database);
            // The book record is found by chapterId, which holds the book id. For level 4, chapter
            // details are loaded as well and merged with the book's values through applyEntry.
            book = bookRepository.getBook(Integer.valueOf(chapterId));
            if (book.position == 4) {
                chapterItem = bookRepository.getChapter(chapterId, songId);
                chapterItem.applyEntry(book);
            }
                showVerseSeqNumber = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_showVerseSeqNumber_key), "yes").equals("yes");
            // Simple mode hides verse sequence numbers regardless of the preference.
            if(isSimpleMode()) showVerseSeqNumber = false;

            // When this book or chapter has no Sanskrit text, the global Sanskrit flag is cleared,
            // so this screen and later loads show regular text.
            if (!canShowSanskrit()) AppUtils.isLoaded = false;

            isSingleChapter = extras.getBoolean("SingleChapter", false);
            String ci = extras.getString("ChapterNum");
            AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_font_key), "no").equals("yes");

            setContentView(R.layout.chapterdisplay);
            ViewStub stubTitleBar = findViewById(R.id.titlebar_stub);
            // Level-2 books use a different title bar. The stub has to be inflated before the
            // title views and the prev/next buttons below can be found.
            stubTitleBar.setLayoutResource(book.position==2 ? R.layout.shared_title2_strong1_ch : R.layout.shared_title2_strong2_ch);
            stubTitleBar.inflate();

            btnPrev = (ImageButton) findViewById(R.id.btnPrev);
            btnNext = (ImageButton) findViewById(R.id.btnNext);

            if(btnPrev!=null && btnNext!=null) {
                // setAlpha(int) uses the 0–255 scale, so 64 leaves the buttons at about a quarter
                // opacity.
                btnPrev.setAlpha(64);
                btnNext.setAlpha(64);
                btnPrev.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ShowSiblingChapter(-1);
                    }
                });

                btnNext.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ShowSiblingChapter(1);
                    }
                });
            }

            // A single-chapter screen hides the prev/next buttons here. setupList makes them
            // visible again when page mode is off.
            if(isSingleChapter) {
                btnPrev.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
            }

            // The chapter number comes from the extras. Failing that, it is taken from
            // AppUtils.cachedKeyC, which is then cleared so a later screen cannot reuse a stale
            // value.
            if (ci != null) chapterNo = ci;
            if (chapterNo == null) {
                chapterNo = AppUtils.cachedKeyC;
                AppUtils.cachedKeyC = null;
            }

            // Verse numbers marked for this chapter, keyed by the book key. The loader turns
            // matches into highlighted rows.
            highlights = AppUtils.getVerseParts(activityContext, book.key, songId, chapterNo, book.position);
            selectedVerseNum       = extras.getString(PrefKeys.HIGHLIGHT_VERSE, "") ;
            ChapterName = extras.getString(PrefKeys.CHAPTER_NAME);
            // Line breaks are removed from a supplied chapter name. Without one, the title is
            // looked up in the database using the already normalized songId.
            if (!StringUtils.isNullOrEmpty(ChapterName)) {
                ChapterName = ChapterName.replace(Character.toString('\n'), "");
            } else
                ChapterName = Database.getChapterTitle(Integer.valueOf(chapterId), (songId == null ? 0
                        : Integer.valueOf(songId)), Integer.valueOf(chapterNo), book.position);

            // finish() does not stop this method, so the rest of setup still runs for this
            // instance.
            if (ChapterName == null)
                finish();


            setupTitles();

             try {

                // For favourite books, chapterItem.subtitle is read as a hex colour without '#'.
                // For example, "336699" becomes "#336699", and with theme 2 it is scaled by 0.8
                // before being painted on the root layout and the navigation bar. Failures here
                // are caught locally, so the rest of onCreate continues.
                if(book.favorite) {
                    String color = chapterItem.subtitle;
                    if(!color.isEmpty()) {
                        int bgColor = Color.parseColor("#" + color);

                         float darkeningFactor = AppUtils.isTheme2Enabled() ? 0.8f : 1f;
                         bgColor = UiUtils.scaleColor(bgColor, darkeningFactor);

                        View root_layout = findViewById(R.id.root_layout);
                        if (root_layout != null) root_layout.setBackgroundColor(bgColor);
                        AppUtils.applyNavBarColor(this, bgColor);
                    } else {
                        AppUtils.applyNavigationBarTheme(this);
                    }

                }
              } catch (Exception ex) {
                 ex.printStackTrace();
             }

            imgEdit = (ImageView) findViewById(R.id.edit_tags);

            // On downloaded books the edit icon toggles Sanskrit. On other books it opens a search
            // dialog scoped to this book and chapter, except at level 2, where -1 is passed for
            // song and chapter so the search covers the whole book.
            if(book.downloaded) {
                imgEdit.setImageResource(R.drawable.ic_menu_sanskrit2);
                imgEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSanskrit();
                    }
                });
                // This event is logged when the button is set up, not when it is tapped.
                mFirebaseAnalytics.logEvent(PrefKeys.EVENT_SANSKRIT_BUTTON, null);
            } else {
                imgEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = Database.getBookLevels(chapterId);
                        if(position == 2) {
                            AppUtils.showSearchDialog(activityContext, Integer.valueOf(chapterId), -1, -1, "", position, dbName, language, false, false);
                        } else {
                            AppUtils.showSearchDialog(activityContext, Integer.valueOf(chapterId), Integer.valueOf(songId), Integer.valueOf(chapterNo), "", position, dbName, language, false,false);
                        }

                    }
                });
            }


             header_icon    = (ImageView) findViewById(R.id.header_icon);
             header_icon.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View view) {
                     showMainMenu();
                 }
             });

            // Get the intent, verify the action and get the query
            Intent intent = getIntent();
            // A search intent arriving here is forwarded to the search results screen with this
            // chapter's context. The chapter screen keeps building afterwards.
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String query = intent.getStringExtra(SearchManager.QUERY);
               Intent i = new Intent(this, DisplaySearchResults_Old.class);
                i.putExtra(PrefKeys.BOOK_ID, chapterId);
                i.putExtra(PrefKeys.SEARCH_SONG_ID, songId);
                i.putExtra(PrefKeys.SEARCH_CHAPTER_NUM, chapterNo);
                i.putExtra(PrefKeys.BOOK_LEVELS, book.position);
                i.putExtra(PrefKeys.SEARCH_LANGUAGE, language);
                i.putExtra(PrefKeys.SOURCE_NAME, dbName);
                i.putExtra(PrefKeys.SEARCH_QUERY, query);
                try {
                    startActivity(i);
                } catch(Exception e) {
                    Toast.makeText(this, "Error31: " + e.getMessage(),Toast.LENGTH_LONG).show();
                }

            }
            listView = getListView();
            // A long press on a row opens the copy menu built in onCreateContextMenu.
            registerForContextMenu(listView);
            introText = extras.getString("ChapterIntro");

              // background task that loads topics, loads list items, does the rest
            new ChapterLoadTask().execute();

        } catch (Exception ex) {
            String msg = ex.getMessage();
            // The error dialog includes the line number of the top stack frame along with the
            // exception message.
            AppUtils.showMessageWithAction(this, "Display Chapter Error32", "Error occured on line " + ex.getStackTrace()[0].getLineNumber() + ": " + msg, null);
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The numeric ids 110 and 120 are what onContextItemSelected dispatches on. Changing them
        // here requires changing them there too.
        menu.add(0, 110, 0, AppUtils.resources.getString(R.string.menu_copy_text));
        menu.add(0, 120, 0, AppUtils.resources.getString(R.string.menu_copy_text_wlink));

    }

    /**
     * Releasing the menu key opens the popup menu and returns false. Other menu events and the
     * back key go to the superclass. Every other key-up event is consumed by returning true.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_UP)) {
            showMainMenu();
            return false;
        }

        if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_BACK)) {
            return super.onKeyUp(keyCode, event);
        }


        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.chapter_listitem_onclick_bg, typedValue, true);
        int color = typedValue.data;
        int position1 = position;
        // position indexes records directly because the adapter is built on that same list, so a
        // header or intro row shifts the verse positions by one each.
        SearchResult record = records.get(position1);
        // An intro row at index 0 in books above level 2 opens the full introduction screen
        // instead of a verse.
        if ((position1 == 0) && (record.isIntro) && (book.position > 2)) {
            Intent i = new Intent(this, DisplayIntro.class);
            i.putExtra(PrefKeys.BOOK_ID, chapterId);
            i.putExtra(PrefKeys.SONG_ID, songId);
            i.putExtra(PrefKeys.CHAPTER_NUM, chapterNo);
            i.putExtra(PrefKeys.CHAPTER_NAME, ChapterName);
            i.putExtra(PrefKeys.LANGUAGE, language);
            i.putExtra(PrefKeys.DB_NAME, dbName);
            try {
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } catch (Exception e ) {
                Toast.makeText(this, "Error34: " + e.getMessage(),Toast.LENGTH_LONG).show();
            }
            return;
        }
        Intent i = new Intent( this, AppUtils.getDisplayActivityClass() );

        // A record with a null recordId opens nothing. The value "-1", which non-textbook rows
        // carry, is not forwarded, so the display screen finds the text by row id alone.
        if (record.recordId == null) return;
        if (!record.recordId.equals("-1"))
             i.putExtra(PrefKeys.RECORD_ID, record.recordId);
        i.putExtra(PrefKeys.ROW_ID, record.rowId);
        i.putExtra(PrefKeys.LANGUAGE, language);
        i.putExtra(PrefKeys.DB_NAME, dbName);
        // Parent id and number are forwarded only when the tapped row is the verse this screen was
        // asked to highlight.
        if ((scrollMatchVerse != -1) && (record.verseNum.equals(selectedVerseNum))) {
            i.putExtra(PrefKeys.PARENT_ID, parentId);
            i.putExtra(PrefKeys.PARENT_NUM, parentNum);
        }

        AppUtils.showLoadingDialog(activityContext);
        try {
            startActivity(i);
        } catch(Exception e ) {
            Toast.makeText(this, "Error35: " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This runs after onCreate, so these values replace what onCreate read. onResume then hands
     * them to the pager.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {

        super.onRestoreInstanceState(state);
        lastScrollPos = state.getString("lastScrollPos");
        scrollMatchVerse = state.getInt("mScrollToTextPosition");

    }

    /**
     * Depends on pager and adapter from setupList. Until the load task has finished they are null,
     * and the catch swallows the failure, which also skips applyTheme. Once loaded, each resume
     * reapplies the saved position and reloads the note counters, so notes edited in other screens
     * show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            pager.setSavedPosition(lastScrollPos, scrollMatchVerse);
            pager.updateControls();
            loadNotes();
            adapter.notifyDataSetChanged();

            UiUtils.applyTheme(this);

        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Saves the scroll position as "index,top", for example "12,-40" when row 12 is first and its
     * top sits 40px above the list. mScrollToTextPosition receives the first child's top offset,
     * or the first visible index when there is no child. lastScrollPos is cleared.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        int i = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int pos = (v == null ? 0 : v.getTop());
        savedInstanceState.putString( "lastScrollPos", i + "," + pos);
        lastScrollPos = null;
        scrollMatchVerse =  (v == null ? i : v.getTop());
        savedInstanceState.putInt("mScrollToTextPosition", scrollMatchVerse);
        }

    /**
     * Stores this chapter's context in static AppUtils fields before the search UI opens, so the
     * search screen can scope its query to this chapter.
     */
    @Override
    public boolean onSearchRequested() {
        AppUtils.cachedKeyA = chapterId;
        AppUtils.cachedKeyB = songId;
        AppUtils.cachedKeyC = chapterNo;
        AppUtils.lastTokenUrl = language;
        AppUtils.lastSource = dbName;
        return super.onSearchRequested();
    }

    /**
     * Formats the title by level. Level 1 gives "7.Title", level 2 the title alone, and level 3
     * "BG", the txt_chapter string, "2: Title". Level 4 gives the book code, the canto name, "."
     * and the chapter, as in "CC Adi.7: Title". Any failure, such as a null title, returns "".
     */
    private String buildChapterTitle() {
        try {
            String title = Database.getChapterTitle(Integer.valueOf(chapterId), (songId == null ? 0
                    : Integer.valueOf(songId)), Integer.valueOf(chapterNo), book.position).replace(Character.toString('\n'), "");
            if(book.position<3) {
                if(book.position != 2) title = chapterNo + "." + title;
            } else {
                String bookName = (Database.getBookCodeById(Integer.valueOf(chapterId)));
                if(book.position == 4) {
                    title = bookName + " " + getCantoName(bookName, songId) + "." + chapterNo +": " + title;
                } else {
                    title = bookName + " " + getString(R.string.txt_chapter) + ' ' + chapterNo+ ": " + title;
                }
            }
            return title.trim();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }

    }

    /**
     * Returns the same "index,topOffset" format that onSaveInstanceState writes. It is passed to
     * the compare controller.
     */
    private String getScrollPosition() {
        int i = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int pos = (v == null ? 0 : v.getTop());
        return String.valueOf(i) + "," + String.valueOf(pos);
    }

    /**
     * Builds the share link with the book id, chapter, texts type and language as query
     * parameters, plus the chapter key as sid for level-4 books. The book code is URL-encoded, so
     * codes with spaces or symbols stay intact.
     */
    private String buildShareUrl() {
        String isSanskrit = "";

        if(book.position==4)
            isSanskrit = "&sid=" + chapterItem.key;

        return "https://share.bookreader.example/chapter?bid=" + book.id + isSanskrit + "&ch=" + chapterNo + "&db="+Database.textsType + "&lang=" + Database.language + "&book=" + StringUtils.urlEncode(book.bookCode);
    }

    /**
     * Label stored with bookmarks. Level 3 gives "7. Name", level 2 just the name, and the other
     * levels "1.7. Name" (songId, then chapter number).
     */
    private String buildVerseReference() {
        String subject ="";
        switch (book.position) {
            case 3:
                subject =  chapterNo + ". " + ChapterName;
                break;
            case 2:
                subject =  ChapterName;
                break;
            default:
                subject =  songId + '.' + chapterNo + ". " + ChapterName;
                break;
        }
         return subject;
    }

    /**
     * Books below level 4 answer from the book's locked flag. Level-4 books answer from the loaded
     * chapter's selected flag.
     */
    private boolean canShowSanskrit() {
        if(book.position < 4)
            return book.locked;
        if(chapterItem!=null)
            return chapterItem.selected;
        return false;
    }

    /**
     * Simple mode comes from book.visible for levels below 4 and from chapterItem.visible for
     * level 4.
     */
    private boolean isSimpleMode() {
        if(book.position < 4)
            return book.visible;
        if(chapterItem!=null)
            return chapterItem.visible;
        return false;
    }

    /**
     * Binds the loaded records to the list, and does nothing if the loader has not delivered any.
     */
    private void setupList() {
        try {
            if (records == null) return;
            readingProgress = (ProgressBar) findViewById(R.id.reading_progressBar);
            if((readingProgress!=null) && (songId!=null)) {
                // The progress bar is scaled to all texts in the song. Example: total 40, read 10
                // and cached 25 give progress 10 and secondary 35, shown. It is hidden once the
                // cached count equals the total.
                int totalCount = Database.getTextSizeTotal(Integer.valueOf(chapterId), Integer.valueOf(songId), book.position > 3 );
                if(totalCount != 0) {
                    readingProgress.setMax(totalCount);
                    Cursor cursor = Database.getChapterCursor(Integer.valueOf(chapterId), Integer.valueOf(songId), Integer.valueOf(chapterNo), book.position);
                    if(cursor.moveToFirst()) {
                        int total_read = cursor.getInt(cursor.getColumnIndex(GitaDatabase.COL_READ_TEXTS)) + cursor.getInt(cursor.getColumnIndex(GitaDatabase.COL_READ_PURPORTS));

                        int cached_count = cursor.getInt(cursor.getColumnIndex(GitaDatabase.COL_CACHED_TEXTS)) + cursor.getInt(cursor.getColumnIndex(GitaDatabase.COL_CACHED_PURPORTS));
                        readingProgress.setProgress(total_read);
                        readingProgress.setSecondaryProgress(total_read + cached_count);
                        readingProgress.setVisibility(cached_count == totalCount ?  View.GONE : View.VISIBLE );
                    }
                    cursor.close();
                }
            }

            int layoutResId = isSimpleMode() ? R.layout.textslist_row_simple : R.layout.textslist_row;

        adapter = new ArrayAdapter<SearchResult>(this, layoutResId, records) {

                @Override
                public int getViewTypeCount() { return 2; }

                @Override
                public int getItemViewType(int position) {
                    SearchResult record = records.get(position);
                    return (!record.isHeader) ? 1 : 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // A ViewHolder keeps references to children views to avoid unnecessary calls
                    // to findViewById() on each row.
                    final SearchResult record = records.get(position);
                    // New views are inflated and bound by type. A recycled header view is reused
                    // as is, because setupImagesHeader runs only when a header view is first
                    // created.
                    int type = getItemViewType(position);
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate( (type == 0) ? R.layout.chapter_images_header : isSimpleMode() ? R.layout.textslist_row_simple : R.layout.textslist_row, parent, false);
                        if(type==0) {
                            ImagesHeaderHolder headerHolder = new ImagesHeaderHolder();
                            headerHolder.bindViews(convertView);
                            convertView.setTag(headerHolder);
                            setupImagesHeader(headerHolder);
                        } else {
                            ChapterRowHolder pageHolder = new ChapterRowHolder();
                            pageHolder.bindViews(convertView);
                            convertView.setTag(pageHolder);
                            bindRow(pageHolder, position);
                        }

                    }
                    else {

                        // Get the ViewHolder back to get fast access to the row views

                        if(type!=0) {
                            ChapterRowHolder holder = (ChapterRowHolder) convertView.getTag();
                            bindRow(holder, position);
                        }
                    }
                return convertView;
            }
        };

        listView.setAdapter(adapter);
        // The pager is created only after the adapter is attached, because it works on the
        // populated list.
        pager = new PagedListController(this, this, lastScrollPos, scrollMatchVerse);

        if(pager.isPageModeEnabled()) {
            pager.bindViews();
            pager.updateControls();
        } else {

            // In scroll mode the prev/next buttons are shown, including when onCreate hid them for
            // a single chapter.
            btnPrev.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);

            // A saved "12,-40" becomes setSelectionFromTop(12, -40). Without a saved position, the
            // list jumps to the highlighted verse's index when one was matched.
            if (lastScrollPos != null) {
                String[] parts = lastScrollPos.split(",");
                listView.setSelectionFromTop(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]));
            } else if ((!selectedVerseNum.equals("")) && (scrollMatchVerse != -1)) {
                listView.setSelectionFromTop(scrollMatchVerse, 0);
            }

        }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        }

    /**
     * Asks once a day at most for a user account, and only when no account is stored ("-") and a
     * network is available.
     */
    private void promptForUserId() {
        String account = AppUtils.loadStoredAccount();
        if(!account.equals("-")) return;
        if(!AppUtils.isNetworkAvailable()) return;
        try {
            SharedPreferences sp  = getPreferences(Context.MODE_PRIVATE);
            long firstTimeUsage = sp.getLong(PrefKeys.LAST_UID_PROMPT, 0 );
            // 1*24*60*60*1000 is 86,400,000 ms, one day. On first use the stored value is 0, so
            // the prompt shows at once. The time is saved before the dialog appears, so choosing
            // "remind later" or dismissing it still waits a full day.
            if(firstTimeUsage + 1 * 24 * 60 * 60 * 1000 < System.currentTimeMillis() ) {
                // prompt for UID
                long tnow = System.currentTimeMillis();
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong(PrefKeys.LAST_UID_PROMPT, tnow);
                editor.commit();
                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(activityContext);
                dialog.setTitle(activityContext.getResources().getString(R.string.title_change_user_id));
                dialog.setMessage(AppUtils.resources.getString(R.string.msg_empty_user_id));
                dialog.setPositiveButton(AppUtils.resources.getString(R.string.btn_enterUID), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        LicenseChecker checker = AppUtils.licenseChecker;
                        if(checker!=null){checker.requestAccountsPermission(activityContext);}
                    }
                });
                dialog.setNegativeButton(AppUtils.resources.getString(R.string.btn_remind_later), new DialogInterface.OnClickListener() {
                    // Do nothing
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                });
                dialog.show();
            }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                  }
    }

    /**
     * Sets the two title lines by level. Level 2 shows the built chapter title over the book
     * subtitle. Level 3 shows "BookTitle. Chapter 7" over the chapter name. The remaining levels
     * show the book and song titles, with a subtitle built from ChapterName.
     */
    private void setupTitles() {
        try {
            titleView = (AutoResizeTextView) findViewById(R.id.title);
            subTitleView2 = (AutoResizeTextView) findViewById(R.id.titlebar2);
            if (book.position == 2) {
                ChapterName = buildChapterTitle();
                titleView.setText(ChapterName);
                subTitleView2.setText(book.subtitle);
            } else if (book.position == 3) {
                titleView.setText(book.title + ". " + getString(R.string.txt_chapter) + " " + chapterNo);
                subTitleView2.setText(ChapterName);
            } else {
                String bookTitle = Database.getBookTitle(Integer.valueOf(chapterId));
                String songTitle = Database.getSongTitle(Integer.valueOf(chapterId), Integer.valueOf(songId));
                titleView.setText(!isSimpleMode() ? bookTitle + " " + songTitle : songTitle);
                if (ChapterName != null) {
                    // A name that already contains "." is shown unchanged. Otherwise the normal
                    // mode gives "BookTitle 1.7: Name". Simple mode gives the book-chapters string
                    // for a single chapter, or the part string plus "7: Name".
                    subTitleView2.setText(ChapterName.contains(".") ? ChapterName
                            : (isSimpleMode() ? "" : bookTitle + " ")
                            + (isSimpleMode()
                            ? (isSingleChapter ? getString(R.string.txt_book_chapters)
                            : getString(R.string.txt_part) + " " + chapterNo + ": " + ChapterName)
                            : songId + "." + chapterNo + ": " + ChapterName));
                }
            }
            // The bold font goes on the subtitle and the regular font on the title. Both are
            // loaded from assets on each call.
            Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "slide-text-bold.ttf");
            subTitleView2.setTypeface(boldTypeface);
            Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "slide-text.ttf");
            titleView.setTypeface(regularTypeface);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For the "CC" code, songs "1" and "2" map to their named cantos and any other song, such as
     * "3" or "5", maps to "Antya". Every other book returns the songId unchanged.
     */
    private String getCantoName(String bookCode, String songId) {

        if (bookCode.equals("CC")) {
            if (songId.equals("1"))
                return "Adi";
            else if (songId.equals("2"))
                return "Madhya";
            else
                return "Antya";
        }
        return String.valueOf(songId);
    }


    /**
     * Caches one verse row's child views so bindRow avoids repeated lookups. The seq, page and
     * service views may be missing from a layout, which is why bindRow null-checks them.
     */
    static class ChapterRowHolder {
        private ConstraintLayout rootLayout;
        private TextView numberView;
        private TextView seqNumberView;
        private TextView titleView;
        private TextView serviceView;
        private TextView pageOffsetView;
        private View notesBar;

        public void bindViews(View convertView) {
            rootLayout = (ConstraintLayout) convertView.findViewById(R.id.root_layout);
            notesBar = convertView.findViewById(R.id.user_notes_bar);
            numberView = (TextView) convertView.findViewById(R.id.number_entry);
            ImageView img = (ImageView) convertView.findViewById(R.id.images);
            serviceView = (TextView) convertView.findViewById(R.id.service_entry);
            titleView = (TextView) convertView.findViewById(R.id.title_entry);
            seqNumberView = (TextView) convertView.findViewById(R.id.seq_number_entry);
            pageOffsetView = (TextView) convertView.findViewById(R.id.text_page_offset);
        }
    }

    /**
     * Builds the grey label under a row from the current cursor row. Letter books report topic
     * counts in English, and Gita books report the change flag. Any other book, or any failure,
     * yields "".
     */
    public static String buildTopicsLabel(Cursor cursor, BookEntry book, GitaDatabase Database, boolean showBGdifferences) {
        String result = "";
        try {

            if (book.bookCode.equals("LTRS") & Database.language.equals("eng")) {
                String qq1 = cursor.getString(cursor.getColumnIndex(GitaDatabase.COL_ALT_TEXT));
                // Example: "12" gives "12 topics". An empty string or "0" leaves the label empty.
                if (!(qq1.equals("") | qq1.equals("0")))
                    result = qq1 + " topics";
            }
            else if (book.bookCode.equals("LTR") & Database.language.equals("eng")) {
                        int count = cursor.getInt(cursor.getColumnIndex(GitaDatabase.COL_TOPIC_COUNT));
                        // Example: a count of 3 gives "3 topics", 1 gives "1 topic" and 0 gives "0
                        // topic", because the plural needs a count above 1.
                        result = String.valueOf(count) + " topic" + ((count>1) ? "s" : "");
            }
             else if ((book.bookCode.equals("BG")|book.bookCode.equals("BG72"))) {

                // The raw change flag is used as the label only when differences are enabled and
                // the database records changes. A missing column leaves the label empty.
                if(showBGdifferences && Database.hasBgChanges()) {
                    try {
                        String labelBG = cursor.getString(cursor.getColumnIndex(GitaDatabase.COL_BG_CHANGES));
                        result = labelBG;
                    } catch (Exception ex) {

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    return result;
}

    /**
     * Opens the verse linked to a topic image. The row id is looked up by the image's remote URL,
     * and 0 means no match, so nothing opens.
     */
    private void openTopic(ImageItem item) {
            Intent intent1 = new Intent( this, AppUtils.getDisplayActivityClass() );
            long _id = Database.findNumsId(chapterId, songId, chapterNo, "", item.remoteUrl);
            if(_id==0) return;
            intent1.putExtra(PrefKeys.ROW_ID, _id);
            intent1.putExtra(PrefKeys.TOPIC, item.caption);
            intent1.putExtra(PrefKeys.LANGUAGE, language);
            intent1.putExtra(PrefKeys.DB_NAME, dbName);
            AppUtils.showLoadingDialog(activityContext);
            try {
                startActivity(intent1);
            } catch(Exception e ) {
                Toast.makeText(this, "Error35: " + e.getMessage(),Toast.LENGTH_LONG).show();
            }

    }

    /**
     * All header rows share one adapter over topicList, created on first use. Each recycler
     * scrolls horizontally, with a 20px gap to the right of every item and no top, left or bottom
     * offset.
     */
    private void setupImagesHeader(ImagesHeaderHolder holder) {
        if(topAdapter == null)
            topAdapter = new ChapterImagesTopAdapter(activityContext, topicList);

        topAdapter.setOnItemClickListener(item -> openTopic(item));
        holder.imagesRecycler.setAdapter(topAdapter);
        LinearLayoutManager lm = new LinearLayoutManager(activityContext);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.imagesRecycler.setLayoutManager(lm);
        holder.imagesRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 0;
                }

                outRect.left = 0;
                outRect.right = 20;
                outRect.bottom = 0;
            }
        });
    }

    /**
     * Sends the chapter's verse texts to the text-to-speech app through ACTION_SEND. It stops
     * early when the license check fails, and offers an install prompt when that app is missing.
     */
    private void shareVerses(boolean isTalk) {
        try {
            final PackageManager pm = getPackageManager();
            if(!AppUtils.licenseChecker.checkFeature(6745630,this,true)) return;
            boolean installed;
            try {
                // getPackageInfo throws when the package is not installed, which is how installed
                // becomes false.
                PackageInfo app = pm.getPackageInfo(AppUtils.talkPackage, 0);
                installed = true;
            } catch (Exception e1) {
                installed = false;
            }

            mFirebaseAnalytics.logEvent(PrefKeys.EVENT_READ_ALOUD, null);
            if (!installed) {
                promptInstallApp(AppUtils.talkPackage);
                return;
            }

            // Section headers are looked up by resource name with the language appended, for
            // example "str_verse_eng".
            String verseHeader = AppUtils.getStringResourceByName(activityContext, "str_verse_" + Database.language);
            String purportHeader = AppUtils.getStringResourceByName(activityContext, "str_purport_" + Database.language);
            Intent intent = new Intent();
            String lang = Database.language;
            String shareText = "";
             // Intro rows are skipped and each other record's text is fetched by row id. Purports
             // are added only when isTalk is true and the row has one. The menu passes false, so
             // only verse texts are sent from there.
             for (int i = 0; i < records.size(); i++) {

                SearchResult item = records.get(i);
                if(item.isIntro) continue;
                Cursor c = Database.getTextsById(item.rowId);
                if (c.moveToFirst()) {
                    String text = c.getString(c.getColumnIndex(GitaDatabase.COL_TEXT));
                    String purports = "";
                    if (item.hasPurport!=0 && isTalk) purports = "\n\n\n\n" + purportHeader + "\n\n\n\n" + Html.fromHtml(c.getString(c.getColumnIndex(GitaDatabase.COL_PURPORT)));
                    shareText = shareText + "\n\n" + verseHeader + " " + item.verseNum + "\n\n" + Html.fromHtml(text) + purports;
                }
                 c.close();

            }
              // The chapter name heads the text, and diacritics are processed for the database
              // language before sending.
              String simplifiedText = AppUtils.applyDiacritics(ChapterName + "\n\n\n\n" + shareText, Database.language);
            List<Intent> targets = new ArrayList<>();
            // Set the action of the intent
            intent.setAction(Intent.ACTION_SEND);
            // Set the MIME type
            intent.setType("text/plain");
            // Display a list of apps that can handle the intent

            List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(intent, 0);
            if (!resInfos.isEmpty()) {
                System.out.println("Have package");

                // Only activities from the talk package are kept. The first becomes the chooser's
                // main intent and the rest are added as initial intents. If none match, nothing is
                // launched.
                for (ResolveInfo resolveInfo : resInfos) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    Log.i("Package Name", packageName);
                    if (packageName.contains(AppUtils.talkPackage)) {
                        Intent targetedShareIntent = new Intent();
                        ComponentName cn = new ComponentName(packageName, resolveInfo.activityInfo.name);
                        targetedShareIntent.setComponent(cn);
                        targetedShareIntent.setAction(Intent.ACTION_SEND);
                        targetedShareIntent.setType("text/plain");
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, simplifiedText);
                        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, ChapterName);
                        targetedShareIntent.setPackage(packageName);
                        targets.add(targetedShareIntent);

                    }
                }
                if (!targets.isEmpty()) {
                    System.out.println("Have Intent");
                    Intent chooserIntent = Intent.createChooser(targets.remove(0), "Choose app to read");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[]{}

                    ));
                    startActivity(chooserIntent);
                    return;
                }
                System.out.println("Do not Have Intent");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a single verse display by row id. A row id of 0 is ignored, and CLEAR_TOP removes
     * screens above an existing display in the task.
     */
    private void openChapter(long chapterId) {
        try {

            Intent i = new Intent(this, AppUtils.getDisplayActivityClass());
             if(chapterId == 0) return;
            i.putExtra(PrefKeys.ROW_ID, chapterId);
            i.putExtra(PrefKeys.LANGUAGE, language);
            i.putExtra(PrefKeys.DB_NAME, dbName);

            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppUtils.showLoadingDialog(activityContext);
            startActivity(i);

        }catch (Exception ex) {
            Toast.makeText(this, "Error35: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills one verse row. Every field is reset or set on each call, because the holder may have
     * shown a different record before.
     */
    private void bindRow(final ChapterRowHolder holder, final int position) {


        final SearchResult record = records.get(position);

        String star_char = " *";
        // The star marks rows without a purport, except the first row and intros. Example: verse
        // "12" with hasPurport 0 at position 3 gets " *".
        String star = ((record.hasPurport == 0) & (position != 0) & (!record.isIntro)) ? star_char : "";
        String ChapterNum1 = "";

        // Example for level 4 with book.visible false, songId "1" and chapterNo "7": prefix "1.7."
        // then "12 *" gives "1.7.12 *". Level 3 uses only "7.", and the prefix is cleared when
        // Sanskrit is unavailable.
        if (showFullVerseNumber) {
            if (book.position == 4) {
                if (!book.visible) ChapterNum1 = songId + '.';
                ChapterNum1 = ChapterNum1 + String.valueOf(chapterNo) + '.';
            } else {
                if (book.position == 3) ChapterNum1 = String.valueOf(chapterNo) + ".";
            }
        }
        if (!canShowSanskrit()) ChapterNum1 = "";

        // Simple mode replaces the verse number with the record's page index.
        ChapterNum1 = isSimpleMode() ? String.valueOf(record.page)  :  ChapterNum1 + record.verseNum + star;

        holder.numberView.setText(ChapterNum1);
        String rigthName = (record.verseNum == null) ? "" : record.verseNum;
        // The number is hidden for verse numbers starting with "0" in normal mode, for page -1 in
        // simple mode and for every intro row.
        int hasVerseNum = ((rigthName.startsWith("0")) && (!isSimpleMode())) | ((record.page==-1) & (isSimpleMode())) ? View.GONE : View.VISIBLE;
        holder.numberView.setVisibility(record.isIntro ? View.GONE : hasVerseNum);

        // set counters
        if(notesByKey!=null && record.verseNum!=null) {
            // Note counters are keyed by recordId for textbooks and by verseNum otherwise,
            // matching the keys loadNotes stored. A row without counters hides the notes bar.
            ReadingCounters counters = notesByKey.get( book.isTextbook() ? record.recordId :record.verseNum);
            if (counters == null) {
                holder.notesBar.setVisibility(View.GONE);
            } else {
                holder.notesBar.setVisibility(View.VISIBLE);
                counters.updateCounters(holder.notesBar);
                holder.notesBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListView listView = getListView();
                        // The position is looked up from the row view at click time, so the
                        // listener opens notes for whatever record the recycled row currently
                        // shows.
                        int position = listView.getPositionForView((View) v.getParent());
                        SearchResult result = records.get(position);
                        if (result != null) {
                            Intent i = new Intent( activityContext, TextNotesList.class );
                            i.putExtra(PrefKeys.TEXT_ID , result.rowId);
                            i.putExtra(PrefKeys.LANGUAGE, language);
                            i.putExtra(PrefKeys.SOURCE_NAME, dbName);

                            // For levels above 2 the notes title is prefixed with a formatted
                            // chapter and verse reference. Level 2 uses the chapter name alone.
                            String chapteName = book.position > 2 ? AppUtils.formatChapterTitle(book.coverUrl, songId, chapterNo, result.verseNum, book.position) + " " : "";
                            i.putExtra(PrefKeys.NOTES_TITLE, chapteName + ChapterName);

                            try {
                                startActivity(i);
                            } catch(Exception e) {
                                Toast.makeText(getApplicationContext(), "Err24: " + e.getMessage(),Toast.LENGTH_LONG).show();

                            }
                        }
                    }
                });

            }
        }
        // Both labels are cleared first, so a recycled row does not keep the previous record's
        // sequence or page text.
        if (holder.seqNumberView != null) holder.seqNumberView.setText("");
        if (holder.pageOffsetView != null) holder.pageOffsetView.setText("");
        if(!record.isIntro) {
            if ((showVerseSeqNumber) && (record.verseSeq != 0) && (book.position > 2)) {
                holder.seqNumberView.setVisibility(View.VISIBLE);
                holder.seqNumberView.setText(AppUtils.resources.getString(R.string.txt_verse) + ' ' + String.valueOf(record.verseSeq));
            }

            if ((record.pageOffset != 0) && (showVerseSeqNumber)) {
                TextView pageNumView = (book.position > 2) ? holder.pageOffsetView : holder.seqNumberView;
                // The page shown is offset/1800, rounded, plus one. Example: an offset of 3700
                // shows page 3. Levels above 2 use the separate page view; lower levels reuse the
                // sequence view.
                pageNumView.setText(AppUtils.resources.getString(R.string.txt_page)  + " " + String.valueOf(Math.round(record.pageOffset/1800)+1));
            }

        }
        // In Sanskrit mode the stored text is shown after cleaning. Otherwise HTML is stripped,
        // and Russian text also gets diacritics applied.
        if (AppUtils.isLoaded | (book.downloaded & showSanskrit)) {
            holder.titleView.setText(StringUtils.cleanText(String.valueOf(record.text)));
        } else {
            if (language.equals("rus")) {
                String ttt = AppUtils.applyDiacritics(Html.fromHtml(String.valueOf(record.text)).toString(), language);
                holder.titleView.setText(String.valueOf(StringUtils.cleanText(ttt)));
            } else {

                holder.titleView.setText(StringUtils.cleanText(Html.fromHtml(String.valueOf(record.text))));
            }

        }
        // Verses listed in highlights use the special title colour.
        holder.titleView.setTextColor(record.highlighted ? specialTitleColor : titleColor);
        if (!StringUtils.isNullOrEmpty(record.topicsLabel)) {

            if(holder.serviceView != null) {
                holder.serviceView.setText(record.topicsLabel);
                // The change colour is applied only when differences are enabled and Sanskrit is
                // available. Otherwise the view keeps its current colour.
                if (showBGdifferences && canShowSanskrit())
                    holder.serviceView.setTextColor(AppUtils.resources.getColor(R.color.color_chapter_BGchanges));
            }

        } else if (holder.serviceView != null) {
            holder.serviceView.setText("");
        }

        // The intro at position 0 is drawn at 0.8× the text size, for example 18 becomes 14.4.
        if ((position == 0) && (record.isIntro))
            holder.titleView.setTextSize((float) ((double) textSize * 0.8));
        else holder.titleView.setTextSize(textSize);
        // Rows with an empty verse number (intros) are centred and use the intro style. Others are
        // left-aligned with the normal style.
        if (record.verseNum.equals("")) {
            holder.titleView.setTextAppearance(getBaseContext(), R.style.ChapterIntroText);
            holder.titleView.setGravity(Gravity.CENTER);
        } else {
            holder.titleView.setGravity(Gravity.LEFT);
            holder.titleView.setTextAppearance(getBaseContext(), R.style.NormalText);
        }
        Drawable drawable =  AppUtils.getThemeDrawable(activityContext,R.attr.row_selector_texts_ch);
        // The verse this screen was opened for gets the alternate background, but only once the
        // loader has matched it to an index.
        if ((scrollMatchVerse != -1) && (record.verseNum.equals(selectedVerseNum)) && (!StringUtils.isNullOrEmpty(selectedVerseNum)))
            drawable = AppUtils.getThemeDrawable(activityContext,R.attr.displaychapter_alt_bak); // for highlighting particular position
        holder.rootLayout.setBackground(drawable);

        // Sanskrit mode overrides the size and alignment set above. Rows are 1.5× (18 becomes 27),
        // an intro at position 0 stays 1×, text is centred with 1.1 line spacing, and Russian uses
        // the bold bundled typeface.
        if (AppUtils.isLoaded | (book.downloaded & showSanskrit)) {
            if (language.equals("rus")) {
                holder.titleView.setTypeface(typeface, Typeface.BOLD);
            }
            holder.titleView.setTextSize((float) ((double) textSize * ((position == 0) && (record.isIntro) ? 1f : 1.5)));
            holder.titleView.setGravity(Gravity.CENTER);
            // Force line height
            holder.titleView.setLineSpacing(0f, 1.1f);
        }

        // The verse number is 0.7× in simple mode and 0.9× otherwise. Example with 18: 12.6 or
        // 16.2.
        if(holder.numberView!=null) holder.numberView.setTextSize((float)((double)textSize * (isSimpleMode() ? 0.7 : 0.9)));

    }


    /**
     * Builds the row list off the UI thread. A new instance runs for each load, filling its own
     * records list, which onPostExecute installs in the activity.
     */
    private class ChapterLoadTask extends AsyncTask<Void, Void, Integer> {

        private List<SearchResult> records;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Replaces topicList with the chapter's topic images. A failure is reported and leaves the
         * list empty or partly filled.
         */
        private void loadTopics() {
            try {
                topicList = new ArrayList<>();
                String folder = AppUtils.getCachePath();
                Cursor dao = Database.getImagesCursor(chapterId, songId,  chapterNo, book.position,  1);
                ImageItem.loadAll(topicList, dao, folder, activityContext, Database, true);

            } catch (Exception ex) {
                ErrorReporter.reportError(ex);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                loadTopics();

                // Letter books list letters instead of verses, numbered "1", "2", … in cursor
                // order, with every row marked as having a purport.
                if (book.bookCode.equals("LTR")) {
                    Cursor cursor = Database.getTopicLetters(songId, chapterNo);
                    if (cursor.moveToFirst()) {
                        int index = 1;

                        records = new ArrayList<>();
                        do {
                            SearchResult record_2 = new SearchResult();

                            record_2.rowId = cursor.getInt(cursor.getColumnIndex(GitaDatabase.COL_LETTER_ID));
                            record_2.recordId = cursor.getString(cursor.getColumnIndex(GitaDatabase.COL_LETTER_RECORD_ID));
                            record_2.chapter = cursor.getInt(cursor.getColumnIndex(GitaDatabase.COL_LETTER_CHAPTER));
                            record_2.topicsLabel = buildTopicsLabel(cursor, book, Database, showBGdifferences);
                            record_2.verseNum = String.valueOf(index);
                            record_2.text = (Html.fromHtml(cursor.getString(cursor.getColumnIndex(GitaDatabase.COL_LETTER_TEXT)).replace("<br>&mdash;", "")));
                            record_2.hasPurport = 1;
                            records.add(record_2);
                            index = index + 1;
                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                } else {

                    Cursor cursor;
                    // Sanskrit mode reads full texts. Otherwise the verse number range is read,
                    // and note counters are loaded when notes are shown.
                    if (AppUtils.isLoaded | (book.downloaded & showSanskrit)) {
                        cursor = Database.getTexts(chapterId, songId, chapterNo, book.position);
                    } else {
                        cursor = Database.getNumsRange(chapterId, songId, chapterNo, book.position);
                        if(showNotes) loadNotes();
                    }

                    if(records!=null) records.clear();
                    // An empty cursor leaves records null, and onPostExecute then installs an
                    // empty list.
                    if (cursor.moveToFirst()) {
                        records = new ArrayList<>();

                        // adding header item
                        if(topicList.size() > 0 ) {
                            SearchResult record = new SearchResult();
                            record.isHeader = true;
                            records.add(record);
                        }

                        if ((book.position != 2) && (introText != null)) {
                            if (introText.length() != 0) {
                                SearchResult introRecord = new SearchResult();
                                // Long intros are cut to 500 characters plus "...". For example, a
                                // 620-character intro shows its first 500 characters and "...".
                                if (introText.length() > 500)
                                    introText = introText.substring(0, 500) + "...";
                                introRecord.text = (StringUtils.cleanText(Html.fromHtml(introText)));
                                introRecord.verseNum = "";
                                introRecord.isIntro = true;
                                records.add(introRecord);
                            }
                        }

                        boolean isSimple = isSimpleMode();
                        do {
                            SearchResult record = new SearchResult();

                            record.rowId = cursor.getInt(cursor.getColumnIndex(GitaDatabase.COL_ROW_ID));
                            record.recordId = "-1";
                            if(book.isTextbook()) {
                                // Textbook titles are stored as "text@topics@verseNum". If parts
                                // are missing, the catch leaves whatever was assigned before the
                                // failure.
                                String[] parts = cursor.getString(cursor.getColumnIndex(GitaDatabase.COL_TITLE)).split("@");
                                record.text = parts[0];
                                record.hasPurport = 1 ;
                                record.recordId = cursor.getString(cursor.getColumnIndex(GitaDatabase.COL_VERSE_NUM));
                                try {
                                    if(Database.language.equals("eng")) {
                                        String topics = cursor.getString(cursor.getColumnIndex(GitaDatabase.COL_ALT_TEXT));
                                        if(!topics.equals("0") & !topics.equals("")) record.topicsLabel += ", " + topics + " topics";
                                    }
                                    record.topicsLabel = parts[1].trim();
                                    record.verseNum = parts[2].trim();
                                } catch(Exception ex) {

                                }

                            } else {

                                boolean isNullBG = false;
                                String titleField = GitaDatabase.COL_TITLE;

                                // For Gita books with differences enabled, the flags "T" and "TP"
                                // switch the row to the alternate text column. The <chg> markers
                                // in it are then turned into bold italic.
                                if ((book.bookCode.equals("BG") | book.bookCode.equals("BG72")) & (showBGdifferences) & (Database.hasBgChanges())) {
                                    String chgFlag = "";
                                    try {
                                        chgFlag = cursor.getString(cursor.getColumnIndex(GitaDatabase.COL_BG_CHANGES));
                                    } catch (Exception egx) {
                                    }
                                    boolean isChangedOnly = chgFlag.equals("T");
                                    isNullBG = (chgFlag.equals("TP") | isChangedOnly);
                                    if (isNullBG)
                                        titleField = GitaDatabase.COL_ALT_TEXT;
                                }

                                record.text = AppUtils.isLoaded | (book.downloaded & showSanskrit)
                                        ? Html.fromHtml(cursor.getString(cursor.getColumnIndex(textColumn)))
                                        : cursor.getString(cursor.getColumnIndex(titleField));

                                // With the global Sanskrit flag on, texts shorter than 4
                                // characters are blanked.
                                if (AppUtils.isLoaded & (record.text.length() < 4)) record.text = "";
                                if (isNullBG)
                                    record.text = Html.fromHtml(record.text.toString().replace("<chg>", "<b><i>").replace("</chg>", "</i></b>"));

                                record.chapter = cursor.getInt(cursor.getColumnIndex(GitaDatabase.COL_CHAPTER));
                                record.verseNum = cursor.getString(cursor.getColumnIndex(GitaDatabase.COL_VERSE_NUM));
                                record.verseSeq = 0;
                                // The optional columns are read only when the table has them, so
                                // older databases keep 0 for sequence and page offset.
                                if (Database.tableHasColumn(GitaDatabase.TABLE_NUMS, GitaDatabase.COL_VERSE_SEQ) && showVerseSeqNumber)
                                    record.verseSeq = cursor.getLong(cursor.getColumnIndex(GitaDatabase.COL_VERSE_SEQ));
                                if (Database.tableHasColumn(GitaDatabase.TABLE_NUMS, GitaDatabase.COL_IMAGE_COUNT))
                                    record.imageCount = cursor.getInt(cursor.getColumnIndex(GitaDatabase.COL_IMAGE_COUNT));
                                record.pageOffset = 0;
                                if (Database.tableHasColumn(GitaDatabase.TABLE_NUMS, GitaDatabase.COL_PAGE_OFFSET) && showVerseSeqNumber)
                                    record.pageOffset = cursor.getLong(cursor.getColumnIndex(GitaDatabase.COL_PAGE_OFFSET));
                                record.topicsLabel = buildTopicsLabel(cursor, book, Database, showBGdifferences);
                                record.hasPurport = cursor.getInt(cursor.getColumnIndex(GitaDatabase.COL_HAS_PURPORT)); // 1 - has it, 0 - doesn't
                                if (book.isTextbook()) {
                                    String[] parts = String.valueOf(record.text).split("@");
                                    if (parts.length == 3) {
                                        record.text = parts[0].trim();
                                        record.verseNum = parts[2].trim();
                                        record.topicsLabel = parts[1].trim();
                                    }
                                }
                            }
                            // The index is taken before the add, so it is this record's position
                            // in the final list. Example: with a header, an intro and selected
                            // verse "3", the index is 4.
                            if ((scrollMatchVerse == -1) && (record.verseNum.equals(selectedVerseNum)) )
                                scrollMatchVerse = records.size();
                            if ((book.key != null) && (highlights != null))
                                record.highlighted = (Arrays.asList(highlights).indexOf(record.verseNum) != -1);
                            if(isSimple) {
                                // Simple-mode page is the integer offset divided by 1800. Example:
                                // 3700 gives 2.
                                record.page = (int) Math.floor(cursor.getInt(cursor.getColumnIndex(GitaDatabase.COL_PAGE_OFFSET)) / 1800);
                            }
                            records.add(record);
                        } while (cursor.moveToNext());

                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                if (records == null) records = new ArrayList<>();
                cDisplayChapter.this.records = records;
                // When exactly one record loaded and this is not sibling navigation, that record
                // opens directly. setupList still runs for this screen.
                if (records.size() == 1 && !isSiblingChapter) {
                    SearchResult record = records.get(0);
                    if (record != null) openChapter(record.rowId);
                }
                setupList();
                promptForUserId();
                // Closes the loading dialog opened by sibling navigation, toggleSanskrit or
                // earlier screens.
                AppUtils.dismissLoadingDialog();
            }  catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    private void copyVerseText(MenuItem item, boolean withLink) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Textbook rows carry a recordId that is converted to the verse row id. Other rows ("-1")
        // use their own row id.
        SearchResult record = adapter.getItem(info.position);
        long verse_nums = record.rowId;
        if (!record.recordId.equals("-1"))
            verse_nums = Database.getNumsIdByTxtNo(record.recordId);

        ClipboardHelper mClipboardHelper = new ClipboardHelper();
        String quoteText = Database.buildReference(verse_nums);
        String text = Html.fromHtml(record.text.toString()).toString();
        // The clipboard gets "reference: text". The link variant adds the text URL on a new line.
        if(!withLink) mClipboardHelper.copyText(this, quoteText + ": " + text);
        else mClipboardHelper.copyText(this, quoteText + ": " + text + "\n" + Database.buildTextUrl(verse_nums));
        Toast.makeText(this, "Copied to clipboard!", Toast.LENGTH_LONG).show();
    }

    private void addBookmark() {
        // add bookmark
        int i = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int topOffset = (v == null ? 0 :v.getTop());
         AppUtils.bookmarkStore.saveBookmark(chapterId, book.position==4 ? songId : "0", chapterNo, book.position, buildVerseReference(), i, topOffset, language, dbName);
        Toast.makeText(this, AppUtils.resources.getString(R.string.message_Bookmarked), Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the compare menu for this chapter with the current scroll position. true selects
     * other-language versions.
     */
    private void openTranslation(boolean foreignVersions) {
         CompareController ctrl =  new CompareController(foreignVersions, Database, book, songId, chapterNo, mFirebaseAnalytics);
        View v = findViewById(R.id.menu_positioning_strip) ;
        ctrl.showCompareMenu(activityContext, v, getScrollPosition());
    }

    /**
     * Remembers the package in pendingPackage, and the Ok button opens its store details page.
     */
    public void promptInstallApp(String packageName) {
        pendingPackage = packageName;
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setTitle(AppUtils.resources.getString(R.string.dlg_getexternalapp_title));
        dialog.setMessage(AppUtils.resources.getString(R.string.dlg_getexternalapp_question));
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + pendingPackage));
                startActivity(intent);
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        dialog.show();
    }

    /**
     * Changes the size by delta and stores it per texts type. Example: 18 plus 1 stores "19.0",
     * which Float.valueOf reads back in onCreate. Rows redraw and the pager relays out.
     */
    private void changeTextSize( int delta) {
        textSize += delta;

        AppUtils.prefs.edit().putString(AppUtils.resources.getString(R.string.pr_text_list_size) + Database.textsType, String.valueOf(textSize)).commit();
        Toast.makeText(activityContext, String.valueOf(textSize),Toast.LENGTH_SHORT).show();
        adapter.notifyDataSetChanged();

        if(pager!=null)
            pager.refreshLayout();
    }

    /**
     * "text" moves between chapters, and "pagefont" turns pages when page mode is on. Anything
     * else resizes text opposite to delta. Example with dir 1: volume down (delta 1) means next
     * chapter, next page or text size -1.
     */
    private void handleVolumeKey(String pref, int dir, int delta) {
        if(pref.equals("text")) ShowSiblingChapter( dir * delta ) ;
        else if((pref.equals("pagefont")) && pager.isPageModeEnabled())
            pager.navigate(dir * delta);
        else changeTextSize( -delta * dir );

    }

    /**
     * Theme colours resolved in onCreate, used for normal and highlighted verse titles.
     */
    private int specialTitleColor=0, titleColor=0;
    /**
     * Bundled typeface used in bold for Russian text in Sanskrit mode.
     */
    private Typeface typeface;
    private ProgressBar readingProgress;

    /**
     * Note counters per verse key, rebuilt by loadNotes and read by bindRow.
     */
    private HashMap<String, ReadingCounters> notesByKey;



    /**
     * Holds the horizontal recycler in the header row that shows topic images.
     */
    static class ImagesHeaderHolder {
        RecyclerView imagesRecycler;
        public void bindViews(View view) {
            imagesRecycler  = (RecyclerView) view.findViewById(R.id.images_recycler);
        }
    }

    /**
     * Downloaded books flip the local showSanskrit flag. Other books flip the global flag after a
     * license check. The chapter reloads in either case, and the loader closes the dialog.
     */
    private void toggleSanskrit() {
        mFirebaseAnalytics.logEvent(PrefKeys.EVENT_TOGGLE_SANSKRIT, null);
        AppUtils.showLoadingDialog(activityContext);

        if(book.downloaded) {
            showSanskrit = !showSanskrit;
        } else {
           if (AppUtils.licenseChecker.checkFeature(6745629, this, true)) {
               AppUtils.isLoaded = (!AppUtils.isLoaded);
           }
        }

        new ChapterLoadTask().execute();
    }

    /**
     * Rebuilds notesByKey from per-verse, per-type counts. Consecutive rows with the same verse
     * key share one counter, so the query's row order has to group each key together. A later
     * separate group for the same key would replace the earlier entry.
     */
    private void loadNotes() {
        if (notesByKey != null) {
            notesByKey.clear();
         } else {
            notesByKey = new HashMap<>();
        }

        Cursor cursor = AppUtils.bookmarkStore.queryNoteTypeCounts(dbName,language, chapterId, songId, chapterNo, book.position);
        ReadingCounters counter =  null;
        if (cursor.moveToFirst()) {
            String vers_nums = cursor.getString(cursor.getColumnIndex(UserDataHelper.VERSE_NUMS));

            String vers_num_1 = "";
            do {

                // The key for the first row was read before the loop. Every later row is read here
                // once vers_num_1 holds a key.
                if (!vers_num_1.equals("")) {
                    vers_nums = cursor.getString(cursor.getColumnIndex(UserDataHelper.VERSE_NUMS));
                }
                if (!vers_nums.equals(vers_num_1)) {
                    counter = new ReadingCounters();
                    notesByKey.put(vers_nums, counter);
                    vers_num_1 = vers_nums;
                }
                int kind =   cursor.getInt(cursor.getColumnIndex(UserDataHelper.NOTE_TYPE));
                // the count column follows the note type column
                int count =   cursor.getInt(cursor.getColumnIndex(UserDataHelper.NOTE_TYPE) + 1);
                 if(counter!=null) counter.setCount(kind, count);
             } while (cursor.moveToNext());

        }

        cursor.close();
    }

    /**
     * Opens all notes for this chapter behind a license check. The label is "2.5" for level 4, "5"
     * for levels 1 and 3, and "" for level 2.
     */
    private void openAllNotes() {

        if(!AppUtils.licenseChecker.checkFeature(6745634,activityContext,true)) return;

        Intent intent = new Intent( this, ChapterNotesList.class );
        intent.putExtra(PrefKeys.NOTES_CHAPTER_NUM, chapterNo);
        intent.putExtra(PrefKeys.BOOK_ID, chapterId);
        intent.putExtra(PrefKeys.BOOK_CODE, book.bookCode);
        intent.putExtra(PrefKeys.NOTES_SONG_ID, songId);
        intent.putExtra(PrefKeys.LANGUAGE, Database.language);
        intent.putExtra(PrefKeys.SOURCE_NAME, Database.textsType);
        intent.putExtra(PrefKeys.BOOK_LEVELS, book.position);
        String chapterName = (book.position==4 ? (songId +".") : "") + chapterNo;
        chapterName = book.position == 2 ? "" : chapterName;
        intent.putExtra(PrefKeys.NOTES_CHAPTER_LABEL, chapterName);
        try {
        startActivity(intent);
        } catch(Exception e ) {
        Toast.makeText(getApplicationContext(), "Err25: " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the chapter popup menu anchored to the menu strip. MenuPopupHelper is a restricted
     * appcompat class, which is why the lint warning is suppressed, and it is used here to force
     * icons with a themed context.
     */
    @SuppressLint("RestrictedApi")
    private void showMainMenu() {
        try {

            View menu_positioning_strip =findViewById(R.id.menu_positioning_strip);
            final int theme = AppUtils.getThemeStyle(activityContext);
            ContextThemeWrapper ctw = new ContextThemeWrapper(activityContext, AppUtils.getThemeResourceId(activityContext, theme, R.attr.mainMenuStyle_ch));
            PopupMenu popupMenu = new ContextMenuPopup(activityContext, menu_positioning_strip);
            popupMenu.inflate(R.menu.chapter_menu);

            Menu pmm = popupMenu.getMenu();
            MenuItem pm = pmm.findItem(R.id.tmenu_show_sanskrit);
            // The title shows hide or show Sanskrit from the local flag for downloaded books and
            // from the global flag otherwise. The item is hidden when Sanskrit is unavailable.
            pm.setTitle(book.downloaded ?  (showSanskrit ? R.string.tmenu_hide_sanskrit : R.string.tmenu_show_sanskrit) : (AppUtils.isLoaded ? R.string.tmenu_hide_sanskrit: R.string.tmenu_show_sanskrit ) );
            pm.setVisible(canShowSanskrit());
            AppUtils.updateThemeMenuItem(this, pmm.findItem(R.id.tmenu_nightmode));

            // pager must exist by now. The menu is reached after loading, otherwise this throws
            // and a toast is shown.
            boolean inScrollMode = pager.isPageModeEnabled();
            MenuItem pagedScrollItem = pmm.findItem(R.id.tmenu_paged_scroll);
            pagedScrollItem.setTitle(AppUtils.resources.getString(inScrollMode ? R.string.tmenu_paged_scroll_disable : R.string.tmenu_paged_scroll_enable));

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.tmenu_allnotes:
                            openAllNotes();
                            return true;
                        case R.id.tmenu_home:
                        {
                            Intent i = new Intent(activityContext, cCentral.class);
                            i.putExtra(PrefKeys.HOME_TAB, 0);
                            startActivity(i);
                        }
                    return true;
                        case R.id.tmenu_nightmode:
                            AppUtils.toggleDayNight(cDisplayChapter.this, mFirebaseAnalytics);
                            return true;

                        case R.id.tmenu_bookmark:
                            addBookmark();
                            return true;
                        case R.id.tmenu_goto_bookmark:
                            AppUtils.openBookmark(activityContext, Integer.valueOf(chapterId), book.position==4 ? Integer.valueOf(songId) : 0, Database.textsType, Database.language, mFirebaseAnalytics, false);
                            return true;
                        case R.id.tmenu_compare:
                            openTranslation(false);
                            return true;
                        case R.id.tmenu_translate:
                            openTranslation(true);
                            return true;
                        case R.id.tmenu_read_aloud:
                            shareVerses(false);
                            return true;
                        case R.id.tmenu_share_chapter:
                            shareChapter();
                            return true;
                        case R.id.tmenu_settings:
                            Intent i = new Intent();
                            i.setClass(activityContext, PreferencesActivity.class);
                            i.putExtra(PrefKeys.PREFERENCE_SCREEN, 11);
                            startActivity(i);
                            return true;
                        case R.id.tmenu_show_sanskrit:
                            toggleSanskrit();
                            return true;
                        case R.id.tmenu_font_inc:
                            changeTextSize(1);
                            return true;
                        case R.id.tmenu_font_dec:
                            changeTextSize(-1);
                            return true;
                        case R.id.tmenu_paged_scroll:
                            // Views are bound before page mode is first switched on, because
                            // setupList binds them only when page mode was already enabled.
                            if(!pager.isPageModeEnabled()) pager.bindViews();
                            pager.togglePageMode();
                            return true;

                    }
                    return false;
                }
            });
            MenuPopupHelper menuPopup = new MenuPopupHelper(ctw, (MenuBuilder) popupMenu.getMenu(), menu_positioning_strip);
            menuPopup.setForceShowIcon(true);
            menuPopup.setGravity(Gravity.START);
            menuPopup.show();
        } catch (Exception ex) {
            Toast.makeText(this, "Error showing menu:" + ex.getMessage(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * Shares the chapter link with both title lines as the subject. The analytics call has its own
     * catch, so a failure there does not block sharing.
     */
    private void shareChapter() {
        try {
            try { YandexMetrica.reportEvent("0_DEEP_LINK_SHARE"); } catch (Exception e) { ErrorReporter.reportError(e); }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, titleView.getText() + "\n" + subTitleView2.getText());
            intent.putExtra(Intent.EXTRA_TEXT, buildShareUrl());
            startActivity(Intent.createChooser(intent, getString(R.string.tmenu_share_chapter)));
        } catch(Exception ex) {
            ErrorReporter.reportError(ex);
        }
    }
}

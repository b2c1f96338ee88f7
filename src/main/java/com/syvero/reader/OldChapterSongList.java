/*
 * Shows the songs or chapters of one book from a GitaDatabase as a styled list and opens the
 * chosen one in a reader screen. onCreate reads the intent extras into fields, picks and saves a
 * theme, opens the database and wires the header controls. Some fields are static, so a later
 * instance keeps the earlier value when its extras leave one out. onResume calls loadSongs, which
 * fills the songs list and the notesByChapter map, then bindSongAdapter, whose getView, click
 * handlers and context menu all read those two by list position. The row font size is kept both in
 * size and in a preference keyed by texts type and level, and changeFontSize updates both.
 */
package com.syvero.reader;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.StringUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Needs the extras "Levels", "BookTitle" and the PrefKeys book and database values; without extras
 * the setup in onCreate stops at its first read.
 */
public class OldChapterSongList extends ListActivity  {
    private ImageView editTagsButton;
    GitaDatabase database;
    private List<ReadingRecord> songs;
    private String selectedSongId = null;
    /**
     * Static, so it is shared across instances and read by the inner listeners as
     * OldChapterSongList.bookId; it keeps its earlier value when an intent carries no book id.
     */
    private static String bookId;
    private ArrayAdapter<ReadingRecord> adapter;
    /**
     * Title text size in sp; subtitles are drawn at 0.6 of it.
     */
    private float size;
    private static String dbFolder;
    private static String dbName;
    private String bookTitle;
    /**
     * Stays 0 unless the "Levels" extra is non-zero. It is part of the theme key and the font
     * preference key, and openChapter opens a different screen when it is 4 or more.
     */
    private int level = 0;
    private TextView titleView;
    private Context context;
    private FirebaseAnalytics analytics;
    private ImageView headerIcon;
    private boolean notesEnabled=true;
    /**
     * Keyed by the song number as a string, matching String.valueOf(record.bookId) in getView.
     */
    private HashMap<String, ReadingCounters> notesByChapter;
    private TextView subtitleView;
    private static String bookCode;
    private ListView listView;
    private int listItemLayout=0;


    /**
     * Row views are looked up once per inflated row and kept here through the row's tag.
     * plainTextColors keeps the title's default colors so a recycled row can drop colored styling.
     */
    static class ViewHolder {
        public TextView bookmarkText;
        private View userNotesBar;
        private TextView chapterNumber;
        private ImageView imagesIcon;
        private TextView titleText;
        private TextView subtitleText;
        private ImageView bookmarkIcon;
        private ConstraintLayout colorBar;
        private ColorStateList plainTextColors;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        try {
            int action = event.getAction();
            int keyCode = event.getKeyCode();
            // With the preference set to "volume", volume keys behave normally; any other value,
            // including the default "pagefont", turns them into font size keys.
            if (AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_use_volume_key), "pagefont").equals("volume")) {
                return super.dispatchKeyEvent(event);
            }
            switch (keyCode) {

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Volume down acts on the press and volume up on the release, so each physical
                    // press changes the size by one step.
                    if (action == KeyEvent.ACTION_DOWN) {
                        changeFontSize(-1);
                    }
                    return true;

                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_UP) {
                        changeFontSize(1);
                    }
                    //both volume keys are consumed here and change the font size instead
                    return true;

                default:
                    return super.dispatchKeyEvent(event);
            }
        } catch(Exception ex){
            // Any failure is reported and the event is returned as not handled.
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
            return false;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position indexes songs directly, since the adapter is built over that same list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        ReadingRecord readingRecord = songs.get(info.position);
        switch (item.getItemId()) {
            // Ids 1 to 3 are the ones added in onCreateContextMenu: 1 continues reading, 2 clears
            // the bookmark, 3 starts reading.
            case 1:
               AppUtils.openBookmark(context,Integer.valueOf(bookId),readingRecord.bookId,dbName,dbFolder,analytics,true);
                return true;
            case 2:
                AppUtils.bookmarkStore.deleteBookmark(Integer.valueOf(bookId),readingRecord.bookId,dbName,dbFolder);
                // Clearing the flag and redrawing hides the row's bookmark icon and text without
                // reloading from the bookmark store.
                readingRecord.selected = false;
                listView.invalidateViews();
                return true;
            case 3:
                AppUtils.openChapterByVerse(context, Integer.valueOf(bookId), readingRecord.bookId,dbName,dbFolder,analytics,true);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }


    @Override
    public void onCreate(Bundle icicle) {
        // Called outside the try so the base setup always runs.
        super.onCreate(icicle);
        try {
            AppUtils.applyThemeFromPrefs(this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            context = this;

            Bundle extras = getIntent().getExtras();
            // A missing extras bundle throws here and lands in the outer catch, which only shows a
            // toast.
            int levels2 = extras.getInt("Levels");
            if (levels2 != 0) {
                level = levels2;
            }

            // The newer style is used only when theme 2 is on and the licensed feature check
            // passes; otherwise the older style is used.
            int style = R.style.GB_O;
            if (AppUtils.isTheme2Enabled()) style = R.style.GB_N;

            if(!AppUtils.licenseChecker.checkFeature(6745637,this,false)){
                style=R.style.GB_O;
            }

            // Saved under a per-level key, for example "cChapterList3" at level 3, so onResume can
            // tell whether the preferred theme has changed since.
            AppUtils.saveThemeForClass("cChapterList"+level,style);
            setTheme(style);

            String bookid2 = extras.getString(PrefKeys.bookId);
            if (bookid2 != null) {
                bookId = bookid2;
            }

            // A missing extra keeps the static value left by an earlier instance.
            dbFolder = extras.getString(PrefKeys.language) == null ? dbFolder : extras.getString(PrefKeys.language);
            dbName = extras.getString(PrefKeys.dbTypePref) == null ? dbName : extras.getString(PrefKeys.dbTypePref);

            // Notes counters are shown only if the preference is "yes" (its default) and the
            // licensed feature check passes.
            notesEnabled = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_notes_in_chapters_key), "yes").equals("yes");
            if(!AppUtils.licenseChecker.checkFeature(6745634, this, false)) notesEnabled=false;


            database = AppUtils.libraryManager.getDatabase(dbName,dbFolder);
            if(database==null) {
                // Jumps to the outer catch, so the content view and listeners below are never set
                // up.
                throw new Exception("Failed to open the database:" + dbName+","+dbFolder);
            }

            bookCode = database.getBookField(bookId, GitaDatabase.compareCodeColumn);

            try {
                String f = database.getBookField(String.valueOf(bookId), GitaDatabase.isSimpleAltColumn);
                boolean isChapterAndVerse = f.equals("1");
            } catch (Exception exx) {}

            if (bookCode != null) {
                // Upper-cased so the code comparison in getView does not depend on the stored
                // case.
                bookCode = bookCode.toUpperCase();
            }

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            setContentView(R.layout.songs_list);
            Typeface typeface = Typeface.createFromAsset(getAssets(),"sanskr_style.ttf");
            TextView v = (TextView) findViewById(R.id.harekrishna);
            if (v != null) {
                v.setTypeface(typeface);
            }

            String bookSong = extras.getString("SongID");
            if ((bookSong != null)) {
                selectedSongId = bookSong;
            }

            // With no "SongID" extra the cached value from AppUtils is used.
            if (selectedSongId == null) {
                selectedSongId = AppUtils.cachedKeyB;
            }

            // The default is 16. A stored value that is not a number makes Float.valueOf throw,
            // ending setup in the outer catch.
            size = Float.valueOf(AppUtils.prefs.getString("PrefListOfChaptersFontSize_LEV" + database.textsType + level, "16"));
            bookTitle = extras.getString("BookTitle");
            if (bookTitle == null) {
                // finish() does not stop this method; the rest of the setup still runs.
                finish();
            }

            titleView = (TextView) findViewById(R.id.title);

            listView = getListView();
            // A transparent divider with a 16dp height serves as spacing between rows.
            listView.setDivider(getResources().getDrawable(
                    android.R.color.transparent));
            listView.setDividerHeight(getResources().
                    getDimensionPixelSize(R.dimen.dim_16dp));


            // Long-pressing a row then calls onCreateContextMenu.
            registerForContextMenu(listView);
            editTagsButton = (ImageView) findViewById(R.id.edit_tags);
            subtitleView = (TextView) findViewById(R.id.titlebar2);
            String authorText = database.getBookField(bookid2, GitaDatabase.authorColumn);
            titleView.setText(bookTitle);
            // The subtitle shows the book's author and is hidden when there is none.
            if (!StringUtils.isNullOrEmpty(authorText)) {
                subtitleView.setText(authorText);
            } else {
                subtitleView.setVisibility(View.GONE);
            }

            headerIcon = findViewById(R.id.header_icon);
            headerIcon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showOptionsMenu();
                }
            });

            editTagsButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    int levels = database.getBookLevels(bookId);
                    // The current song is passed as a number only at level 3; other levels pass
                    // -1.
                    AppUtils.showSearchDialog(context,Integer.valueOf(bookId),level==3?Integer.valueOf(selectedSongId):-1,-1,"",levels,dbName,dbFolder,false,false);
                }
            });

            database.isBookFlagSet(Integer.valueOf(bookId), GitaDatabase.isSongBookColumn);
            Intent intent2 = getIntent();
            // When started as a search, the query goes on to the search results screen with the
            // book, song, level count and database. That screen starts only if the licensed
            // feature check passes, and the method returns either way, skipping the analytics
            // setup.
            if (Intent.ACTION_SEARCH.equals(intent2.getAction())) {

                String query = intent2.getStringExtra(SearchManager.QUERY);
                Intent execute = new Intent(this, DisplaySearchResults_Old.class);
                execute.putExtra(PrefKeys.bookId, bookId);
                execute.putExtra(PrefKeys.song, selectedSongId);
                int levels3 = database.getBookLevels(bookId);
                execute.putExtra(PrefKeys.levels, levels3);
                execute.putExtra(PrefKeys.dbLangPref, dbFolder);
                execute.putExtra(PrefKeys.dbType, dbName);
                execute.putExtra(PrefKeys.queryWord, query);
                try {
                    if(AppUtils.licenseChecker.checkFeature(6745624,this,true)) {
                        startActivity(execute);
                    }
                    return;
                } catch(Exception ex) {
                    Toast.makeText(this,"Error: " + ex.getMessage(),Toast.LENGTH_LONG).show();
                }
            }


            // Set last; menu and row handlers that pass analytics read this field.
            analytics = FirebaseAnalytics.getInstance(this);


        } catch(Exception ex){
            Toast.makeText(this,"Error32: " + ex.getMessage(),Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        ReadingRecord readingRecord = songs.get(info.position);
        menu.setHeaderTitle(readingRecord.bookTitle);
        // "Start reading" is always offered; continuing and clearing are added only for rows with
        // a bookmark.
        menu.add(0, 3, 0, getString(R.string.menu_start_reading));
        if(readingRecord.selected) {
            menu.add(0, 1, 0, getString(R.string.menu_continue_reading));
            menu.add(0, 2, 0, getString(R.string.menu_clear_bm));
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the menu key opens the popup menu. Other menu and back events go to the base
        // class, and all remaining keys are reported as handled.
        if(keyCode == KeyEvent.KEYCODE_MENU&&event.getAction()==KeyEvent.ACTION_UP){
            View view1 = findViewById(R.id.reading_progressBar);
            showOptionsMenu();

            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        } else {
            return true;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Rows are rebuilt on every resume so bookmarks and notes changed in other screens
            // show up.
            loadSongs();
            bindSongAdapter();

            listView.invalidateViews();

            // Compares the theme saved in onCreate with what the preferences now ask for. On a
            // mismatch the theme is applied and the activity recreated, and the return skips
            // anything after it.
            int style = AppUtils.getThemeForClass("cChapterList"+level);
            int styleNeeded=R.style.GB_O;
            if(AppUtils.isTheme2Enabled()) styleNeeded=R.style.GB_N;

            if(style!=styleNeeded){
                AppUtils.applyTheme(this,styleNeeded);
                recreate();
                return;
            }

        } catch (Exception e){
            // Failures are only printed; if onCreate failed, the null database fails here as well.
            e.printStackTrace();
        }
    }


    static String getBookCode() {
        return bookCode;
    }


    /**
     * Each row of the book's songs cursor becomes one ReadingRecord. bookId holds the song number,
     * bookTitle the song name and label the background color as hex text.
     */
    private void loadSongs() {
        Cursor cursor = database.getSongsForBook(bookId);

        songs = new ArrayList<ReadingRecord>();
        if (cursor.moveToFirst()) {
            do {
                ReadingRecord reading = new ReadingRecord();
                reading.bookId = cursor.getInt(cursor.getColumnIndex(GitaDatabase.songsSongColumn));
                reading.bookTitle = cursor.getString(cursor.getColumnIndex(GitaDatabase.songNameColumn));
                reading.readingTime = 0;
                reading.label = cursor.getString(cursor.getColumnIndex(GitaDatabase.colorBackgroundColumn));
                reading.selected = false;

                // The song counts as bookmarked when this query returns at least one row; the
                // bookmark's label is then kept as the row note.
                Cursor bookmarks = AppUtils.bookmarkStore.queryBookmarks(Integer.valueOf(bookId), reading.bookId, database.textsType, database.language);

                if (bookmarks!=null&&bookmarks.moveToFirst()) {
                    reading.selected = true;
                    String b=AppUtils.bookmarkStore.findBookmarkLabel(Integer.valueOf(bookId),String.valueOf(reading.bookId),database.textsType, database.language);
                    reading.note = b;
                }
                if (bookmarks != null) {
                    bookmarks.close();
                }


                // getColumnIndex returns -1 when the subtitle column is absent, and then coverPath
                // stays null and no subtitle is shown.
                int t = -1;
                try  {
                    t = cursor.getColumnIndex(GitaDatabase.subtitleColumn);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }

                if (t != -1) {
                    String coverPath = cursor.getString(t);
                    reading.coverPath = coverPath;
                }

                songs.add(reading);
            } while (cursor.moveToNext());
        }

        cursor.close();

        // With notes disabled the map is left as it was: null, or holding earlier counts.
        if(notesEnabled){
            if(notesByChapter!=null){
                notesByChapter.clear();
            } else {
                notesByChapter = new HashMap<String, ReadingCounters>();
            }

            // Each row holds a song number, a note type and a count, and rows of one song are
            // expected to come together.
            Cursor cursor1 = AppUtils.bookmarkStore.queryNoteSongCounts(dbName,dbFolder,bookId);
            if(cursor1!=null&&cursor1.moveToFirst()){
                String  currentSongNumber = cursor1.getString (cursor1.getColumnIndex(UserDataHelper.songColumn));
                String  nextSongNumber = "";
                ReadingCounters counters = null;
                do{
                    // nextSongNumber holds the last song seen, and an empty value means this is
                    // the first row. Example with rows (5,a),(5,b),(7,a): the first row creates
                    // counters for "5", the second adds to them, and the third creates counters
                    // for "7". If song 5 came back after 7, a new object would replace its map
                    // entry.
                    if(!nextSongNumber.equals("")) currentSongNumber = cursor1.getString (cursor1.getColumnIndex(UserDataHelper.songColumn));
                    if(!currentSongNumber.equals(nextSongNumber)){
                        counters = new ReadingCounters();
                        notesByChapter.put(currentSongNumber,counters);
                        nextSongNumber = currentSongNumber;
                    }

                    int typeFromDB=  cursor1.getInt(cursor1.getColumnIndex(UserDataHelper.typeColumn));
                    // The count is read from the column right after the type column.
                    int countFromDB = cursor1.getInt(cursor1.getColumnIndex(UserDataHelper.typeColumn)+1);
                    if(counters!=null) {
                        counters.setCount(typeFromDB, countFromDB);
                    }
                }   while (cursor1.moveToNext());
            }

            cursor1.close();
        }
    }


    private void bindSongAdapter() {
        {
            listItemLayout=R.layout.songslist_row;
        }
        // A new adapter over songs is built on each resume, since loadSongs replaces the list.
        adapter = new ArrayAdapter<ReadingRecord>(this, listItemLayout, songs) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A new row is inflated and its holder filled. A recycled row reuses its holder,
                // and its counters are hidden first so a song without notes does not show another
                // song's counts.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(
                            listItemLayout, parent, false);
                    convertView.setLongClickable(true);

                    holder = new ViewHolder();

                    holder.userNotesBar = convertView.findViewById(R.id.user_notes_bar);
                    holder.titleText = (TextView) convertView.findViewById(R.id.title_entry);
                    holder.bookmarkText =  (TextView) convertView.findViewById(R.id.bookmarkText);
                    holder.bookmarkIcon = (ImageView) convertView.findViewById(R.id.bookmark_icon);
                    holder.imagesIcon = (ImageView) convertView.findViewById(R.id.images);
                    holder.colorBar = (ConstraintLayout) convertView.findViewById(R.id.SongColor);
                    holder.subtitleText = (TextView) convertView.findViewById(R.id.subtitle_entry);
                    holder.plainTextColors = holder.titleText.getTextColors();


                    convertView.setTag(holder);

                } else {
                    convertView.setLongClickable(true);
                    holder = (ViewHolder) convertView.getTag();

                    ReadingCounters.hideCounters(holder.userNotesBar);
                }

                final ReadingRecord record = songs.get(position);

                if(holder.bookmarkIcon!=null){
                    // Set again on every bind so the listener opens the bookmark of the record now
                    // shown in this row.
                    holder.bookmarkIcon.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            AppUtils.openBookmark(context,Integer.valueOf(bookId),record.bookId,dbName,dbFolder,analytics,true);
                        }
                    });
                }
                holder.titleText.setText(record.bookTitle);
                holder.bookmarkIcon.setVisibility(record.selected ? View.VISIBLE : View.GONE);
                holder.bookmarkText.setVisibility(record.selected ? View.VISIBLE : View.GONE);
                holder.bookmarkText.setText(record.note);

                // coverPath holds the subtitle column read in loadSongs, shown only when
                // non-empty.
                if(record.coverPath != null && !record.coverPath.equals("")) {
                    holder.subtitleText.setText(record.coverPath);
                    holder.subtitleText.setVisibility(View.VISIBLE);
                } else {
                    holder.subtitleText.setVisibility(View.GONE);
                }


                holder.titleText.setTextSize(size);
                if (holder.subtitleText != null) {
                    // For example size 16 gives 9.6.
                    holder.subtitleText.setTextSize((float) (size * 0.6));
                }


                if(!record.label.equals("")) {
                    // The label is hex without "#"; Color.parseColor throws
                    // IllegalArgumentException when the text is not a valid color.
                    int color = Color.parseColor("#"+record.label);
                    holder.colorBar.setBackgroundResource(R.drawable.rounded_corners_song);

                    {
                        holder.bookmarkIcon.setImageDrawable(getDrawable(R.drawable.ic_bookmark_volumes));
                        holder.bookmarkText.setTextColor(getResources().getColor(R.color.bookmark_text_colored_volumes));
                    }

                    // mutate() gives this row its own drawable state, so setting the color does
                    // not recolor other rows sharing the same background.
                    GradientDrawable bgShape = (GradientDrawable) holder.colorBar.getBackground().mutate();
                    bgShape.setColor(color);

                    // Context.getColor needs API 23, so on older versions the text keeps its
                    // previous colors.
                    if(Build.VERSION.SDK_INT>=23){
                        holder.titleText.setTextColor(context.getColor(R.color.white));
                        holder.subtitleText.setTextColor(context.getColor(R.color.white));
                    }
                } else {
                    // Restores the colors captured when the row was inflated, undoing styling left
                    // from a colored row.
                    holder.colorBar.setBackground(null);
                    holder.bookmarkText.setTextColor(holder.plainTextColors);
                    holder.titleText.setTextColor(holder.plainTextColors);
                    holder.subtitleText.setTextColor(holder.plainTextColors);
                }


                // Counters are looked up only when the map exists and the song number is non-zero.
                if(notesByChapter!=null&&record.bookId!=0){
                    ReadingCounters rt= notesByChapter.get(String.valueOf(record.bookId));
                    if(rt!=null){
                        holder.userNotesBar.setVisibility(View.VISIBLE);
                        rt.updateCounters(holder.userNotesBar);


                        holder.userNotesBar.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                // At level 4 taps on the counters do nothing.
                                if(level==4) return;
                                View parent = (View) view.getParent();
                                // The position is found from the row at click time, not from the
                                // captured position, so a recycled row opens the song it now
                                // shows.
                                int listPosition = listView.getPositionForView(parent);
                                ReadingRecord  record =songs.get(listPosition);
                                if(record!=null){
                                    if(!AppUtils.licenseChecker.checkFeature(6745634, context,true)) return;
                                    Intent notesIntent = new Intent(context, ChapterNotesList.class);
                                    notesIntent.putExtra(PrefKeys.chapterNumber, String.valueOf(record.bookId));
                                    notesIntent.putExtra(PrefKeys.bookId, OldChapterSongList.bookId);
                                    String abbrev = database.getBookField(OldChapterSongList.bookId, GitaDatabase.webAbbrevColumn);
                                    notesIntent.putExtra(PrefKeys.bookAbbrev,abbrev);
                                    notesIntent.putExtra(PrefKeys.songNo, selectedSongId);
                                    notesIntent.putExtra(PrefKeys.language, database.language);
                                    notesIntent.putExtra(PrefKeys.dbType, database.textsType);
                                    int levels = database.getBookLevels(bookId);
                                    notesIntent.putExtra(PrefKeys.levels, levels);
                                    notesIntent.putExtra(PrefKeys.chapterTitle, record.bookTitle);
                                    // At level 4 the song id is put in front, for example song "2"
                                    // and chapter 5 give "2.5"; otherwise just "5". Here levels
                                    // comes from the database, not from the level field.
                                    String fullNumber = (levels==4?selectedSongId+".":"")+String.valueOf(record.bookId);
                                    notesIntent.putExtra(PrefKeys.fullChapterNumber, fullNumber);
                                    try {
                                        startActivity(notesIntent);
                                    }catch (Exception ex) {
                                        Toast.makeText(getApplicationContext(), "Err25: "+ex.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                        });
                    } else {
                        ReadingCounters.hideCounters(holder.userNotesBar);
                    }

                }
                if ((OldChapterSongList.getBookCode() != null) && (holder.chapterNumber != null)
                        && (OldChapterSongList.getBookCode().equals("BG"))) {
                    if (((record.bookId > 5)) && ((record.bookId < 13))) {
                        holder.chapterNumber.setTypeface(null, Typeface.BOLD_ITALIC);
                    } else {
                        holder.chapterNumber.setTypeface(null, Typeface.NORMAL);
                    }
                }


                // The record is read from songs when clicked, so it follows the current list.
                convertView.setOnClickListener((v) -> {
                    ReadingRecord rec=songs.get(position);
                    openChapter(rec,false);
                });

                return convertView;
            }
        };
        setListAdapter(adapter);
    }

    /**
     * MenuBuilder and MenuPopupHelper are library-internal classes, hence the lint suppression.
     */
    @SuppressLint("RestrictedApi")
    private void showOptionsMenu() {
        try {
            View view=findViewById(R.id.menu_positioning_strip);
            int style = AppUtils.getThemeStyle(context);
            // The popup is used only to inflate the menu and hold the click listener;
            // MenuPopupHelper shows it so icons can be forced visible.
            PopupMenu menu = new ContextMenuPopup(context,view);
            menu.inflate(R.menu.list_of_songs_menu);
            MenuItem item = menu.getMenu().findItem(R.id.tmenu_nightmode);
            if(item!=null) {
                // Sets the night mode item to match the current theme.
                AppUtils.updateThemeMenuItem(this, item);
            }
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.tmenu_font_inc:
                            changeFontSize(1);
                            return true;
                        case R.id.tmenu_font_dec:
                            changeFontSize(-1);
                            return true;


                        case R.id.tmenu_settings:
                            Intent settingsActivity = new Intent();
                            settingsActivity.setClass(context, PreferencesActivity.class);
                            startActivity(settingsActivity);
                            return true;
                        case R.id.tmenu_nightmode:
                            AppUtils.toggleDayNight(OldChapterSongList.this,analytics);
                            return true;

                        default:
                            return false;
                    }
                }
            });
            // The wrapper applies the theme's mainMenuStyle attribute to the popup.
            ContextThemeWrapper wrapper =
                    new ContextThemeWrapper(context, AppUtils.getThemeResourceId(context,style,R.attr.mainMenuStyle));
            MenuPopupHelper popup = new MenuPopupHelper(wrapper, (MenuBuilder)menu.getMenu(), view);
            popup.setForceShowIcon(true);
            popup.setGravity(Gravity.START);
            popup.show();
        } catch(Exception ex) {
            Toast.makeText(this,"Error showing menu:" + ex.getMessage(),Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }


    private void changeFontSize(int modifier) {
        // For example 16 plus 1 is stored as "17.0", which Float.valueOf reads back in onCreate.
        // The value is not clamped, so repeated decreases keep lowering it.
        size += modifier;
        // commit() writes the preference at once, under the same key onCreate reads.
        AppUtils.prefs.edit().putString("PrefListOfChaptersFontSize_LEV" + database.textsType + level, String.valueOf(size)).commit();
        Toast.makeText(context, String.valueOf(size), Toast.LENGTH_SHORT).show();
        // Rebinding every row applies the new size through getView.
        adapter.notifyDataSetChanged();
    }


    private void openChapter(ReadingRecord record, boolean autoOpenBookmark) {
        {
            Intent intent;
            // Levels below 4 open the chapter screen with chapter number, title, intro and this
            // level. Level 4 and above opens the book screen with levels fixed at 3 and the row's
            // number as the song id.
            if (this.level < 4) {
                String chapterNumber = String.valueOf(record.bookId);
                String chapterTitle = record.bookTitle;
                String chapterIntro = record.bookAuthor;

                intent = new Intent(this, cDisplayChapter.class);
                // The loading dialog is shown before the screen starts.
                AppUtils.showLoadingDialog(context);


                intent.putExtra(PrefKeys.bookId, OldChapterSongList.bookId);

                intent.putExtra(PrefKeys.chapterNum, chapterNumber);
                intent.putExtra(PrefKeys.chapterTitle, chapterTitle);
                intent.putExtra(PrefKeys.chapterIntro, chapterIntro);
                intent.putExtra(PrefKeys.levels, this.level);
                intent.putExtra(PrefKeys.language, dbFolder);
                intent.putExtra(PrefKeys.dbTypePref, dbName);
                intent.putExtra(PrefKeys.singleChapter, autoOpenBookmark);

                // The song id is added only when one is known.
                if (this.selectedSongId != null) {
                    intent.putExtra(PrefKeys.songId, this.selectedSongId);
                }

            } else {
                AppUtils.showLoadingDialog(this);
                intent = new Intent(this, aDisplayBookActivity.class);
                intent.putExtra(PrefKeys.bookId, OldChapterSongList.bookId);

                String chapterTitle = record.bookTitle;
                String chapterNumber = String.valueOf(record.bookId);
                String booktitle = database.getBookField(OldChapterSongList.bookId, GitaDatabase.bookTitleColumn);
                intent.putExtra(PrefKeys.bookTitle, booktitle);
                intent.putExtra(PrefKeys.songTitle, chapterTitle);
                intent.putExtra(PrefKeys.songId, chapterNumber);
                intent.putExtra(PrefKeys.levels, 3);
                intent.putExtra(PrefKeys.language, dbFolder);
                intent.putExtra(PrefKeys.dbTypePref, dbName);

            }

            // If the screen cannot be started, the error is shown as a toast.
            try {
                startActivity(intent);
            } catch(Exception ex){
                Toast.makeText(this, "Error: "+ex.getMessage(),Toast.LENGTH_LONG).show();
            }
        }

    }


}

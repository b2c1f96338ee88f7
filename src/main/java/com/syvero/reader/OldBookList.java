/*
 * Shows the books of the current database as a list, each row with an optional bookmark label, and
 * sends a tap to a chapter list, to chapter text, or, in selection mode, to a chapter chosen from
 * a dotted reference. reloadBooks reads the cursor into the shared books list and then calls
 * buildAdapter, so every refresh rebuilds both the data and the adapter. Clicks, the context menu
 * and the row bookmark icons all look up entries in books by list position. The scroll position is
 * saved on pause and restored on resume, and a static helper replaces the user-notes database with
 * a backup file.
 */
package com.syvero.reader;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.reader.model.BookEntry;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class OldBookList extends ListActivity {
    GitaDatabase bookDb;
    Context context;
    /**
     * Rebuilt on every reload; indexes match adapter and ListView positions, which is what clicks
     * and menu items rely on.
     */
    private List<BookEntry> books;
    /**
     * Loaded in buildAdapter from preferences and changed by the volume keys; titles use 1.5 times
     * this value and tags 0.6 times it, so 16 gives 24 and 9.6.
     */
    private float textSize;
    private Typeface typeface;
    /**
     * Dotted reference received in selection mode, shown in the title and split when a book is
     * picked.
     */
    private String textNumber;
    private FirebaseAnalytics analytics;
    /**
     * Zero means normal browsing; any other value switches to selection mode, which uses the
     * books_select layout, hides bookmark tags, offers no context menu and finishes after a pick.
     */
    private int filterLevel = 0;
    ArrayAdapter<BookEntry> adapter;
    private ListView listView;

    @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            int action = event.getAction();
            int keyCode = event.getKeyCode();
            // When the volume-key preference is "volume", keys keep their normal behaviour;
            // otherwise the volume keys resize the list text.
            if (AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_use_volume_key), "pagefont").equals("volume")) return super.dispatchKeyEvent(event);
            // Any value other than "no" reverses the direction, so volume up then makes the text
            // smaller.
            int sign = (AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_volume_key), "no").equals("no") ? 1 : -1);
            // The key includes the texts type, so each type keeps its own size; buildAdapter reads
            // the same key.
            String pref = AppUtils.resources.getString(R.string.pr_book_list_size) + bookDb.textsType;
            switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume up acts when the key is released and volume down when it is pressed; both
                // return true for every action, so neither key reaches the default volume
                // handling. Example: sign 1 and size 16, volume up stores "17.0".
                if (action == KeyEvent.ACTION_UP) {
                    textSize = textSize + sign;
                    // Saved synchronously before reloading because buildAdapter reads textSize
                    // back from this preference.
                    AppUtils.prefs.edit().putString(pref, String.valueOf(textSize)).commit();
                    reloadBooks();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    textSize = textSize - sign;
                    AppUtils.prefs.edit().putString(pref, String.valueOf(textSize)).commit();
                    reloadBooks();
                }
                return true;
            default: return super.dispatchKeyEvent(event);
            }
        }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids match those added in onCreateContextMenu; after clearing, 105 still falls through to
        // the superclass call.
        switch (item.getItemId()) {
        case 101:
            continueReading(item);
            return true;
        case 105:
            clearBookmark(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                    context = this;
                    // The theme is applied before setContentView so that the inflated layout uses
                    // it.
                    AppUtils.applyThemeFromPrefs(this);

                    Bundle b = getIntent().getExtras();
                    if (b != null) {
                            // Read before the layout is chosen, because the layout depends on it.
                            filterLevel = b.getInt("FilterLevels", 0);
                    }
                    setContentView(filterLevel==0?R.layout.booksdisplay:R.layout.books_select);
                    if ((filterLevel!= 0)&&(b!= null)) {
                            textNumber = b.getString("TextNumber");
                            TextView title = (TextView)findViewById(R.id.title);
                            title.setText(AppUtils.resources.getString(R.string.title_select_book) + " " + textNumber);
                    }

                    // Must be set before reloadBooks, which queries it and reads its texts type
                    // and language.
                    bookDb = AppUtils.getDatabase();
                    listView = getListView();
                    typeface = Typeface.createFromAsset(getAssets(),
                                    "Philosopher-Bold.ttf");

                    reloadBooks();
                    new Handler();

                    analytics = FirebaseAnalytics.getInstance(this);
                    // The store is created after the first reloadBooks, so while it is null that
                    // reload skips bookmark labels.
                    if (AppUtils.bookmarkStore == null) {
                            try {
                                    AppUtils.bookmarkStore = new UserDataHelper(this);
                            }
                            catch (Exception e) {
                                    e.printStackTrace();
                                    AppUtils.showMessageDialog(context, AppUtils.resources.getString(R.string.title_critical_error), e.getMessage());
                            }
                    }

            } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
            }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            // Selection mode offers no context menu.
            if (filterLevel != 0) return;

            AdapterView.AdapterContextMenuInfo info;
            // Menu info that is not an adapter entry yields no menu.
            try {
                    info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            } catch (ClassCastException e) {
                    return;
            }

            BookEntry bookEntry = (BookEntry) getListAdapter().getItem(info.position);
            if (bookEntry == null)
                    return;
            menu.add(0, 101, 0, AppUtils.resources.getString(R.string.menu_continue_reading));
            menu.add(0, 105, 0, AppUtils.resources.getString(R.string.menu_clear_bm));
            menu.setHeaderTitle(bookEntry.subtitle);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
            // A false result from the database update check cancels the click.
            if (!AppUtils.checkDatabaseUpdate(context, bookDb)) return;
            BookEntry book = books.get(position);
            Intent i ;
            if (filterLevel != 0) {
                // A reference such as "2.47" becomes ["2", "47"], which is passed on with the
                // picked book id and the filter level.
                String[] refArray = textNumber.split("\\.");
                AppUtils.openChapterFromRef(this, bookDb, String.valueOf(book.id), refArray, filterLevel);
                finish();
                return;
            } else {
                // position holds the levels column value. Above 2 the chapter list opens, and with
                // exactly 3 a song id of "1" is also passed; 2 or less opens chapter "0" as text.
                if (book.position > 2) { // display chapter list
                    i = new Intent(this, OldChapterSongList.class);
                    i.putExtra(PrefKeys.bookId,Integer.toString(book.id));
                    i.putExtra(PrefKeys.bookTitle, book.subtitle);
                    i.putExtra(PrefKeys.levels, book.position);
                    if (book.position < 4) {  i.putExtra(PrefKeys.songId, "1"); };
                    i.putExtra(PrefKeys.language, bookDb.language);
                    i.putExtra(PrefKeys.dbTypePref, bookDb.textsType);
                } else { // show chapter text
                    i = new Intent(this, cDisplayChapter.class);
                    i.putExtra(PrefKeys.bookId, Integer.toString(book.id));
                    i.putExtra(PrefKeys.chapterNum, "0");
                    i.putExtra(PrefKeys.chapterTitle, book.subtitle);
                    i.putExtra(PrefKeys.chapterIntro, "");
                    i.putExtra(PrefKeys.levels, book.position);
                    i.putExtra(PrefKeys.language, bookDb.language);
                    i.putExtra(PrefKeys.dbTypePref, bookDb.textsType);
                    // The loading dialog is shown just before the text activity starts.
                    AppUtils.showLoadingDialog(this);
                }
                startActivity(i);
            }
    }

    @Override
    public void onPause() {
            super.onPause();
            try {
                    int y;
                    // Stores the first visible index and the top child's pixel offset as
                    // "index,offset", for example "5,-30", so the exact scroll position can be
                    // restored.
                    int x = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    y = (v == null) ? 0 : v.getTop();
                    // The key combines texts type and language, so each database combination
                    // remembers its own position.
                    AppUtils.prefs.edit().putString("BooksListScroll4"
                                    + bookDb.textsType + bookDb.language, x + "," + y).commit();
            } catch (Exception e) {
                    e.printStackTrace();
            }
    }

    @Override
    public void onRestart() {
            super.onRestart();

            // Rereads the books and their bookmark labels so the list reflects the current state
            // when the user comes back.
            reloadBooks();

    }

    @Override
    public void onResume() {
            super.onResume();
            // Reapplies the theme when the current style no longer matches the preferred one.
            int newstyle = AppUtils.getThemeStyle(this);
            int style = AppUtils.isTheme2Enabled() ? R.style.GB_N : R.style.GB_O;
            if (newstyle != style) {
                    AppUtils.applyTheme(this, style);
            }

            /* restore scroll position */
            String lastSavedPosition =
                            AppUtils.prefs.getString("BooksListScroll4"
                                            + bookDb.textsType + bookDb.language, "");
            // onResume also runs after onCreate, so a position saved earlier is applied to a fresh
            // list too.
            if (!lastSavedPosition.equals("")) {
                    String[] splitted = lastSavedPosition.split(",");
                    listView.setSelectionFromTop(Integer.valueOf(splitted[0]),
                                    Integer.valueOf(splitted[1]));
            }

    }

    private void buildAdapter() {

        // Default size "16" is used when the preference is absent.
        String size = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_book_list_size)+(bookDb.textsType), "16");
        if (size != null) {
                textSize = Float.valueOf(size);
        }
        // The adapter holds the current books list; each reload replaces both.
        adapter = new ArrayAdapter<BookEntry>(this, R.layout.booklist_row2, books) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    ConstraintLayout row = null;
                    try {
                        LayoutInflater inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // A new row is inflated on every call.
                        row = (ConstraintLayout) inflater.inflate(R.layout.booklist_row2, null);
                        BookEntry book = books.get(position);
                        TextView title = (TextView) row.findViewById(R.id.bookName);
                        title.setText(book.subtitle);
                        title.setTextSize((float) (textSize * 1.5));
                        title.setTypeface(typeface);
                        TextView tag = (TextView) row.findViewById(R.id.bookmark);
                        ImageView bookmark_icon = (ImageView)row.findViewById(R.id.bookmark_icon);
                        tag.setText(book.tag);
                        tag.setTextSize((float) (textSize * 0.6));
                        // Rows with an empty tag, and all rows in selection mode, hide both the
                        // label and the icon.
                        if ((book.tag.equals(""))||(filterLevel!=0))  {
                            tag.setVisibility(View.GONE);
                            bookmark_icon.setVisibility(View.GONE);
                        } else {
                            bookmark_icon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                // The position is resolved from the icon's parent row at click
                                // time, not captured when the listener was made.
                                Integer positionOfView = listView.getPositionForView((View)v.getParent());
                                BookEntry clickedBook = books.get(positionOfView);
                                OldBookList.this.openBook(clickedBook);

                                }});
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

        return (row);
                }
        };
        this.setListAdapter(adapter);
    }

    public void reloadBooks() {
            try {
                    // filterLevel is passed through to the query, so selection mode can list a
                    // different set of books.
                    Cursor cur = bookDb.getBooks(filterLevel);
                    books = new ArrayList<BookEntry>();
                    if (cur.moveToFirst()) {
                            do {
                                    BookEntry b = new BookEntry(bookDb.textsType, bookDb.language);
                                    b.id = cur.getInt(cur
                                                    .getColumnIndex(GitaDatabase.primaryKeyColumn));
                                    b.position = cur.getInt(cur
                                                    .getColumnIndex(GitaDatabase.levelsColumn));
                                    b.subtitle = cur.getString(cur
                                                    .getColumnIndex(GitaDatabase.bookTitleColumn));
                                    // Labels are looked up only once the bookmark store exists.
                                    if (AppUtils.bookmarkStore != null) {
                                            String bookmarkstring = AppUtils.bookmarkStore.getBookmarkLabel(b,
                                                            bookDb.textsType, bookDb.language);
                                            b.tag = bookmarkstring;
                                    }
                                    books.add(b);
                            } while (cur.moveToNext());
                    }
                    // The cursor is closed before the adapter is built, since the entries already
                    // hold copies of the column values.
                    cur.close();

                    buildAdapter();

                    // Registered on each reload; the menu content is decided per entry in
                    // onCreateContextMenu.
                    registerForContextMenu(getListView());
            } catch (Exception e) {
                    // A failed reload leaves the previous list and adapter in place and shows the
                    // error.
                    Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
            }
    }

    private void continueReading(MenuItem item) {
            try {
                    // The menu info position indexes books, the same list the rows were built
                    // from.
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                                    .getMenuInfo();
                    BookEntry bookEntry = books.get(info.position);
                    openBook(bookEntry);
            } catch (Exception e) {
                    Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

    }

    private void openBook(BookEntry bookEntry) {
            // A null entry is ignored.
            if (bookEntry == null)
                            return;
            AppUtils.openBookmark(this, bookEntry.id, 0, bookDb.textsType, bookDb.language, analytics, true);
    }

    private void clearBookmark(MenuItem item) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                            .getMenuInfo();
            BookEntry b = books.get(info.position);
            // Deletes the bookmark for this book in the current texts type and language, then
            // reloads so the row label disappears.
            AppUtils.bookmarkStore.deleteBookmark(b.id, 0, bookDb.textsType,
                            bookDb.language);
            reloadBooks();
    }

    public static void restoreBackup(String fileName) throws Exception {
            try {
                    // Backups are read from the user_notes_backup folder inside the library
                    // directory.
                    File sd = new File(AppUtils.libraryManager.getDirPath());
                    File data = Environment.getDataDirectory();
                    File currentDB = AppUtils.appContext.getDatabasePath(UserDataHelper.userDataFileName);
                    File backupDB = new File(sd, "user_notes_backup/" + fileName);
                    // A missing file raises an exception whose message names the library
                    // directory.
                    if (!backupDB.exists()) throw new Exception(AppUtils.resources.getString(R.string.msg_user_backup_file_notfound) + " " + AppUtils.libraryManager.getDirPath());
                    // If the database file cannot be written, nothing is copied and no error is
                    // raised.
                    if (currentDB.canWrite()) {
                            // The open helper is closed before the file underneath it is
                            // overwritten.
                            AppUtils.bookmarkStore.close();
                            FileInputStream src = new FileInputStream(backupDB);
                            FileChannel src1 = src.getChannel();
                            FileOutputStream dst2 = new FileOutputStream(currentDB);
                            FileChannel dst1 = dst2.getChannel();
                            // Copies the whole backup, from offset 0 for its full size, over the
                            // current database file.
                            dst1.transferFrom(src1,0L,src1.size());
                            src1.close();
                            src.close();
                            dst1.close();
                            dst2.close(); 
                            // Reopens the store so later bookmark reads see the restored data.
                            AppUtils.bookmarkStore = new UserDataHelper(AppUtils.appContext);
                            Toast.makeText(AppUtils.appContext, R.string.msg_mmenu_restore_result_OK, Toast.LENGTH_LONG).show();
                    }
                    } catch (Exception e) {
                    // Errors are passed to the caller unchanged.
                    throw (e);
            }

    }

}

/*
 * Backs a library screen. The constructor reads the current database and reading-tab mode, fills
 * libraryItems with book entries from that database, and fills loadedItems with reading-history
 * rows from the bookmark store. It may then start a background thread that asks the server for the
 * newest database version and posts true to updateAvailable. deleteItem and removeItem change
 * bookmark-store rows and then rebuild loadedItems in place. formatDuration and splitDuration turn
 * a seconds count into day, hour and minute text. settings.textsType and settings.language key
 * both the update-check timestamp and the bookmark lookups.
 */
package com.syvero.reader.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import android.database.Cursor;

import com.syvero.reader.AppUtils;
import com.syvero.reader.GitaDatabase;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.ServerCommunicator;
import com.syvero.reader.UserDataHelper;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.model.BookEntry;
import com.syvero.reader.model.BookInfo;
import com.syvero.reader.model.ChapterItem;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cLibViewModel extends ViewModel {
    /**
     * Posted only from the worker thread, hence postValue rather than setValue; nothing here ever
     * posts false.
     */
    public MutableLiveData<Boolean> updateAvailable = new MutableLiveData<>();
    public List<BookEntry> libraryItems;
    public GitaDatabase settings;
    /**
     * Picks which history query runs and which columns are read: 1 also reads the row id into
     * timestamp, 0 also reads size, format, edition, page count, description and flags.
     */
    public int readMode;
    public List<BookInfo> loadedItems;

    /**
     * Both lists are filled synchronously on the calling thread before any network work starts.
     */
    public cLibViewModel() {
        settings = AppUtils.getDatabase();
        readMode = AppUtils.getReadingTabMode();
        loadLibraryItems();
        loadItems();
        Thread asyncTask = new Thread(() -> checkForUpdate());
        if (shouldCheckForUpdate()) {
            if (AppUtils.isNetworkAvailable()) {
                // The time is stored, with commit, before the request runs, so a failed or slow
                // request still suppresses another check for 24 hours for this text type and
                // language pair.
                AppUtils.prefs.edit().putLong(PrefKeys.lastRemindUpdateDbTimePrefix + settings.textsType + settings.language, System.currentTimeMillis()).commit();
                asyncTask.start();
            }
        }
    }

    /**
     * The query string is appended to the URL and also passed as name/value pairs with "GET". A
     * null response, a success value other than 1, or an empty "gitabases" array ends quietly.
     * Only the first element's "gbversion" is compared with the local version: "12" against local
     * 11 posts true, against 12 posts nothing.
     */
    private void checkForUpdate() {
        try {
            String url;
            ServerCommunicator mServerCommunicator = new ServerCommunicator();
            List nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("lang", settings.language));
            nameValuePairs.add(new BasicNameValuePair("type", settings.textsType));
            url = AppUtils.serverUrl + AppUtils.fallbackUrl;
            url += "?lang=" + settings.language + "&type=" + settings.textsType;

            JSONObject jObj = mServerCommunicator.makeHttpRequest( url, "GET", nameValuePairs);

            if (jObj == null)
                return;

            int success = jObj.getInt("success");
            if (success != 1) {
                return;
            } else {
                JSONArray gBooks = jObj.getJSONArray("gitabases");
                if(gBooks == null)
                    return;
                if(gBooks.length() == 0)
                    return;
                JSONObject gbList = (JSONObject) gBooks.get(0);
                int iNewDBVersion = Integer.valueOf(gbList.getString("gbversion"));
                if(iNewDBVersion > settings.getDbVersion())
                    updateAvailable.postValue(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key reads as 0, so the first run always checks. With a stored time of 1,000,000
     * ms, the next check is allowed once now exceeds 87,400,000.
     */
    private boolean shouldCheckForUpdate()
    {
        String key = PrefKeys.lastRemindUpdateDbTimePrefix + settings.textsType + settings.language;
        long day_time = 24 * 60 * 60 * 1000L;
        //default check 24 hrs after latest check
        if(AppUtils.prefs.getLong(key, 0) + day_time < System.currentTimeMillis())
            return true;
        return false;
    }

    /**
     * A nonzero timestamp is set only when readMode is 1, and deletes by row id; otherwise rows
     * matching the fields string are deleted. The list is then rebuilt so it mirrors the store.
     */
    public void deleteItem(BookInfo bookInfo) {
        if(bookInfo.timestamp != 0){
            AppUtils.bookmarkStore.deleteReadingFById(bookInfo.timestamp);
        }
        else{
            AppUtils.bookmarkStore.deleteReading(bookInfo.fields);
        }
        if(loadedItems != null)
            loadedItems.clear();
        loadItems();
    }

    /**
     * Reuses the existing list object so holders of the reference see the new contents. Entries
     * with position below 4 get selected from hasTexts. A failure fetching the bookmark label is
     * reported, and the entry is still added without a tag.
     */
    public void loadLibraryItems() {
        if (libraryItems == null)
            libraryItems = new ArrayList<BookEntry>();
        else
            libraryItems.clear();
        Cursor cursor = settings.getBooks(0);
        if( cursor.moveToFirst()) {
            do {
                BookEntry be = new BookEntry(settings.textsType, settings.language);
                be.load(cursor);

                if (be.position < 4){
                    //also check if texts with this id exist
                    be.selected = settings.hasTexts(be);
                }

                try{
                    if (AppUtils.bookmarkStore != null)
                        be.tag = AppUtils.bookmarkStore.getBookmarkLabel(be, settings.textsType, settings.language);
                }catch(Exception e){
                    ErrorReporter.reportError(e);
                }

                libraryItems.add(be);
            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    public void loadItems() {
        try {
            // Everything sits in one try. If the query fails, loadedItems keeps its old contents.
            // A failure on a later row is reported and leaves the list holding only the rows added
            // so far.
            Cursor cursor = AppUtils.bookmarkStore.queryReadingHistory(readMode);
            if (loadedItems == null)
                loadedItems = new ArrayList<BookInfo>();
            else
                loadedItems.clear();

            if( cursor.moveToFirst()) {
                do {
                    BookInfo bookInfo = new BookInfo();
                    if (readMode == 1){
                        bookInfo.timestamp = cursor.getLong(cursor.getColumnIndex(UserDataHelper.KEY_ID));
                    }
                    // The fields string drives the lookups below: its first two parts pick the
                    // database, the third is parsed as the book id and the fourth as the song id.
                    bookInfo.fields = cursor.getString(cursor.getColumnIndex(UserDataHelper.KEY_FIELDS));

                    GitaDatabase dbObject = AppUtils.libraryManager.getDatabase(bookInfo.getFirstPart(), bookInfo.getSecondPart());

                    try {
                        //get the root position item to get a note or hidden status
                        Cursor cBook = dbObject.getBookCursor(Integer.valueOf(bookInfo.getThirdPart()));
                        if (cBook != null && cBook.moveToFirst()) {
                            bookInfo.note = cBook.getString(cBook.getColumnIndex(GitaDatabase.KEY_NOTE)).toLowerCase();
                            // progress is the sum of the index-only and hidden columns, and hidden
                            // is true for any nonzero sum; 1 and 0 give progress 1 and hidden
                            // true.
                            int iTotalHide = cBook.getInt(cBook.getColumnIndex(GitaDatabase.KEY_INDEXONLY)) + cBook.getInt(cBook.getColumnIndex(GitaDatabase.KEY_HIDDEN));
                            bookInfo.hidden = ( iTotalHide != 0 ) ;
                            bookInfo.progress = iTotalHide;
                            cBook.close();
                        }

                    } catch (Exception e) {
                        ErrorReporter.reportError(e);
                    }


                    bookInfo.coverUrl = cursor.getString(cursor.getColumnIndex(UserDataHelper.KEY_AUTHOR));
                    bookInfo.publisher = cursor.getString(cursor.getColumnIndex(UserDataHelper.KEY_PUBLISHER));

                    bookInfo.language = cursor.getString(cursor.getColumnIndex(UserDataHelper.KEY_CATEGORY));
                    bookInfo.rating = cursor.getInt(cursor.getColumnIndex(UserDataHelper.KEY_RATING));
                    bookInfo.year = cursor.getInt(cursor.getColumnIndex(UserDataHelper.KEY_YEAR));
                    // A year value of 4 marks a song row; progress is then replaced by the sum of
                    // the two song line-count columns.
                    if (bookInfo.year == 4){
                        //for songs ,get the progress from song element
                        Cursor cBook = dbObject.getSongsCursor(Integer.valueOf(bookInfo.getThirdPart()), Integer.valueOf(bookInfo.getFourthPart()));
                        if (cBook != null && cBook.moveToFirst()) {
                            int iTotalHide = cBook.getInt(cBook.getColumnIndex(GitaDatabase.KEY_SONG_HINDI_LINES)) ;
                            iTotalHide += cBook.getInt(cBook.getColumnIndex(GitaDatabase.KEY_SONG_BENGALI_LINES)) ;
                            bookInfo.progress = iTotalHide;
                        }
                    }
                    bookInfo.updatedTime = cursor.getInt(cursor.getColumnIndex(UserDataHelper.KEY_UPDATED_TIME));
                    // Start and end are epoch milliseconds. created keeps the raw start, while
                    // isbn and series get relative PrettyTime text such as "3 days ago". A
                    // formatting failure leaves those unset but keeps the row.
                    Date now = new Date(cursor.getLong(cursor.getColumnIndex(UserDataHelper.KEY_START_TIME)));
                    bookInfo.created = now.getTime();
                    try {
                        PrettyTime formatter = new PrettyTime();
                        String sDate = formatter.format(now);
                        bookInfo.isbn = sDate; //set the date in bookInfo.isbn
                        now = new Date(cursor.getLong(cursor.getColumnIndex(UserDataHelper.KEY_END_TIME)));
                        sDate = formatter.format(now);
                        bookInfo.series = sDate;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(readMode == 0)
                    {
                        bookInfo.size = cursor.getInt(cursor.getColumnIndex(UserDataHelper.KEY_SIZE));
                        bookInfo.format = cursor.getString(cursor.getColumnIndex(UserDataHelper.KEY_FORMAT));
                        bookInfo.edition = cursor.getString(cursor.getColumnIndex(UserDataHelper.KEY_EDITION));
                        bookInfo.pageCount = cursor.getInt(cursor.getColumnIndex(UserDataHelper.KEY_PAGE_COUNT));
                        bookInfo.author = cursor.getString(cursor.getColumnIndex(UserDataHelper.KEY_DESCRIPTION));
                        bookInfo.flags = cursor.getInt(cursor.getColumnIndex(UserDataHelper.KEY_FLAGS));
                        bookInfo.lastOpened = 0;
                        // lastOpened stays 0 unless the item is hidden and flags is nonzero.
                        // 100/flags is integer division: updatedTime 5 and flags 3 give 5*33 =
                        // 165, and flags above 100 give 0.
                        if(bookInfo.hidden)
                            if (bookInfo.flags != 0)
                                bookInfo.lastOpened = (bookInfo.updatedTime * (100/bookInfo.flags));
                    }

                    loadedItems.add(bookInfo);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Deletes every row with this fields string, inserts the item again through insertReadingF,
     * then rebuilds loadedItems.
     */
    public void removeItem(BookInfo bookInfo) {
        AppUtils.bookmarkStore.deleteReading(bookInfo.fields);
        AppUtils.bookmarkStore.insertReadingF(bookInfo);
        if(loadedItems != null)
            loadedItems.clear();
        loadItems();
    }

    /**
     * Hours per day defaults to 1. Each nonzero part is joined with its time_labels entry,
     * separated by ", ". For 3,900 s the parts are 1 day, 0 hours and 5 minutes, giving two
     * labelled parts. If all parts are zero, including any duration under 60 s, the
     * less-than-a-minute string is returned. The loop indexes the three-element split array, so
     * time_labels may hold at most three entries.
     */
    public static String formatDuration(long duration){
        int hrs_per_day = AppUtils.prefs.getInt("PREF_READ_HRS_PER_DAY", 1);

        int[] hrsMinsSecs = splitDuration(hrs_per_day, duration);

        String[] timeLabels = AppUtils.resources.getStringArray(R.array.time_labels);
        String formattedTime = "";
        for(int i = 0 ; i < timeLabels.length ; i++ ){
            if ( hrsMinsSecs[i] != 0 )
                formattedTime += (formattedTime.isEmpty()?"": ", ") + hrsMinsSecs[i] + " " + timeLabels[i];
        }
        if (formattedTime.isEmpty())
            formattedTime = AppUtils.resources.getString(R.string.txt_less_then_minute);

        return formattedTime;
    }


    /**
     * duration is in seconds, and a "day" is hrs_per_day hours; leftover seconds are dropped. With
     * hrs_per_day 8 and 30,000 s, SEC_DAY is 28,800, which gives 1 day, 1,200 s left, 0 hours and
     * 20 minutes. An hrs_per_day of 0 makes SEC_DAY zero, and the division throws
     * ArithmeticException.
     */
    public static int[] splitDuration(int hrs_per_day, long duration){

        int days, hrs, mins;
        long totalSeconds = duration;

        final int SEC_DAY = hrs_per_day*60*60;
        final int SEC_HOUR = 60*60;
        final int SEC_MINUTE = 60;

        days = (int)totalSeconds / SEC_DAY;
        totalSeconds -= ((long)days * SEC_DAY);

        hrs = (int)totalSeconds / SEC_HOUR;
        totalSeconds -= ((long)hrs * SEC_HOUR);

        mins = (int)totalSeconds / SEC_MINUTE;

        int[] hrsMinsSecs = {days, hrs, mins};
        return hrsMinsSecs;
    }

    /**
     * Null items are skipped. The first failure is reported and stops the loop, so the remaining
     * items keep their previous detail.
     */
    public void refreshQuoteLinks(BookEntry be, ArrayList<ChapterItem> items) {

        try {
            //check for links for each item
            for (int i = 0; i < items.size(); i++) {
                ChapterItem item = items.get(i);
                //get links for quote if it exists
                if (item != null) {
                    item.detail = AppUtils.bookmarkStore.findBookmarkLabel(be.id, item.key, settings.textsType, settings.language);
                }
            }
        }catch(Exception e){
            ErrorReporter.reportError(e);
        }
    }
}

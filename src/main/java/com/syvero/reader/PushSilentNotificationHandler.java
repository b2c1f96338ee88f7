/*
 * Handles a silent push message of type "text_vip" by picking a random verse from the local texts
 * database and showing it as a notification in place of the pushed one. onNotificationProcessing
 * fills the shared context, resources, preferences and language fields, then calls
 * pickRandomVerse, which reads those fields and uses getArrayResource to load chapter and verse
 * lists from string-array resources. The chosen row ID and language are saved in preferences
 * before the extender puts the reference in the title and the verse in the body.
 */
package com.syvero.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Environment;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import android.text.Html;

import com.syvero.reader.compare.ErrorReporter;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.io.File;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class PushSilentNotificationHandler extends NotificationExtenderService {
    Context context;
    Resources resources;
    SharedPreferences preferences;

    String language;

    /**
     * Holds the chosen verse's plain text, its printable reference and the row ID that is saved in
     * preferences.
     */
    private class VerseResult {
        public String text;
        public String reference;
        public long id;

        /**
         * Builds the reference from the book's level count: with 4 levels, chapter 2, section 3,
         * number 5 and abbreviation "BG" give "BG 2.3.5"; with 3 levels it gives "BG 3.5"; any
         * other value uses the number alone, "BG 5".
         */
        public String formatReference(String bookAbbrev, String chapter, String section, String number, int levels)
        {
            String ref = "";
            if(levels == 4)
                ref = chapter + "." + section + "." + number;
            else if(levels == 3)
                ref = section + "." + number;
            else
                ref = number;

            return bookAbbrev + " " + ref;
        }
    }

    /**
     * Appends "/Gitabase/" to the external storage path, falling back to the app's internal files
     * directory when the storage directory is null.
     */
    private String getGitabaseFolder(Context context) {
        File ext_storage_dir = Environment.getExternalStorageDirectory();
        if(ext_storage_dir == null)
            ext_storage_dir = context.getFilesDir();
        return ext_storage_dir.getPath() + "/Gitabase/";
    }

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult osNotificationOpenResult) {
        // optString returns the given empty default when the key is missing, so a message without
        // type "text_vip" is left to the library by returning false.
        String type = osNotificationOpenResult.payload.additionalData.optString("type", "");
        if(type == null)
            return false;
        if(!type.equals("text_vip")) {
            return false;
        }

        // These fields must be set before pickRandomVerse and getArrayResource run, since both
        // read them.
        context = this.getApplicationContext();
        resources = context.getResources();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The three-letter ISO language code selects which language's texts database is opened and
        // is stored alongside the verse ID.
        language = Locale.getDefault().getISO3Language();

        String folder = getGitabaseFolder(context);
        if(folder.isEmpty()) {
            return true;
        }

        GitaDatabase db = new GitaDatabase(folder, language, "texts");
        // If the database cannot be opened, the message is still reported as handled, so nothing
        // is shown.
        try { db.openDatabase(); }
        catch (android.database.SQLException ex) { return true; }

        VerseResult result = pickRandomVerse(db);
        if(result == null)
            return true;

        // Each value is committed synchronously before the notification is displayed, so the
        // stored ID and language match the verse that is shown.
        preferences.edit().putLong("pref_vip_text_id", result.id).commit();
        preferences.edit().putString("pref_vip_text_lang", language).commit();

        NotificationExtenderService.OverrideSettings notif = new NotificationExtenderService.OverrideSettings();
        // Puts the reference in the title and the verse in both the collapsed text and the
        // expandable big text; auto-cancel is off, so tapping does not dismiss the notification.
        notif.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                try {
                    builder.setContentTitle((CharSequence) result.reference);
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(result.text);
                    builder.setStyle(bigTextStyle);
                    builder.setContentText((CharSequence) result.text);
                    builder.setAutoCancel(false);
                } catch(Exception ex) { ex.printStackTrace(); return null; }

                return builder;
            }
        };

        displayNotification(notif);

        return true;
    }

    /**
     * Returns a uniform index from 0 to length-1; for example, length 5 gives range 4 and
     * nextInt(5), so 0 to 4. A length of 0 or less throws IllegalArgumentException, which
     * pickRandomVerse catches and reports.
     */
    private static int randomIndex(int length) {
        int size = length;
        int range = size - 1;
        int min = 0;

        if (range < 0) {
            throw new IllegalArgumentException("getRandomIndex: max must be greater than min");
        }
        Random r = new Random();
        return r.nextInt((range - min) + 1) + min;
    }

    // Workflow:
    // * get book codes from Settings
    // * randomly pick one chapter (format: <BOOK_CODE><CHAPTER_NUMBER>), based on language
    // * get list of verses for this chapter
    // * randomly pick one verse
    // * look up the verse text and its row ID
    private VerseResult pickRandomVerse(GitaDatabase db)
    {
        Cursor c = null;
        try {
            // The user's chosen chapter codes come from a string-set preference; when none was
            // saved, the default list from the notif_main_chapters_vals array is used.
            Set<String> chaptersToShow = preferences.getStringSet(context.getString(R.string.pr_notifs_enable_main_texts_key), null);
            String[] chapters = null;
            if (chaptersToShow == null)
                chapters = getArrayResource("notif_main_chapters_vals");
            else
                chapters = chaptersToShow.toArray(new String[chaptersToShow.size()]);

            if(chapters.length == 0)
                return null;

            String code = chapters[randomIndex(chapters.length)];

            int attempts = 0;
            // A code is a two-letter book code followed by an optional chapter number: "sb3" gives
            // book "SB" and chapter "3", while a bare "sb" gives chapter "0".
            String bookCode = code.substring(0, 2).toUpperCase();
            String chapterNumber = code.length() > 2 ? code.substring(2, code.length()) : "0";

            // get list of verses for the chapter from resources
            String versesStr = "";
            // Each element of the chapter's array is a comma-separated list of verse numbers, and
            // the element's index becomes the section; empty elements are skipped by retrying up
            // to 10 random picks, after which null is returned.
            String[] verses = getArrayResource("prabhupada_verses_" + code);
            int randomVerseIndex = -1;
            while(versesStr.isEmpty() && attempts < 10) {
                randomVerseIndex = randomIndex(verses.length);
                versesStr = verses[randomVerseIndex].trim();
                ++attempts;
            }

            if(versesStr.isEmpty())
                return null;

            // pick random verse separated by comma
            String[] verseNums = versesStr.split(",");

            if(verseNums.length == 0)
                return null;

            String verseNum = verseNums[randomIndex(verseNums.length)];

            // get book ID by short code
            String bookId = db.getBookFieldByCode(bookCode, GitaDatabase.primaryKeyColumn);

            // The book's level count decides how many of chapter, section and number are used in
            // the text lookup and in the reference.
            Cursor bc = db.getBookCursor(Integer.valueOf(bookId));
            if(!bc.moveToFirst())
                return null;

            int levels = bc.getInt(bc.getColumnIndex(GitaDatabase.levelsColumn));

            c = db.getTextCursor(bookId, chapterNumber, String.valueOf(randomVerseIndex), verseNum,
                    "", Integer.valueOf(levels));

            if(c == null)
                return null;

            if(!c.moveToFirst())
                return null;

            VerseResult result = new VerseResult();
            result.id = c.getInt(c.getColumnIndex(GitaDatabase.numsRowId));
            // The translation column holds HTML, so it is converted to plain text for the
            // notification.
            result.text = Html.fromHtml(c.getString(c.getColumnIndex(GitaDatabase.translation2Column))).toString();
            result.reference = result.formatReference(
                    bc.getString(bc.getColumnIndex(GitaDatabase.webAbbrevColumn)),
                    chapterNumber, String.valueOf(randomVerseIndex), verseNum, levels);

            return result;
        } catch (Exception e)
        {
            ErrorReporter.reportError(e);
            if(c != null)
                c.close();
        }
        return null;
    }

    /**
     * Looks up a string-array resource by name in this app's package; getIdentifier gives 0 when
     * no such resource exists, and then null is returned.
     */
    private String[] getArrayResource(String arr_name)
    {
        String packName = this.context.getPackageName();
        int styleID = resources.getIdentifier(arr_name, "array", packName);
        if(styleID == 0)
            return null;
        String[] rslt = resources.getStringArray(styleID);
        return rslt;
    }
}

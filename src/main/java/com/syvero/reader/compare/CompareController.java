/*
 * Offers the reader other installed versions of the current book and opens the same place in the
 * one chosen. showCompareMenu checks the feature licence, reads the book's compare code and asks
 * the library manager for matching books. It then opens a single match at once or shows a popup to
 * choose from. open builds an intent for a book view or a chapter view, depending on whether a
 * chapter number was given. The translate flag picks which search is run and which licence
 * feature, title and analytics event are used.
 */
package com.syvero.reader.compare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvero.reader.AppUtils;
import com.syvero.reader.ContextMenuPopup;
import com.syvero.reader.GitaDatabase;
import com.syvero.reader.OldChapterSongList;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.aDisplayBookActivity;
import com.syvero.reader.cDisplayChapter;
import com.syvero.reader.model.BookEntry;

import java.util.ArrayList;

/**
 * Compare menu of the chapter and book screens: lists the books of other installed gitabases
 * with the same compare code (translations: other languages; compare: same language) and opens
 * the same chapter (or book) in the one picked.
 */
public class CompareController {
    private final boolean translate;
    private final GitaDatabase database;
    private final BookEntry book;
    private final String songId;
    private final String chapterNo;
    private final FirebaseAnalytics analytics;

    public CompareController(boolean translate, GitaDatabase database, BookEntry book, String songId,
                             String chapterNo, FirebaseAnalytics analytics) {
        this.translate = translate;
        this.database = database;
        this.book = book;
        this.songId = songId;
        this.chapterNo = chapterNo;
        this.analytics = analytics;
    }

    public void showCompareMenu(final Context context, View anchor, final String scrollPosition) {
        // A failed licence check ends the menu here; each mode is checked under its own feature
        // id.
        if (!AppUtils.licenseChecker.checkFeature(translate ? 6745635 : 6745636, context, true)) return;
        String compareCode = database.getBookField(String.valueOf(book.id), GitaDatabase.compareCodeColumn);
        final ArrayList<ComparableBook> books = AppUtils.libraryManager.findRefs(translate, compareCode,
                database.textsType, database.language, book.id);
        if (books.isEmpty()) {
            Toast.makeText(context, R.string.msg_no_comparable_books, Toast.LENGTH_LONG).show();
            return;
        }
        // A single match needs no choice and opens directly, without logging the analytics event.
        if (books.size() == 1) {
            open(context, books.get(0), scrollPosition);
            return;
        }
        ContextMenuPopup popup = new ContextMenuPopup(context, anchor);
        // The first entry is a disabled heading with id 100. The book entries use their list index
        // as id, which the click handler maps back through books.get.
        popup.getMenu().add(0, 100, 0, translate ? R.string.msg_please_translate : R.string.msg_please_compare).setEnabled(false);
        for (int i = 0; i < books.size(); i++)
            popup.getMenu().add(0, i, 0, Html.fromHtml(books.get(i).toDisplayString()));
        if (analytics != null) {
            Bundle params = new Bundle();
            params.putString("compare_code", compareCode);
            params.putString("dblang", database.language);
            analytics.logEvent(translate ? PrefKeys.translate : PrefKeys.compareFlag, params);
        }
        popup.setOnMenuItemClickListener(item -> {
            open(context, books.get(item.getItemId()), scrollPosition);
            return true;
        });
        popup.setShowIcons(false);
        popup.showPopup();
    }

    private void open(Context context, ComparableBook target, String scrollPosition) {
        Intent intent;
        // No chapter number means a whole book is open, so the target opens at book level.
        // book.position is sent as the level count, and a value of 4 picks the song list screen.
        if (chapterNo == null || chapterNo.isEmpty()) {
            intent = new Intent(context, book.position == 4 ? OldChapterSongList.class : aDisplayBookActivity.class);
            intent.putExtra(PrefKeys.bookId, String.valueOf(target.recordId));
            intent.putExtra(PrefKeys.levels, book.position);
            intent.putExtra(PrefKeys.songId, songId);
            // bookCode holds the target's language and bookSource its texts type, which is what
            // these extras take.
            intent.putExtra(PrefKeys.language, target.bookCode);
            intent.putExtra(PrefKeys.dbTypePref, target.bookSource);
        } else {
            intent = new Intent(context, cDisplayChapter.class);
            intent.putExtra(PrefKeys.BOOK_ID, String.valueOf(target.recordId));
            intent.putExtra(PrefKeys.SONG_ID, songId);
            intent.putExtra(PrefKeys.CHAPTER_NUM, chapterNo);
            intent.putExtra(PrefKeys.LANGUAGE, target.bookCode);
            intent.putExtra(PrefKeys.DB_NAME, target.bookSource);
            // Only the chapter intent carries the scroll position.
            intent.putExtra(PrefKeys.chapterScroll, scrollPosition);
        }
        context.startActivity(intent);
    }
}

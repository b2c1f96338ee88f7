/*
 * Represents one text entry read from the app's database and turns its columns into display
 * strings. loadFromId or loadFromCursor fills the row fields, then reads the book fields for
 * itemId, then fetches song fields when kind is 4, and finally derives displayTitle and fullText,
 * so those two are current only after a load. loadImages must run before injectImages, because
 * injectImages walks the images list that loadImages creates. Most branches in the two builders
 * depend on kind, noPrefix and code, which come from the book row.
 */
package com.syvero.reader.model;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;

import com.syvero.reader.AppUtils;
import com.syvero.reader.GitaDatabase;
import com.syvero.reader.R;
import com.syvero.reader.compare.ErrorReporter;

import java.util.ArrayList;

public class ContentItem {
    public String code, label = "", fullText, content, imagesKey, type, lang, chapterNo, altLabel;
    public int itemId, bookId, page, kind = 0, sortOrder, parentId;
    public String displayTitle, summary = "", bookName, shortTitle, title, pageText;
    public ArrayList<ImageItem> images;
    public boolean isSpecial;
    public boolean forceWide = false;
    public boolean noPrefix;

    /**
     * Rewrites each opening <img src="imageId" in the HTML so it points at the image's file URL,
     * adds a width setting taken from the illustration-size preference, and adds an onclick that
     * calls ImageClick.call with the file URL, the escaped caption and the remote URL. A null text
     * gives "". Example: with "large", <img src="a1" becomes <img src="FILE" width="90%"
     * onclick=... id="a1", where FILE is img.getFileUrl(). The rest of the tag is kept. Because
     * the pattern includes the closing quote, id "a1" does not match src="a10".
     */
    public String injectImages(String text) {
        if (text == null) {
            return "";
        }
        String widthProportion;

        // Any value other than "large" falls to the half-width, left-floated layout with a right
        // margin.
        boolean largeImages = AppUtils.prefs.getString("pref_illustration_size", "large").equals("large");
        if (largeImages) {
            widthProportion = "width=\"90%\"";
        }
        else {
            widthProportion = " width=\"45%\" align=\"left\" style= \"margin-right:10px;\"";
        }
        for (int i = 0; i < images.size(); i++) {
            ImageItem img = images.get(i);
            if (img == null || img.imageId.equals("")) {
                continue;
            }

            String patternS = "<img src=\"" + img.imageId + "\"";
            String patternR = "<img src=\"" + img.getFileUrl() + "\" " + widthProportion + " onclick=\"ImageClick.call('" + img.getFileUrl() + "', '" + img.escapedCaption() + "', '" + img.remoteUrl + "')\" id=\"" + img.imageId + "\"";

            text = text.replace(patternS, patternR);
        }
        return text;
    }

    /**
     * Queries rows by key and fills this item from the first one. A key with no rows leaves every
     * field as it was. Any exception is only printed, so the item may be left partly filled.
     */
    public void loadFromId(long key, GitaDatabase gitaDatabase, Context context) {
        try {
            Cursor cursor = gitaDatabase.getTextsForNums(key);
            if (cursor.moveToFirst()) {
                loadFromCursor(cursor, gitaDatabase, context);
            }
            cursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets type and lang before checking the cursor, so these two are set even when the cursor has
     * no rows. The moveToFirst call also rewinds a cursor that was already advanced.
     */
    public void loadFromCursor(Cursor cursor, GitaDatabase gitaDatabase, Context context) {
        type = gitaDatabase.textsType;
        lang = gitaDatabase.language;
        if (!cursor.moveToFirst()) return;
        itemId = cursor.getInt(cursor.getColumnIndex(GitaDatabase.textNumsBookIdColumn));
        if (type.equals("texts")) {
            // For the "texts" database, itemId 12 and 13 set forceWide, which makes buildFullText
            // return the content as plain text.
            if (itemId == 12 || itemId == 13) forceWide = true;
        }
        bookId = cursor.getInt(cursor.getColumnIndex(GitaDatabase.textNumsSongColumn));
        page = cursor.getInt(cursor.getColumnIndex(GitaDatabase.textNumsChapterColumn));
        chapterNo = cursor.getString(cursor.getColumnIndex(GitaDatabase.textNumsTxtNoColumn));
        content = cursor.getString(cursor.getColumnIndex(GitaDatabase.previewColumn));
        parentId = cursor.getInt(cursor.getColumnIndex(GitaDatabase.textOffsetColumn));
        sortOrder = cursor.getInt(cursor.getColumnIndex(GitaDatabase.songsTextSizeColumn));
        int imagesKeyIx = cursor.getColumnIndex(GitaDatabase.textIdKey);
        // A missing image-key column gives "", which makes loadImages return without touching
        // images.
        imagesKey = (imagesKeyIx == -1) ? "" : cursor.getString(imagesKeyIx);

        Cursor bookCursor = gitaDatabase.getBookCursor(itemId);
        // When no book row is found, kind keeps its value, 0 on a fresh item, and code, title and
        // summary keep theirs. With kind 0 the builders take the kind <= 2 branch.
        if (bookCursor != null && bookCursor.moveToFirst()) {
            kind = bookCursor.getInt(bookCursor.getColumnIndex(GitaDatabase.levelsColumn));
            code = bookCursor.getString(bookCursor.getColumnIndex(GitaDatabase.bookTypeColumn));
            bookName = bookCursor.getString(bookCursor.getColumnIndex(GitaDatabase.authorColumn));
            shortTitle = bookCursor.getString(bookCursor.getColumnIndex(GitaDatabase.compareCodeColumn));
            summary = bookCursor.getString(bookCursor.getColumnIndex(GitaDatabase.bookTitleColumn));
            title = bookCursor.getString(bookCursor.getColumnIndex(GitaDatabase.webAbbrevColumn));
            isSpecial = bookCursor.getInt(bookCursor.getColumnIndex(GitaDatabase.hasSanskritFlag)) == 1;
            noPrefix = false;
            // noPrefix is reset to false first, so a failed lookup of this column leaves false
            // rather than an earlier value.
            try {
                noPrefix  = bookCursor.getInt(bookCursor.getColumnIndex(GitaDatabase.isSimpleAltColumn)) == 1;
            }
            catch (Exception e) {
                // ignored: the column may be absent
            }
        }
        if (bookCursor != null) bookCursor.close();
        // Only kind 4 reads label and altLabel from the song table. For other kinds label stays ""
        // and altLabel stays null on a fresh item.
        if (kind == 4) {
            label = gitaDatabase.getSongField(itemId, bookId, GitaDatabase.songNameColumn);
            altLabel = gitaDatabase.getSongField(itemId, bookId, GitaDatabase.subtitleColumn);
        }
        // pageText and label must be set before the builders below: buildFullText reads pageText
        // and buildTitle reads label and altLabel.
        pageText = gitaDatabase.getChapterTitle(itemId, bookId, page, kind);
        displayTitle = buildTitle(true);
        fullText = buildFullText(false, context);
    }

    /**
     * Creates the images list first, so a key with no image rows leaves an empty list. Each row
     * becomes an ImageItem, whose path is built from newImageFolder and the texts type plus
     * language, and which is then saved to disk in row order.
     */
    public void loadImages(GitaDatabase gitaDatabase, String newImageFolder) {
        if (imagesKey.equals("")) {
            return;
        }
        images = new ArrayList<>();
        Cursor imgCursor = gitaDatabase.getImagesForText(imagesKey);
        if (imgCursor == null || !imgCursor.moveToFirst()) {
            return;
        }
        do {
            ImageItem item = new ImageItem(imgCursor, true);
            images.add(item);
            item.buildPath(newImageFolder, gitaDatabase.textsType + gitaDatabase.language);
            item.saveToDisk();
        } while (imgCursor.moveToNext());
    }

    /**
     * wantTitle picks title or summary as the base. For kind 4 with noPrefix false the result is
     * base + " " + label. For kind 4 with noPrefix true it is altLabel (or the base if altLabel is
     * empty) + ": " + label. Every other kind gives summary. A kind 4 result under 15 characters
     * is then replaced by summary + " " + label: altLabel "Intro" with label "Song" gives "Intro:
     * Song" (11 characters), which becomes summary + " Song".
     */
    public String buildTitle (boolean wantTitle) {
        String result = "";
        String baseTitle = wantTitle ? title : summary;
        try {
            if (kind > 2) {
                String prefix = (altLabel != null && !altLabel.isEmpty()) ? altLabel : baseTitle;
                String sep = ": ";
                result = prefix + sep + label;
                if (!noPrefix) {
                    result = baseTitle + " " + label;
                }
                if (kind != 4) {
                    result = summary;
                }
            } else {
                result = summary;
            }
            if (kind == 4) {
                if (result.length() < 15) {
                    result = summary + " " + label;
                }
            }
        }
        catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        result = result.replace("\n", "").replace("\r", "");
        return result;
    }

    /**
     * For kind above 2, forceWide returns content as one plain-text line. Code "TLKS" returns
     * content, with separators converted for English. Other codes give "page.chapterNo
     * chapterText", with "bookId." in front for kind 4, and noPrefix gives chapterText alone.
     * Example: kind 4, bookId 2, page 3, chapterNo "14", noPrefix false and pageText "Intro" give
     * "2.3.14 Intro".
     */
    public String buildFullText(boolean truncateChapter, Context context) {
        String result = "";
        try {
            if (kind > 2) {
                if (forceWide) {
                    // Remove html formatting
                    String plainText = Html.fromHtml(content).toString().replace("\n", " ");
                    return plainText.replace("\n", "").replace("\r", "");
                }
                String chapterText;
                // pageText is used only for a positive page without noPrefix. truncateChapter then
                // blanks the chosen text, but a chapterNo longer than two characters that starts
                // with "0.", such as "0.5", switches back to content afterwards.
                if (page > 0 && !noPrefix) {
                    chapterText = pageText;
                } else {
                    chapterText = content;
                }
                if (truncateChapter) {
                    chapterText = "";
                }
                if (chapterNo.length() > 2) {
                    if (chapterNo.substring(0, 2).equals("0.")) {
                        chapterText = content;
                    }
                }
                if (code.equals("TLKS")) {
                    // Talks: English text gets its dialogue separators converted
                    if (lang.equals("eng")) {
                        result = normalizeSeparators();
                    } else {
                        result = content;
                    }
                } else {
                    // Include the verse number for reference
                    if (kind == 4) {
                        String prefix = noPrefix ? "" : bookId + ".";
                        result = prefix + page + "." + chapterNo + " " + chapterText;
                    } else {
                        result = page + "." + chapterNo + " " + chapterText;
                    }
                    if (noPrefix) {
                        result = chapterText;
                    }
                }
            } else {
                // For kind up to 2, isSpecial gives the str_text string plus chapterNo. Otherwise
                // content is kept as is if it already contains the localized chapter word in any
                // letter case; if not, chapterNo "5" gives "<chapter word> 5 : content". Kind 1,
                // and kind 2 with noPrefix, end with content in both cases.
                if (isSpecial) {
                    result = context.getString(R.string.str_text) + " " + chapterNo;
                }
                else  {
                    String chapterWord = context.getString(R.string.txt_chapter);
                    if (content.toUpperCase().contains(chapterWord.toUpperCase())) {
                        result = content;
                    }
                    else {
                        result = chapterWord + " " + chapterNo + " : " + content;
                    }
                    if (kind == 1) {
                        result = content;
                    }
                    if (kind == 2 && noPrefix) {
                        result = content;
                    }
                }
            }
        }
        catch (Exception e) {
            // A throw, such as from a null chapterNo or code, is reported and leaves whatever
            // result held at that point, which is "" when no branch had assigned it yet.
            ErrorReporter.reportError(e);
        }
        result = result.replace("\n", "").replace("\r", "");
        return result;
    }

    /**
     * Turns each " @ " in content into ". ", so "Q @ A" becomes "Q. A". A null content is reported
     * and yields "".
     */
    private String normalizeSeparators() {
        String converted = "";
        try {
            converted = content.replace(" @ ", ". ");
        }
        catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return converted;
    }
}

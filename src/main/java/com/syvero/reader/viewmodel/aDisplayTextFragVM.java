/*
 * Loads one text record from a book database into public fields, marks the user's stored
 * highlights and any search hits in it as HTML spans, and builds the full HTML page, with inline
 * CSS and JavaScript, that a web view shows for it. A host screen first calls loadForActivity or
 * loadForCompare. Both run loadFromBundle, which reads the record, its neighbours, chapter sizes,
 * reference count and related-book link; loadForActivity then also marks search hits when the
 * host's row id matches. buildPage must come after loading, because it reads the text fields, the
 * highlight lists and the toolbar flags that loading sets. The other public methods reuse the
 * loaded location to save reading-list entries and progress through AppUtils.bookmarkStore, to
 * find the matching record in other databases, and to build share text and duration JSON.
 */
package com.syvero.reader.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.syvero.reader.AppUtils;
import com.syvero.reader.GitaDatabase;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.UserDataHelper;
import com.syvero.reader.compare.ComparableBook;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.model.BookInfo;
import com.syvero.reader.model.ContentItem;
import com.syvero.reader.model.TextRange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class aDisplayTextFragVM extends CommonViewModel {

    /**
     * Set during loading when location.chapterNo appears in the list from AppUtils.getVerseParts;
     * it adds the 'special' toolbar icon and a dotted left border on the translation block.
     */
    public boolean hasSpecial = false;

    /**
     * The loaded record. Nearly every non-loading method dereferences it, so those methods need a
     * load that got at least as far as creating it.
     */
    public ContentItem location;
    /**
     * Row id taken from the bundle; used for the text URL, for matching the host's textRowId, and
     * in stored notes.
     */
    public long recordId = 0;

    /**
     * Together with language, picks the database from AppUtils.libraryManager and forms the first
     * two parts of noteKey.
     */
    public String dbType;
    /**
     * Overwritten from the bundle on load. buildPage takes its first two characters for the html
     * lang attribute, so a shorter value makes buildPage return "".
     */
    public String language = "eng";
    /**
     * Built in loadTexts by textDb.buildTextUrl(recordId).
     */
    public String textUrl;

    /**
     * Filled in loadTexts with HTML converted by Html.fromHtml and trailing newlines removed; it
     * is the only text part that never gets applyDiacritics.
     */
    public String sanskrit;
    public String translit;
    /**
     * Word-by-word text; buildPage shows it, with its toggle image, only when it is non-empty and
     * location.isSpecial is set.
     */
    public String wbw;
    /**
     * Any "<br>&mdash;" sequences are removed on load. Search id 6 and the primary highlight list
     * both write into this string.
     */
    public String translation;
    /**
     * Search id 7 and the secondary highlight list write into this string, after loadTexts has
     * injected any images.
     */
    public String purport;

    /**
     * Set true by loadHighlights when any note row exists for this text, and shows the notes icon
     * in the toolbar.
     */
    public boolean hasNotes = false;
    /**
     * Notes stored with place 1; markHighlights applies them to the translation.
     */
    public List<TextRange> primaryHighlights;
    /**
     * Notes stored with place 2; markHighlights applies them to the purport.
     */
    public List<TextRange> secondaryHighlights;
    /**
     * True only when the "L"-prefixed book exists and getNums returns a row for the same location;
     * it controls the related-lectures link at the end of the page.
     */
    public boolean hasRelated;
    /**
     * Id from getBookIdByCode, or -1 when no such book exists; it is only looked up for databases
     * of the texts type.
     */
    public int relatedId;
    /**
     * Count from countTextRefs for this text's reference; when it is above zero, buildToolbar
     * shows a refs icon with this number as a badge.
     */
    public int refCount;
    public String heading;
    public int displayMode = 1;

    /**
     * Next and previous ids are only fetched when location.kind > 2; otherwise they keep their
     * earlier values, which start at 0.
     */
    public int nextId;
    public int prevId;

    /**
     * Computed as the negation of the stored font preference equalling "yes". When true,
     * applyDiacritics is skipped in loadTexts and the Diakritics font family is added to the
     * translation, purport and popup CSS.
     */
    public boolean useDefaultFont = false;

    /**
     * Database picked from AppUtils.libraryManager by dbType and language in loadFromBundle;
     * getStatsKey allows it to be null.
     */
    public GitaDatabase textDb;

    /**
     * Set to AppUtils.appContext during loading; buildNoteRecord, readHighlight and buildPage read
     * it afterwards.
     */
    private Context context;

    /**
     * Space-separated hit offsets copied from the host view model by loadForActivity; isSameText
     * also treats a non-null value as proof that a search was applied here.
     */
    String searchData = null;
    public String searchQuery = null;
    String[] searchTokens = null;
    /**
     * Created on first use in loadSearchHits and sorted by SearchHit.sortKey once every hit has
     * been added.
     */
    ArrayList<SearchHit> searchHits ;
    /**
     * Number of hits, equal to the token count divided by 4; it also equals the highest srch_N
     * span id written into the text.
     */
    public int searchResultCount = 0;
    public int searchResultIndex = 0;

    // where the text lies in its chapter (sizes in characters), for the reading progress
    public int chapterStart;
    /**
     * Filled by the same getSizeTotal query as chapterStart, with the last argument false instead
     * of true.
     */
    public int chapterSize;
    // reference of the English original (textnums.service2), and the user's text error report
    public String originKey = "";
    /**
     * Empty by default; nothing in this class writes to it.
     */
    public String errorDescription = "";

    /**
     * Scratch state shared with markHighlights: computeWindow sets both fields, and the search
     * loops shrink windowSize by windowStep after each miss.
     */
    int windowSize;
    int windowStep;

    /**
     * Read from the service2 column only for forceWide records; buildToolbar shows a mail icon
     * when it is non-empty and language is "rus".
     */
    public String originMail = "";
    /**
     * HTML list of topics built only for forceWide records and placed under the translation by
     * buildPage.
     */
    private String topicsHtml = "";

    /**
     * Runs every loading step in order inside one try block. Null extras return at once and leave
     * all fields as they were. Any exception is reported and swallowed, so the steps after the
     * failing one never run and their fields keep their previous values.
     */
    private void loadFromBundle(Bundle extras) {
        try{
            if (extras == null) {
                return;
            }

            // Must run before loadTexts, which reads useDefaultFont to decide whether to apply
            // diacritics.
            loadFontPreference();

            language = extras.getString(PrefKeys.language);
            dbType = extras.getString(PrefKeys.dbTypePref);
            recordId = extras.getLong(PrefKeys.rowId);

            context = AppUtils.appContext;
            textDb = AppUtils.libraryManager.getDatabase(dbType, language);
            // One cursor feeds location, the forceWide columns, loadTexts and originKey. It is
            // read repeatedly before the variable is reused for the related-book query.
            Cursor cursor = textDb.getTextsForNums(recordId);

            location = new ContentItem();
            location.loadFromCursor(cursor, textDb, context);
            location.loadImages(textDb, AppUtils.getCachePath());
            // Neighbour ids are only looked up for kinds above 2, the same test that
            // hasMultiplePages uses.
            if(location.kind > 2) {
                prevId = textDb.getAdjacentId(location.itemId, location.bookId, location.page, location.kind, false);
                nextId = textDb.getAdjacentId(location.itemId, location.bookId, location.page, location.kind, true);
            }
            // The verse list may be null. Example: for {"1","5"} and chapterNo "5", indexOf gives
            // 1 and hasSpecial becomes true; for a null list foundIdx is -1 and hasSpecial is
            // false.
            String[] hasSpTexts = AppUtils.getVerseParts(context, location.shortTitle,
                        String.valueOf(location.bookId), String.valueOf(location.page), location.kind);
            int foundIdx = hasSpTexts != null? Arrays.asList(hasSpTexts).indexOf(location.chapterNo):-1;
            hasSpecial = foundIdx != -1;


            // For forceWide records, the column read for originMail is reused as originKey below,
            // and the text-number column is passed as the topic keys.
            if(location.forceWide) {
                originMail = cursor.getString(cursor.getColumnIndex(GitaDatabase.service2Column));
                String topicUrlsStr = cursor.getString(cursor.getColumnIndex(GitaDatabase.textNumsTxtNoColumn));
                Cursor topicCursor = textDb.getLettersByTopic(topicUrlsStr);
                topicsHtml = "";
                // Each topic row joins columns 0 and 1 with " > ". Example: two rows give "2
                // topics:<br/><b>1.</b> a > b<br/><b>2.</b> c > d<br/>". With no rows topicsHtml
                // stays "".
                if (topicCursor.moveToFirst()) {
                    topicsHtml = topicCursor.getCount() + " topics:<br/>";
                    int n = 1;
                    do {
                        topicsHtml += "<b>" + n + ".</b> " + topicCursor.getString(0) + " > " + topicCursor.getString(1) + "<br/>";
                        ++n;
                    } while (topicCursor.moveToNext());
                }
            }

            // Runs after location is loaded, because loadTexts reads location.images for the
            // purport.
            loadTexts(cursor);
            originKey = cursor.getString(cursor.getColumnIndex(GitaDatabase.service2Column));
            chapterStart = textDb.getSizeTotal(location.itemId, location.bookId, location.page, location.kind, true);
            chapterSize = textDb.getSizeTotal(location.itemId, location.bookId, location.page, location.kind, false);

            // The reference format depends on kind, as in buildReference; e.g. "2.13" for kinds
            // other than 2 and 4.
            String reference = buildReference();
            refCount = textDb.countTextRefs(location.code, reference);

            // Fills the highlight lists before buildPage reads them; it also sets hasNotes.
            loadHighlights();
            hasRelated = false;
            // The related book's code is this book's code in upper case with an "L" prefix.
            // Example: "ab" is looked up as "LAB"; -1 means no such book, and then no query is
            // run.
            if(textDb.isTextsType()) {
                String key = textDb.getBookCodeById(location.itemId);
                key = key.toUpperCase();
                relatedId = textDb.getBookIdByCode("L"+key);
                if(relatedId != -1) {
                    cursor = textDb.getNums(relatedId, location.bookId, location.page, location.chapterNo, location.kind);
                    if(cursor != null && cursor.moveToFirst())
                        hasRelated = true;
                }
            }
        }
        catch(Exception e){ErrorReporter.reportError(e);}
    }


    /**
     * Reads the five text parts from the current cursor row. A null translation column throws at
     * the replace call, and loadFromBundle's catch then skips every later loading step.
     */
    private void loadTexts(Cursor cursor) {
        textUrl = textDb.buildTextUrl(recordId);
        // Html.fromHtml turns the stored markup into styled text; trimNewlines then returns it as
        // a plain string without trailing newlines, so tags in this column do not reach the page.
        sanskrit = trimNewlines(Html.fromHtml(cursor.getString(cursor
                .getColumnIndex(GitaDatabase.sanskritColumn))));
        translit = cursor.getString(cursor.getColumnIndex(GitaDatabase.translitTextColumn));
        wbw = trimNewlines(cursor.getString(cursor.getColumnIndex(GitaDatabase.transl1Column)));
        translation = cursor.getString(cursor.getColumnIndex(GitaDatabase.translation2Column));
        translation = translation.replace("<br>&mdash;", "");
        purport = cursor.getString(cursor.getColumnIndex(GitaDatabase.commentTextColumn));

        // Images are injected into the purport only, and before diacritics are applied, so
        // applyDiacritics also runs over the injected markup.
        if(location.images != null && location.images.size() > 0)
            purport = location.injectImages(purport);

        if(!useDefaultFont) {
            translit = AppUtils.applyDiacritics(translit, language);
            wbw = AppUtils.applyDiacritics(wbw, language);
            translation = AppUtils.applyDiacritics(translation, language);
            purport = AppUtils.applyDiacritics(purport, language);
        }

    }

    /**
     * Returns "" unless hasRelated is set. The resource format string receives chapterNo, and the
     * paragraph's click calls the page's ButtonClick bridge with 'lectures'.
     */
    private String buildRelatedLecturesLink(){
        if(!hasRelated) return "";
        String anchorLabel = String.format(AppUtils.resources.getString(R.string.txt_related_lectures_title), location.chapterNo);
        return "<p onclick=\"ButtonClick.call('lectures')\" id='lectures' class='extra_action'>"+anchorLabel +"</p>";
    }


    /**
     * Kind 2 gives chapterNo alone, kind 4 gives "bookId.page.chapterNo" (e.g. "1.2.13"), and
     * every other kind gives "page.chapterNo" (e.g. "2.13"). The result is passed to
     * countTextRefs.
     */
    private String buildReference(){
        String ref;
        if(location.kind == 2) ref = location.chapterNo;
        else {
            if(location.kind == 4)
                ref = location.bookId + "." + location.page + "." + location.chapterNo;
            else ref = location.page + "." + location.chapterNo;
        }
        return ref;
    }
    
    /**
     * Same as buildReference except that kind 4 also drops bookId. It feeds the edition label of
     * reading-list entries.
     */
    private String buildShortReference(){
        String ref;
        if(location.kind == 2) ref = location.chapterNo;
        else ref = location.page + "." + location.chapterNo;
        return ref;
    }

    /**
     * A missing preference reads as "no", so useDefaultFont is true unless "yes" was saved.
     */
    private void loadFontPreference() {
        SharedPreferences prefs = AppUtils.prefs;
        String pref_font_name = AppUtils.resources.getString(R.string.pr_font_key);
        String font = prefs.getString(pref_font_name, "no");
        useDefaultFont = !font.equals("yes");
    }


    /**
     * Orders hits by subtracting sortKey values, which keeps the order within the part first and
     * then by byte offset for the keys built in loadSearchHits.
     */
    private class SearchHit implements Comparable{
        public int start;
        public int end;
        public int verseId;
        public int sortKey;
        public int compareTo(Object another) {
            SearchHit comparable = (SearchHit) another;
            return this.sortKey - comparable.sortKey;
        }
    }

    /**
     * Wraps each hit in a span numbered srch_1 to srch_N inside translit, translation or purport.
     * Offsets are UTF-8 byte positions, so the text is edited as bytes. Any exception is reported,
     * and the hits processed so far stay applied.
     */
    private void loadSearchHits() {
        try {
            if(searchHits == null) searchHits = new ArrayList<>();

            if (searchData != null) {
                searchTokens = searchData.split(" ");
            }
            if (searchTokens == null) return;
            //four tokens per hit: text part id, (unused), start byte, byte length

            searchResultCount = searchTokens.length / 4;

            // Walks the hits from last to first, so that markup inserted for a later offset does
            // not move the earlier offsets in the same part, as long as the tokens list each
            // part's hits in ascending order.
            for (int i = searchResultCount - 1; i > -1; i--) {
                int fieldIdx = i * 4;
                // The first token picks the part through selectText: 7 is purport, 6 is
                // translation, and any other value is translit.
                String text = selectText(Integer.valueOf(searchTokens[fieldIdx]).intValue());
                byte[] originalText = text.getBytes("UTF-8");

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ByteArrayInputStream bis = new ByteArrayInputStream(originalText);

                int begin = Integer.valueOf(searchTokens[fieldIdx + 2]);
                // Example: tokens "6 0 10 4" give begin 10 and end 14, so bytes 0-9 are copied,
                // then the span opening for srch_1, bytes 10-13, "</span>", and the rest of the
                // text.
                int end = begin + Integer.valueOf(searchTokens[fieldIdx + 3]);

                byte[] chunk1 = new byte[begin];
                bis.read(chunk1, 0, begin);
                baos.write(chunk1);

                String markupFormat = "<span id='srch_%d' class='srch_res' onclick='alert(this.id);'>";
                // i+1 numbers the spans from 1, matching the loops in the page's
                // highlight_search_result and removeSearchSpans scripts.
                String markup = String.format(markupFormat, i+1);
                byte[] markupBuffer = markup.getBytes("UTF-8");
                baos.write(markupBuffer);

                byte[] chunk2 = new byte[end - begin];
                bis.read(chunk2, 0, end - begin);

                baos.write(chunk2);

                String closingMarkup = "</span>";
                markupBuffer = closingMarkup.getBytes("UTF-8");
                baos.write(markupBuffer);

                // The last chunk runs to the end of the original bytes, so an end beyond the text
                // length gives a negative array size and the catch below takes over.
                byte[] chunk3 = new byte[originalText.length - end];
                bis.read(chunk3, 0, originalText.length - end);

                baos.write(chunk3);

                byte[] markedUpBytes = baos.toByteArray();
                text = new String(markedUpBytes, "UTF-8");
                int id = Integer.valueOf(searchTokens[fieldIdx]).intValue();
                // Writes the marked text back into the same part, so the next iteration, with a
                // smaller offset, works on text that already holds this hit's markup.
                setTextByType(id, text);
                SearchHit hit = new SearchHit();

                markup = Html.fromHtml(text).toString();
                hit.start = markup.indexOf(markupFormat);
                hit.end = markup.indexOf(closingMarkup)-3;
                hit.verseId = Integer.valueOf(searchTokens[fieldIdx]);
                // The part id dominates and begin breaks ties. Example: part 6 at byte 120 gives
                // 60000120, which sorts before any part-7 hit. Begin must stay below 10000000 to
                // keep that order.
                hit.sortKey = hit.verseId * 10000000 + begin;
                searchHits.add(hit);

            }

            if(searchHits != null) Collections.sort(searchHits);

        }
        catch (Exception e) {ErrorReporter.reportError(e);}
    }







    /**
     * Appends to location.title the reference for its kind: "bookId.page.chapterNo" for 4,
     * "page.chapterNo" for 3, and chapterNo alone otherwise. Example: "Title 2.13" for kind 3.
     */
    public String getTitle() {
        String ref;
        if(location.kind == 4)
            ref = location.bookId + "." + location.page + "." + location.chapterNo;
        else if(location.kind == 3)
            ref = location.page + "." + location.chapterNo;
        else
            ref = location.chapterNo;

        return location.title + " " + ref;
    }

 /**
  * Example: language "eng" in a texts-type database gives "0_ReadStats-eng-texts"; other databases
  * use their textsType instead of "texts", and a null textDb gives "0_ReadStats".
  */
 public String getStatsKey() {
        return textDb == null ? ("0_ReadStats") :
                ("0_ReadStats" + "-" + textDb.language + "-" + ( textDb.isTextsType() ? "texts" : textDb.textsType ));
    }

    /**
     * True only when the reading table holds at least one row, counted with an empty condition,
     * and this text's noteKey has no saved reading.
     */
    public boolean shouldShowNotes(){
        boolean bNoteSaved = AppUtils.bookmarkStore.hasReading(noteKey());
        long nTotalNotes = AppUtils.bookmarkStore.countRowsWhere(UserDataHelper.readingTable, "");
        return nTotalNotes > 0 && !bNoteSaved;
    }

    public boolean isNotSaved(){
        return !AppUtils.bookmarkStore.hasReading(noteKey());
    }


    /**
     * Clears existing lists in place instead of replacing them, then sorts note rows by their
     * place column: 1 goes to the primary list, 2 to the secondary list, and any other place is
     * dropped. The cursor is closed on both the empty and the filled path.
     */
    public void loadHighlights() {
        if(primaryHighlights == null) primaryHighlights = new ArrayList<>();
        else primaryHighlights.clear();
        if(secondaryHighlights == null) secondaryHighlights = new ArrayList<>();
        else secondaryHighlights.clear();

        Cursor cursor = AppUtils.bookmarkStore.queryNotesForText(location.itemId, location.bookId,
                location.page, location.chapterNo, location.imagesKey, language, dbType);
        if(cursor.moveToFirst())
            hasNotes = true;
        else{
            cursor.close();
            return;
        }

        do {
            int place = cursor.getInt(cursor.getColumnIndex(UserDataHelper.placeColumn));
            TextRange tr = readHighlight(cursor);
            if(place == 1) primaryHighlights.add(tr);
            if(place == 2) secondaryHighlights.add(tr);
        } while (cursor.moveToNext());
        cursor.close();
    }

    /**
     * Icons come from the density folder with a "d" or "o" suffix chosen by theme, in a fixed
     * order: mail, special, notes, compare, translations, refs. The mail branch rebuilds the same
     * opening div with its icon added. Each icon's click calls ButtonClick with its own id.
     */
    private String buildToolbar(CommonViewModel avm) {
        String current_prefix = AppUtils.isTheme2Enabled() ? "d":"o";
        String dens = AppUtils.getDrawableMdpiFolder();

        String html = "<div id = 'toolbar'>";

        if(location.forceWide && !originMail.isEmpty() && language.equals("rus"))
            html = "<div id = 'toolbar'>" +
                    "<img onclick=\"ButtonClick.call('origin_mail')\" id='origin_mail' class='tb_img' src='./img/" + dens + "/" + "ic_original_mail_" + current_prefix + ".png'/>";

        if(hasSpecial) {
            html+="<img onclick=\"ButtonClick.call('special')\" id='special' class='tb_img2' "
                    + "src='./img/" + dens + "/ic_garland_" + current_prefix + ".png'/>";
        }
        if(hasNotes)
            html+="<img onclick=\"ButtonClick.call('notes')\" id='notes' class='tb_img' "
                    + "src='./img/" + dens + "/ic_notes_" + current_prefix + ".png'/>";
       if(avm.compareItems != null && avm.compareItems.size() > 0)
            html+="<img onclick=\"ButtonClick.call('compare')\" id='compare' class='tb_img' "
                    + "src='./img/" + dens + "/ic_compare_" + current_prefix + ".png'/>";
        if(avm.translationItems != null && avm.translationItems.size() > 0)
            html+="<img onclick=\"ButtonClick.call('transl')\" id='transl' class='tb_img' "
                    + "src='./img/" + dens + "/ic_translate_" + current_prefix + ".png'/>";
        if(refCount > 0) {
            html += "<img onclick=\"ButtonClick.call('refs')\" id='refs' class='tb_img' "
                    + "src='./img/" + dens + "/ic_refs_" + current_prefix + ".png'/><span class='nrefs'>" + refCount +"</span>";
        }
        html+="</div>";
        return html;
    }

     /**
      * Mirrors setTextByType, so the part ids from the search tokens read and write the same
      * field.
      */
     private String selectText(int id) {
        return id == 7 ? purport :
                (id == 6 ? translation : translit);
    }


    /**
     * Runs only the shared loading; unlike loadForActivity it never marks search hits.
     */
    public void loadForCompare(Bundle extras, aCompareItemsVM avm) {
        loadFromBundle(extras);
    }








    /**
     * Fills a BookInfo from location for the reading list. fields holds noteKey and becomes the
     * row key. coverUrl is altLabel for kind 4 when altLabel is non-empty, otherwise bookName.
     * language holds the title lines, publisher the chapter line (the translation for kinds up to
     * 2), edition the short reference, and author, year, size and format hold imagesKey, kind,
     * page and chapterNo.
     */
    private BookInfo buildNoteRecord(long time){
        BookInfo m = new BookInfo();
        m.fields = noteKey();
        m.updatedTime = time;
        m.coverUrl = location.kind == 4 &&
                location.altLabel != null && !location.altLabel.isEmpty()? location.altLabel : location.bookName;
        // With noPrefix, kind 4 gives "label\n(summary)"; without it, kind 4 gives
        // "summary\nlabel". Every other kind gives summary alone in both branches.
        if(location.noPrefix) {
            //title
            m.language = (location.kind == 4) ? location.label : location.summary;
            m.language += (location.kind == 4) ? "\n("+location.summary+")" : "";
        }
        else {
            m.language = (location.kind == 4) ? location.summary + "\n" : "";
            m.language +=  (location.kind == 4) ? location.label : location.summary;
        }

        m.publisher = location.kind > 2? AppUtils.resources.getString(R.string.txt_chapter) + " " + location.page + ": " + location.pageText : translation;
        m.edition = context.getString(R.string.str_text) + " " + buildShortReference();
        m.author = location.imagesKey;
        m.year = location.kind;
        m.size = location.page;
        m.format = location.chapterNo;
        return m;
    }

    /**
     * Sets how many words form a search phrase and how fast it shrinks. Examples: 9 words give
     * size 3, step 1; 25 words give size 4 (above 20); 2 words give 0, raised to 1; 1 word gives
     * size 0, which makes buildPhrase fall back to part of that word. The step is a quarter of the
     * size, at least 1.
     */
    private void computeWindow(String[] items) {
        windowSize = items.length / 3;
        if(items.length>20) windowSize = 4;
        if(windowSize == 0 && items.length == 2) windowSize = 1;
        windowStep = windowSize / 4;
        if(windowStep == 0) windowStep = 1;
    }

    /**
     * Search marks are applied only when the host's textRowId is this record, which means the
     * host's offsets belong to this text; empty offsets are skipped.
     */
    public void loadForActivity(Bundle extras, aDisplayTextActVM avm){
        try {
            loadFromBundle(extras);
            if (avm.textRowId == recordId) {
                searchData = avm.searchOffsets;
                searchQuery = avm.searchQuery;
                if (searchData != null && !searchData.equals(""))
                    loadSearchHits();
            }
        }
        catch (Exception e){ErrorReporter.reportError(e);}
    }

    /**
     * Removes trailing '\n' characters one at a time; '\r' is kept. An empty sequence throws at
     * charAt(-1), which the catch turns into an empty string.
     */
    private String trimNewlines(CharSequence string){
        try {
            while (string.charAt(string.length() - 1) == '\n')
                string = string.subSequence(0, string.length() - 1);
        }
        catch (Exception e){return  string.toString();}
        return string.toString() ;
    }

    /**
     * Returns the purport label only when showLabel is set and the record is neither forceWide nor
     * noPrefix; otherwise "".
     */
    public String purportLabel(boolean showLabel) {
        return (showLabel && !location.forceWide && !location.noPrefix)?
                AppUtils.resources.getString(R.string.txt_purport) : "";
    }


    /**
     * Passes the note through with this text's database, language, location fields and recordId,
     * so it must run after loading.
     */
    public long insertNote(int startVerse, int endVerse, int startPos, int endPos, int color, String noteText, String label, String originalText, String refference) {
        return AppUtils.bookmarkStore.insertNoteDetailed(dbType, language, location.itemId, location.bookId,
                location.page, location.chapterNo, recordId, startVerse, endVerse, startPos, endPos, color, noteText, label, originalText,refference);
    }


    /**
     * Maps note columns onto TextRange as markHighlights expects them: offset from startPos,
     * length from noteId (later the span id), count from endPos, index from type (later the "hl"
     * class suffix), and name from the note text that is searched for. The place value read here
     * is not used.
     */
    private TextRange readHighlight(Cursor cursor){
        TextRange r = new TextRange();
        r.offset = cursor.getInt(cursor.getColumnIndex(UserDataHelper.startPosColumn));
        r.length = cursor.getInt(cursor.getColumnIndex(UserDataHelper.noteIdColumn));
        r.count = cursor.getInt(cursor.getColumnIndex(UserDataHelper.endPosColumn));
        r.index = cursor.getInt(cursor.getColumnIndex(UserDataHelper.typeColumn));
        int place = cursor.getInt(cursor.getColumnIndex(UserDataHelper.placeColumn));
        UserDataHelper.getHighlightColor(r.index, context);
        r.name = cursor.getString(cursor.getColumnIndex(UserDataHelper.noteColumn));
        return r;
    }


    /**
     * Example: dbType "a", language "eng", itemId 12 and kind 4 with bookId 3 give "a|eng|12|3".
     * Every other kind ends in "|1".
     */
    public String noteKey() {
        String textType = location.kind == 4 ? String.valueOf(location.bookId) : "1";
        return dbType + "|" + language + "|" + location.itemId + "|" + textType;
    }

    /**
     * Assembles the full page: a head with CSS from theme colors and preferences, and scripts,
     * then a body with the verse blocks, the translation, then the toolbar or a break, then the
     * purport, the related link and the pagination footer. aRes is true only when avm is exactly
     * aCompareItemsVM, since getClass is compared, so subclasses count as not comparing. Any
     * exception is reported and "" is returned.
     */
    public String buildPage(CommonViewModel avm) {
        try {
            boolean aRes = avm.getClass().equals(aCompareItemsVM.class);

            int theme = AppUtils.isTheme2Enabled() ? R.style.GB_N : R.style.GB_O;

            int sanskr_color = AppUtils.getThemeColor(AppUtils.appContext, theme, R.attr.dt_sanskrit_color);
            int transli_color = AppUtils.getThemeColor(AppUtils.appContext, theme, R.attr.dt_translit_color);
            int wbw_color = AppUtils.getThemeColor(AppUtils.appContext, theme, R.attr.dt_wordbyword_color);
            int transl_color = AppUtils.getThemeColor(AppUtils.appContext, theme, R.attr.dt_transl_color);
            int purport_color = AppUtils.getThemeColor(AppUtils.appContext, theme, R.attr.dt_comment_color);
            int bg_color = AppUtils.getThemeColor(AppUtils.appContext, theme, R.attr.textdisplay_background);
            int link_color = AppUtils.getThemeColor(AppUtils.appContext, theme, R.attr.dt_textdisplay_link_color);
            int hl1 = AppUtils.getThemeColor(AppUtils.appContext, theme, R.attr.dt_text_highlight_color_quest);
            int hl2 = AppUtils.getThemeColor(AppUtils.appContext, theme, R.attr.dt_text_highlight_color_note);
            int hl3 = AppUtils.getThemeColor(AppUtils.appContext, theme, R.attr.dt_text_highlight_color_highl);
            int srch1 = AppUtils.getThemeColor(AppUtils.appContext, theme, R.attr.dt_text_color_search);
            int srch2 = AppUtils.getThemeColor(AppUtils.appContext, theme, R.attr.dt_text_highlight_color_search);
            // Masking to 24 bits drops the alpha byte for CSS. Example: 0xFF112233 becomes
            // "#112233".
            String sanskrHTMLColor = String.format("#%06X", (0xFFFFFF & sanskr_color));
            String translitHTMLColor = String.format("#%06X", (0xFFFFFF & transli_color));
            String wbwHTMLColor = String.format("#%06X", (0xFFFFFF & wbw_color));
            String translHTMLColor = String.format("#%06X", (0xFFFFFF & transl_color));
            String purporHTMLColor = String.format("#%06X", (0xFFFFFF & purport_color));
            String bgHTMLColor = String.format("#%06X", (0xFFFFFF & bg_color));
            String linkHTMLColor = String.format("#%06X", (0xFFFFFF & link_color));
            String hl1HTMLColor = String.format("#%06X", (0xFFFFFF & hl1));
            String hl2HTMLColor = String.format("#%06X", (0xFFFFFF & hl2));
            String hl3HTMLColor = String.format("#%06X", (0xFFFFFF & hl3));
            String srchHTMLColor = String.format("#%06X", (0xFFFFFF & srch1));
            String srchHlHTMLColor = String.format("#%06X", (0xFFFFFF & srch2));


            String justifyHTMLValue;
            SharedPreferences prefs = AppUtils.prefs;
            // The stored value, "left" by default, is placed directly into the translation and
            // purport text-align rules.
            justifyHTMLValue = prefs.getString("PREF_TEXT_ALIGN", "left");
            boolean vertical = AppUtils.isTheme2Enabled();
            String verticalSuffix = vertical ? "_d" : "";
            String dresolution = AppUtils.getDrawableMdpiFolder();

            Resources resources = context.getResources();
            String anchor_height = resources.getDimensionPixelSize(R.dimen.text_display_p_margin_bottom) + "px";

            String marginValue="";
            // The extra right margin, hyphenation and word spacing are added only when
            // paged-scroll mode is on, text is justified, and the page is not for comparison.
            if(prefs.getBoolean("PSModeEnabled", false) && justifyHTMLValue.equals("justify") && !aRes)
                marginValue = "margin-right: "+ resources.getDimensionPixelSize(R.dimen.paged_scroll_right_align)+"px; hyphens: auto; word-spacing: 4px;";
            // The CSS classes hl2, hl3 and hl4 match the "hl"+index spans from markHighlights, so
            // only type values 2 to 4 get a background. The srch_res classes match the spans from
            // loadSearchHits. onLoad calls toggleSanskrit once, so the verse blocks open with
            // avm.showSanskrit's visibility. In webviewScrollPage, e.g. with page height 800,
            // document height 3000, top 1500 and step 1: 3100 exceeds 3000, so the footer grows to
            // 180px while it is under 560px; 2380 does not exceed 3000, so the page scrolls by
            // 800.
            String html = "<!DOCTYPE html><html lang=\"" + language.substring(0, 2) + "\">" +
                    "<head>" +
                    "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, target-densityDpi=device-dpi\">" +
                    "<script src='./jq.js'></script>" +
                    "<script src='./popup.js'></script>" +

                    "<style>" +
                    "\n"+
                    "#divBottomPaginationFooter {   height:10px;}" +
                    ".body_styles {   padding-left: 4px;   padding-right: 10px;   padding-bottom: 50px;}" +
                        ".androidFix {\n" +
                        "    overflow:hidden !important;\n" +
                        "    overflow-y:hidden !important;\n" +
                        "    overflow-x:hidden !important;\n" +
                        "}" +

                    "blockquote{\n" +
                    "   border-left: 5px solid " + translHTMLColor + ";" +
                    "\n   font-size: 90%;" +
                    "   line-height:1.2;" +
                    "   padding-left:10px;" +
                    "   left:20px;" +
                    "   margin: 10px auto;" +
                    "   width:auto;" +
                    "   max-width:90%;" +
                    "}" +
                    "\n" +
                    ".extra_action{   text-decoration:underline;" +
                    "\n   text-decoration-style: dotted;" +
                    "   margin-top:20px;" +
                    "      " +
                    "  color: " + translHTMLColor + ";" +
                    "\n      " +
                    "  font-size: 70%;" +
                    "        font-weight: normal;\n}" +
                    "img{" +
                    "   display: inline;" +
                    "   height: auto;" +
                    "   max-width: 90%;" +
                    "  margin: 0;  " +
                    "  border-radius: 4%;" +
                    "}" +
                    "#toolbar {\n" +
                    "   margin-top: 8px;" +
                    "   white-space: nowrap;  " +
                    "  -webkit-touch-callout: none;" +
                    "\n   -webkit-user-select: none;" +
                    "\n   -khtml-user-select: none;" +
                    "\n   -moz-user-select: none;" +
                    "\n   -ms-user-select: none;" +
                    "\n   user-select: none;" +
                    "}\n" +


                    ".tb_img {\n" +
                    "   margin-right: 30px;" +
                    "   opacity: 0.3;" +
                    "}\n" +
                    ".tb_img2 {\n" +
                    "   margin-right: 16px;" +
                    "   opacity: 0.7;" +
                    "}\n" +
                    ".nrefs { font-size:5pt; margin-top:6px;margin-left:-34px;opacity: 0.5;  color: " + translHTMLColor + ";}"+

                    ".wbw_img {\n" +
                    "opacity: 0.2; display: block;\n  margin-left: auto;\n  margin-right: auto;" +
                    "}\n" +
                    ".hl2 {\n" +
                    "background: " + hl1HTMLColor + ";" +
                    "}\n" +
                    ".hl3 {\n" +
                    "background: " + hl2HTMLColor + ";" +
                    "}\n" +
                    ".hl4 {\n" +
                    "background: " + hl3HTMLColor + ";" +
                    "}\n" +
                    "@font-face {\n" +
                    "    font-family: Diakritics;\n" +
                    "    src: url(\"gt.ttf\")\n" +
                    "}" +
                    "@font-face {\n" +
                    "    font-family: Diakritics_i;\n" +
                    "    src: url(\"gti.ttf\")\n" +
                    "}" +
                    ".srch_res {" + "   color: " + srchHTMLColor + ";" + "}" +
                    ".srch_res_HL {" + "   color: " + srchHTMLColor + ";" + "   background: " + srchHlHTMLColor + ";" + "}" +
                    ".verseSanskrit {\n" +
                    "        margin-bottom:10px;    " +
                    "       color:" + sanskrHTMLColor + ";" +
                    "        text-align:center;    " +
                    "       font-size: 100%;" +
                    "}\n" +
                    ".verseTranslit {\n" +
                    "        font-family: Diakritics_i;" + "        margin-bottom:10px;    " +
                    "       color: " + translitHTMLColor + ";\n" +
                    "        text-align:center;    " +
                    "       font-size: 110%;" +
                    "}\n" +
                    ".verseTranslWBW i { color: " + translitHTMLColor + ";}" +
                    ".verseTranslWBW {\n" +
                    "        font-family: Diakritics;" + "        color:" + wbwHTMLColor + ";" + "        margin-bottom:20px;   " +
                    "}\n" +
                    ".verseTransl2 {\n" +
                    (useDefaultFont ? "        font-family: Diakritics;" : "") +
                    "        color: " + translHTMLColor + ";\n" +
                    "        text-align: " + justifyHTMLValue + ";"+marginValue+
                    "        font-size: 100%; margin-bottom:" + anchor_height+";" +
                    (hasSpecial ? "border-left: 4px dotted; padding-left:10px;" : "") +
                    "        font-weight: bold;\n" +
                    "}\n"+
                    ".ltr_topics{" +
                    "        color: "+wbwHTMLColor+";\n"+
                    "        font-size: 50%;"+
                    "        font-weight: normal;\n"+
                    "}" +
                    ".versePurport {\n" +
                    (useDefaultFont ? "        font-family: Diakritics;" : "") +
                    "        color: " + purporHTMLColor + ";\n" +
                    "        font-size: 100%;" +
                    "        text-align: "+justifyHTMLValue+";"+marginValue+
                    "        font-weight: normal;\n" +
                    "}\n" +
                    "        a:link {\n" +
                    "        color: " + linkHTMLColor + ";\n" +
                    "    }\n" +
                    "        p {\n" +
                    "        line-height: 120%; margin-bottom:" + anchor_height+";" +
                    "        padding: 0px;\n" +
                    "    }\n" +

                    ".popup_content {"+
                    "  color: "+translHTMLColor+"; "+
                    " border-radius: 10px;  "+
                    " margin: 5px; "+
                    " padding: "+anchor_height+";"+(useDefaultFont ? "font-family: Diakritics;" : "")+
                    "  font-size: 80%; " +
                    " max-width: 60%; "+
                    " background: "+bgHTMLColor+"; "+
                    " border: 2px solid "+translHTMLColor+";"+
                    "}"+
                    ".versePopup_close{"+
                    "   float:right;"+
                    "   opacity: 0.3;"+
                    "}" +

                    "</style>" +

                    "<script language=\"javascript\">" +
                    "var sanskrVisible = " + avm.showSanskrit + ";" +
                    "function toggleSanskrit() {" +

                    "   var devanag = $('#" + "verseSanskrit" + "')[0];" +
                    "   var translit = $('#" + "verseTranslit" + "')[0];" +
                    "   var wbw = $('#" + "verseTranslWBW" + "')[0];"
                     + (avm.hideDevanagari ? "" : "   changeVis(devanag, sanskrVisible);") +

                    "   changeVis(translit, sanskrVisible);" +
                    "   changeVis(wbw, sanskrVisible ? " + (avm.hideWbw ? "false" : "true") + ":false);" +

                    "   changeVis($('#wbw_img')[0], sanskrVisible);" +

                    "   sanskrVisible = !sanskrVisible;" +
                    "   ButtonClick.saveVisibility('sanskr', sanskrVisible);  " +
                    "  window.scrollTo(0, 0);" +
                    "}" +
                    "function highlight_search_result(srch_new, srch_old){" +
                    "   try{" +

                    "     var prev_elem = $('#'+'srch_'+srch_old)[0];"+
                    "    var next_elem = $('#'+'srch_'+srch_new)[0];" +
                    "    if(next_elem) {" +
                    "       if(prev_elem) prev_elem.classList.remove('srch_res_HL');" +
                    "       next_elem.classList.add('srch_res_HL');" +
                    "       scrollIntoViewIfNeeded($('#'+'srch_'+srch_new));" +
                    "     }" +
                    "   }catch(err) {" +
                    "alert(err.message);" +
                    "}" +
                    "}" +
                    "function scrollIntoViewIfNeeded($target) {\n" +
                    "    if ($target.position()) {\n" +
                    "        if ($target.position().top < jQuery(window).scrollTop()){\n" +
                    "            //scroll up\n" +
                    "            $('html,body').animate({scrollTop: $target.position().top});\n" +
                    "        }\n" +
                    "        else if ($target.position().top + $target.height() >\n" +
                    "            $(window).scrollTop() + (\n" +
                    "                window.innerHeight || document.documentElement.clientHeight\n" +
                    "            )) {\n" +
                    "            //scroll down\n" +
                    "            $('html,body').animate({scrollTop: $target.position().top -\n" +
                    "                (window.innerHeight || document.documentElement.clientHeight)\n" +
                    "                    + $target.height() + window.innerHeight/3 }\n" +
                    "            );\n" +
                    "        }\n" +
                    "    }\n" +
                    "}" +
                    "function checkIfVerseIsVisible(){" +
                    "    $target = $('#'+'" + "verseTransl2" + "');"+
                    "    if ($target.position()) {\n" +
                    "        if ($target.position().top + $target.height() < jQuery(window).scrollTop()){" +
                    "           ReturnJSValue.returnJSValue('VerseVisible', 'false');" +
                    "           return;" +
                    "       }" +
                    "    } " +
                    "    ReturnJSValue.returnJSValue('VerseVisible', 'true');" +
                    "}" +
                    "function getScroll(){" +
                    "   return window.pageYOffset;" +
                    "}" +
                    "function changeVis(div, visibility){" +
                    "   if(typeof(div) == 'undefined' || div == null) return;" +
                    "   try{" +
                    "       var disp; var vis;" +
                    "       if(!visibility) {disp='none'; vis='hidden';}" +
                    "       else {disp='block';vis='visible';}" +
                    "    " +
                    "       div.style.display = disp;" +
                    "       div.style.visibility = vis;" +
                    "   } catch(e) { alert('Error ' + e.name + ':' + e.message ); }" +
                    "}" +
                    "var hideWBW="+avm.hideWbw+";" +
                    "function wbw_clicked(nm, dens, bSave) {" +
                    "   changeVis(document.getElementById('" + "verseTranslWBW" + "'), hideWBW);" +
                    "   hideWBW=!hideWBW;  " +
                    "  var action = 'hide'; if(hideWBW) action = 'show'; " +
                    "  var new_img = './img/'+dens+'/ic_'+action+'_wbw'+nm+'.png'; " +
                    "" +
                    "    document.getElementById('wbw_img').src = new_img;" +
                    "   if(bSave) ButtonClick.saveVisibility('wbw', hideWBW);" +
                    "}" +


                    "function removeSelection(elementId) {\n" +
                    "var element = document.getElementById(elementId);\n" +
                    "var parent = element.parentNode;" +
                    "while(element.firstChild) parent.insertBefore(element.firstChild, element);" +
                    "parent.removeChild(element);" +
                    "//var el_content = element.innerHTML;\n" +
                    "//var textnode = document.createTextNode(el_content);" +
                    "//element.parentNode.replaceChild(textnode, element);\n" +
                    "}" +
                    " function removeSearchSpans(nSpans){" +
                    "   try{ " + " var i; for(i=1;i<=nSpans;i++) { " +
                    " var element = $('#srch_'+i)[0]; " +
                    " if(element) { " +
                    " var parent = element.parentNode; " +
                    " while(element.firstChild)  " +
                    " parent.insertBefore(element.firstChild, element); " +
                    " parent.removeChild(element);" +
                    "}" +
                    "  } " +
                    "  } catch(err) { alert(err.message);}" +
                    "}" +

                    "function webviewScrollToY(y){" +
                    "   window.scroll(0, y);" +
                    "}" +

                    "function webviewScrollPage(step){" +
                    "   var doc = document.documentElement;\n" +
                    "   var top = (window.pageYOffset || doc.scrollTop)  - (doc.clientTop || 0);" +
                    "   var pageH = window.innerHeight;" +
                    "   var totalH = $(document).height();" +

                    "   if(step<0 && top==0) {ButtonClick.call('swipe_prev'); return;}" +

                    "   if(step>0 && top+2*step*pageH > totalH) " +
                    "   {" +
                    "        var diff = parseInt(top+2.1*step*pageH-totalH, 10); " +
                    "        var footer = document.getElementById('divBottomPaginationFooter');" +
                    "        var footerH = footer.clientHeight;" +
                    "        if(footerH < pageH*0.7) footer.style.height = diff + 'px'; " +
                    "        else {ButtonClick.call('swipe_next'); return;}" +
                    "   }" +

                    "   if(step>0 && top+1.1*step*pageH > totalH) " +
                    "   {" +
                    "       ButtonClick.call('swipe_next'); return;" +

                    "   }" +
                    "   window.scrollBy(0, step*pageH);" +
                    "}" +

                    "function webviewScrollToDiv(id){" +
                    "    var elem = document.getElementById(id);\n" +
                    "    var x = 0;\n" +
                    "    var y = 0;\n" +
                    "    while (elem != null) {\n" +
                    "        x += elem.offsetLeft;\n" +
                    "        y += elem.offsetTop;\n" +
                    "        elem = elem.offsetParent;\n" +
                    "    }\n" +
                    "    window.scrollTo(x, y);" +
                    "}" +


                    "function addSelection(noteID, selectedText, parentDivID) {\n" +
                    "var parent = document.getElementById(parentDivID);\n" +
                    "var el_content = element.value;\n" +
                    "var textnode = document.createTextNode(el_content);" +

                    "element.parentNode.replaceChild(textnode, element);\n" +
                    "}" +
            "" +
            " function onLoad(){" +
                    "    toggleSanskrit();"
                    + (aRes ? "" : " $('#versePopup').popup({autoopen:false}); " ) +
                    "}" +
                    "function showVersePopup(){" +
                    " $('#versePopup').popup('toggle');" +
                    "}" +
        "</script>" +
                    "</head>" +

                    "<body class='body_styles' onload='onLoad();'>";

            // The Devanagari, transliteration and word-by-word blocks appear only for
            // location.isSpecial records. Their ids match the ones toggleSanskrit and wbw_clicked
            // look up.
            String sanskritPart = "";
            if (location.isSpecial) {
                // The icon shows the action the next click will take: "show" when word-by-word is
                // hidden, otherwise "hide", with the theme suffix from verticalSuffix.
                String wbw_state = avm.hideWbw ? "show" : "hide";
                sanskritPart =
                        (!avm.hideDevanagari && sanskrit != null && !sanskrit.equals("") ? "<div class='verseSanskrit' id='" + "verseSanskrit" + "'>" + sanskrit + "</div>":"")
                             + (translit != null && !translit.equals("") ? "<div class='verseTranslit' id='" + "verseTranslit" + "'>" + translit + "</div>":"") +
                            ((wbw != null && !wbw.equals("")) ? "<img onclick=\"wbw_clicked('" + verticalSuffix + "', '" + dresolution + "', true)\" id='wbw_img' class='wbw_img' src='./img/" + dresolution + "/ic_" + wbw_state + "_wbw" + verticalSuffix + ".png'/>" +
                                    "<div class='verseTranslWBW' id='" + "verseTranslWBW" + "'>" + wbw + "</div>" : "");
            }

                // The translation gets the primary highlights; the page's checkIfVerseIsVisible
                // script looks up this block's id.
                String translPart = sanskritPart + "<div class='verseTransl2' id='" + "verseTransl2" + "'>" + markHighlights(translation, true) + "</div>";
                if(location.forceWide) {
                    // nextInt(24) + 1 gives 1 to 24, which picks one of the images sp1.jpg to
                    // sp24.jpg floated beside the translation; the topic list follows it.
                    int randomNum = new Random().nextInt((24 - 1) + 1) + 1;
                    translPart = "<div style=\"clear: left;\">\n" +
                            "    <p style=\"float: left; margin-right:16px;margin-top:4px\"><img src=\"img/sp/sp" + randomNum + ".jpg\" ></p>\n" +
                            translPart+
                            "<div class='ltr_topics'>" + topicsHtml + "</div>";
                }

            String cur_prefix = AppUtils.isTheme2Enabled() ? "d" : "o";
            // The popup section is added only outside comparison, the same condition under which
            // onLoad initialises it.
            if(!aRes) {
                translPart +=
                        "<section id='versePopup'>" + translation +
                                "<img class='versePopup_close' src='./img/" + dresolution + "/" + "ic_close_" + cur_prefix + ".png'>" +
                                "</section>";
            }

            // The purport gets the secondary highlights.
            String purportPart = "<div class='versePurport'>" +
                    markHighlights(purport, false) + "</div>";

                html += translPart + (aRes ? "<br/>" : buildToolbar(avm)) + purportPart;

            html+= buildRelatedLecturesLink();
            html +=  "<div id='divBottomPaginationFooter'></div>" + "</body></html>";
        return html;
            }
        catch (Exception e){ErrorReporter.reportError(e);}
        return "";
    }

    /**
     * Wraps each stored highlight in a clickable span. Each highlight is searched in text that
     * already contains the spans added before it. When offset and count are both -1, the first
     * third of the note text is searched and the span covers the note's full length; e.g. a
     * 9-character note searches its first 3 characters and, found at 40, spans 40 to 49. Other
     * notes are located by word phrases. An exception is reported and the text is returned with
     * the highlights applied so far.
     */
    private String markHighlights(String text, boolean primary) {
        try {
            List<TextRange> highlights = primary ? primaryHighlights : secondaryHighlights;
            for (int i = 0; i < highlights.size(); i++) {
                int start; int end = -1;
                TextRange tr = highlights.get(i);
                if(tr.offset == -1 && tr.count == -1) {
                    start = text.indexOf(tr.name.substring(0, tr.name.length() / 3));
                    if(start != -1) end = tr.name.length() + start;
                }
                else {
                    // Splits on whitespace; a single word is searched directly, and only on a miss
                    // does it go through the phrase search below.
                    String[] items = tr.name.split("\\s");
                    computeWindow(items);
                    String end_k = "";
                    boolean notFound = false;
                    if(items.length == 1) {
                        start = text.indexOf(items[0]);
                        if(start != -1) {
                            end_k = items[0];
                            end = start;
                        }
                        else notFound = true;
                    }
                    else start = -1;

                    // Example: "one two three four five six" gives a window of 2, so the loop
                    // searches "one two" and then "five six" after it. On each miss the window
                    // shrinks by 1, for at most 10 tries; once found, start is kept while the end
                    // phrase shrinks.
                    if (items.length > 1 || notFound) {
                        int begin_ke = 10; int end_ke = 10;
                        // search forward, shrinking the phrase window on each miss
                        do {
                            String begin_k = buildPhrase(items, windowSize, true);
                            end_k = buildPhrase(items, windowSize, false);
                            if(start == -1) start = text.indexOf(begin_k, 0);
                            if(start != -1) end = text.indexOf(end_k, start);
                            if(start == -1 || end == -1) windowSize -= windowStep;
                            begin_ke--;
                        } while ((start == -1 || end == -1) && windowSize > 0 && begin_ke > 0);

                        // Otherwise the end phrase is searched from the end of the text and the
                        // first word is then searched backwards from it, again with at most 10
                        // tries.
                        if (start == -1 || end == -1) {
                            // fall back to searching backwards from the end phrase
                            computeWindow(items);
                            do {
                                end_k = buildPhrase(items, windowSize, false);
                                String begin_k = buildPhrase(items, 1, true);
                                if(end == -1) end = text.lastIndexOf(end_k);
                                if(end != -1) start = text.lastIndexOf(begin_k, end);
                                if(end == -1) windowSize -= windowStep;
                                end_ke--;
                            } while ((start == -1 || end == -1) && windowSize > 0 && end_ke > 0);
                        }
                    }
                    // end points at the start of the end phrase until here; adding its length
                    // makes the span cover the whole phrase.
                    if (start != -1 && end != -1) end += end_k.length();
                }
                if (start != -1 && end != -1 && end - start > 0) {
                    String ref = "<span id='" + tr.length + "' class='hl" + tr.index + "' onclick='JSInterface.hl_click(" + tr.length + ")'>";
                    String beforeNote = text.substring(0, start);
                    String highlight = text.substring(start,end);
                    // A highlight that crosses a paragraph end is closed and reopened as its own
                    // paragraph, so the span does not sit across a paragraph boundary.
                    if(containsParagraph(highlight)){
                        highlight = "</p><p>" + ref + highlight + "</span></p>";
                    }
                    else highlight = ref + highlight + "</span>";
                    String afterNote = text.substring(end);
                    if (beforeNote != null && highlight != null && afterNote != null)
                        text = beforeNote + highlight + afterNote;
                }

            }
        }
        catch (Exception e){ErrorReporter.reportError(e);}
        return text;
    }

    /**
     * Case-insensitive test for a "</p>" tag in the string.
     */
    private boolean containsParagraph(String st){
        String[] endMarkups = {"</p>"};
        for (String original : endMarkups) {
            String test = st.toLowerCase();
            int idx = test.indexOf(original);
            if(idx != -1) return true;
        }
        return false;
    }

    /**
     * Returns the first or last windowSize words joined by spaces. A one-word window containing
     * hyphens is cut to its first or last hyphen part, e.g. "well-known" gives "well" or "known".
     * Window 0 uses the first word only: its first third as the begin phrase, e.g. "abcdefghi"
     * gives "abc", or from length minus a third up to but excluding the last character as the end
     * phrase, giving "gh". windowSize must not exceed items.length.
     */
    private String buildPhrase(String[] items, int windowSize, boolean isBegin) {
        //used when no spaces
        String phrase = "";
        if(windowSize == 0){
            int step = items[0].length() / 3;
            phrase = isBegin ? items[0].substring(0, step) : items[0].substring(items[0].length()-step, items[0].length()-1);
            return phrase;
        }
        String[] correctLengthItems = new String[windowSize];
        int start = isBegin ? 0 : (items.length - windowSize);
        for(int n =0; n<windowSize; n++)
            correctLengthItems[n] = items[start+n];
        phrase = TextUtils.join(" ", correctLengthItems);
        if(phrase.indexOf("-") != -1 && windowSize == 1) {
            String[] subwords = phrase.split("-");
            phrase = isBegin ? subwords[0] : subwords[subwords.length-1];
        }
        return phrase;
    }



    /**
     * Finds the row for this location's book, page and chapterNo in another database, where 0 from
     * findNumsId means no row. It tries an exact match first. For a single number it tries the
     * following numbers, e.g. "12" tries 13 to 21. For a range such as "12-14" it tries its first
     * number "12". It returns -1 when the database is missing, nothing matches, or chapterNo is
     * not numeric and parsing throws.
     */
    public long findVerseId(ComparableBook cb) {
        GitaDatabase db = AppUtils.libraryManager.getDatabase(cb.bookSource, cb.bookCode); if(db == null) return -1;
        try {
            long id = db.findNumsId( String.valueOf(cb.recordId), String.valueOf(location.bookId),
                    String.valueOf(location.page), location.chapterNo, "");
            if (id != 0) return id;

            long deltaId = 0;
            if(!location.chapterNo.contains("-")) {
                int iter = 1;
                do {
                    deltaId = db.findNumsId(String.valueOf(cb.recordId), String.valueOf(location.bookId),
                        String.valueOf(location.page), String.valueOf(Integer.valueOf(location.chapterNo) + iter), "");
                } while (++iter < 10 && deltaId == 0);
                if (deltaId != 0) return deltaId;
            }
            else {
                int dotIdx = location.chapterNo.indexOf("-");
                String start = location.chapterNo.substring(0, dotIdx);
                deltaId = db.findNumsId(String.valueOf(cb.recordId), String.valueOf(location.bookId),
                        String.valueOf(location.page), start, "");
                if (deltaId != 0) return deltaId;
            }
        }
        catch (Exception e) {ErrorReporter.reportError(e);}

        return -1;
    }

    /**
     * Looks up the row whose bookColumn equals bookValue for this location's itemId, bookId and
     * kind, and returns the host's index for its row id. It returns 0 when no row is found.
     */
    public int findRemoteId(aDisplayTextActVM avDisplayTextActVM, String bookColumn, String bookValue) {
        String bookId = String.valueOf(location.itemId);
        String kind = String.valueOf(location.bookId);
        Cursor cursor = textDb.getTextCursor(bookId, kind, bookColumn,
                bookValue, "", location.kind);

        if(cursor != null && cursor.moveToFirst()) {
            long numsId = cursor.getLong(cursor.getColumnIndex(GitaDatabase.numsRowId));
            return avDisplayTextActVM.indexOfVerse(numsId);
        }
        return 0;

    }



    /**
     * Writes a marked text back by part id: 7 is purport, 6 is translation, and any other id is
     * translit.
     */
    private void setTextByType(int id, String text) {
        if(id == 7) purport = text;
        else {
            if(id == 6) translation = text;
            else translit = text;
        }
    }

    /**
     * True only when the host shows this record and loadForActivity copied search offsets, which
     * may be empty.
     */
    public boolean isSameText(aDisplayTextActVM avDisplayTextActVM) {
        if(avDisplayTextActVM == null) return false;
        return  avDisplayTextActVM.textRowId == recordId && searchData != null;
    }


   /**
    * Saves the reading-list record with progress stored as pageCount. rating is set to 1 only when
    * reading is confirmed; otherwise it keeps the BookInfo default.
    */
   public boolean saveNote(int progress, int flags, long updatedTime, boolean readConfirmed, boolean forced){
        BookInfo note = buildNoteRecord(updatedTime);
        note.pageCount = progress;
        note.flags = flags;
        if(readConfirmed)
            note.rating = 1;
        return  AppUtils.bookmarkStore.saveReading(note, forced);
    }

    /**
     * Adds the stored reading time to the new duration and replaces the row. Example: a stored 120
     * plus 30 saves 150 after the old row is deleted; with no stored row, 30 is saved as is.
     */
    public void updateProgress(long durationSeconds) {
        BookInfo noteObj = buildNoteRecord(durationSeconds);
        Cursor cursor = AppUtils.bookmarkStore.queryReadingByRowId(noteObj.fields);
        if(cursor != null && cursor.moveToFirst()){
            int duration = cursor.getInt(cursor.getColumnIndex(UserDataHelper.readingTimeColumn));
            noteObj.updatedTime = duration + durationSeconds;
            AppUtils.bookmarkStore.deleteReading(noteObj.fields);
        }
        AppUtils.bookmarkStore.saveReading(noteObj, false);
    }


    /**
     * Formats the quote, the book title, the "Text" label, the scheme and an optional " - anchor".
     * The label is dropped when the scheme already starts with it, for kind 2, or for noPrefix
     * records. Diacritics are applied to the whole result whatever the font preference.
     */
    public String buildShareText(String anchor, String quote) {
        String scheme = location.buildFullText(!location.noPrefix, context);
        String title = AppUtils.resources.getString(R.string.str_text);
        if (scheme.startsWith(title) || location.kind == 2 || location.noPrefix)
            title = "";
        return AppUtils.applyDiacritics("\"" + quote + "\"\n( " + location.buildTitle(false) + ", "
                + title + " " + scheme + (!anchor.isEmpty() ? " - " + anchor : " ") + " )\n", language);
    }



    /**
     * Fills a JSON template by replacing its placeholder words with location values, one after
     * another. Every kind other than 2 and 3 nests book, volume, chapter and text; kind 3 drops
     * the volume level; kind 2 keeps only book and text. Example: a duration of 45 becomes "time":
     * 45.
     */
    public String buildDurationJson(int duration) {
        if (!textDb.isTextsType()) {
            String type = location.type;
        }
        String json = "{\n\t        \"book\":  {\n\t\t        \"volume\": {\n\t\t        \"chapter\": {\n\t\t\t        \"txt\": {\n\t\t\t\t        \"time\": durVal   \n\t\t\t\t\t\t}   }\t\t\t\t\t}\n\t   }\n}\n";
        json = json.replace("book", location.summary);
        json = json.replace("volume", String.valueOf(location.bookId));
        json = json.replace("chapter", String.valueOf(location.page)+" "+location.pageText);
        json = json.replace("txt", location.chapterNo);
        json = json.replace("durVal", String.valueOf(duration));

        if (location.kind == 3) {
            json = "{\n\t        \"book\":  {\n\t\t        \"chapter\": {\n\t\t\t        \"txt\": {\n\t\t\t\t        \"time\": durVal   \n\t\t\t\t\t\t}   \n\t\t\t\t\t}\n\t   }\n}\n";
            json = json.replace("book", location.summary);
            json = json.replace("chapter", String.valueOf(location.page)+" "+location.pageText);
            json = json.replace("txt", location.chapterNo);
            json = json.replace("durVal", String.valueOf(duration));
        }
        if (location.kind == 2) {
            json = "{\n" +
                    "        \"book\":  {" +
                    "\t\t\t        \"txt\": {\n" +
                    "\t\t\t\t        \"time\": durVal   " +
                    "\n\t\t\t\t\t\t" +
                    "}  \n" +
                    "\t   }\n" +
                    "}\n";
            json = json.replace("book", location.summary);
            json = json.replace("txt", location.chapterNo);
            json = json.replace("durVal", String.valueOf(duration));
        }
        return json;
    }

    /** A reading-list entry for this text, to be saved when the user adds the text to the reading list. */
    public BookInfo createReadingEntry() {
        // The entry carries 0 as its updatedTime, unlike saveNote and updateProgress, which pass a
        // time or duration.
        return buildNoteRecord(0);
    }

    /** Texts of books with chapters are read page by page through their chapter. */
    public boolean hasMultiplePages() {
        // The same kind test gates the prevId and nextId lookup and the chapter line in
        // reading-list entries.
        return location.kind > 2;
    }
}

/*
 * Runs a full-text search on a background thread and exposes the matches as pages. readArguments
 * must run first: it picks the database, the column to search and the sort mode from the Bundle.
 * startSearch then lets runSearch turn each cursor row into a SearchResult, with type labels built
 * from its match references and, for non-default sorting, a score used to reorder the list. It
 * posts true on searchDone when finished. resultPages stays null until then, so getPage and
 * getPageLiveData should only be called after that signal; each call loads titles and full text
 * for just the requested page.
 */
package com.syvero.reader.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;

import com.syvero.reader.AppUtils;
import com.syvero.reader.GitaDatabase;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.Paginator;
import com.syvero.reader.R;
import com.syvero.reader.SearchResult;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.StringUtils;
import com.syvero.reader.model.ContentItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchResultsVM extends ViewModel {
    /**
     * Number of results per page handed to the Paginator.
     */
    private int pageSize = 10;
    public String queryWord;
    public Paginator<SearchResult> resultPages;
    public MutableLiveData<Boolean> searchDone;
    public String searchIn, shlokaNumber, song, chapter, searchTitle;
    /**
     * Row count of the last search cursor; getSearchHeading reports it even if building some
     * results failed.
     */
    int resultCount = 0;
    public GitaDatabase database;
    public int levels;
    public String dbLang, dbType;
    /**
     * Holds an R.id sort option; any value other than sort_default makes runSearch score and sort
     * the results.
     */
    int sortBy;

    public SearchResultsVM() {
        searchDone = new MutableLiveData<>();
    }

    /**
     * Runs on the worker thread from startSearch, hence postValue rather than setValue. A null
     * cursor returns early, leaving resultPages unset and searchDone never posted.
     */
    private void runSearch() {

        Cursor rowCursor = database.searchTexts(queryWord, searchIn, shlokaNumber, song, chapter, "", levels);
        if (rowCursor == null)
            return;

        resultCount = rowCursor.getCount();
        List<SearchResult> results = new ArrayList<>();
        int i;
        String[] referList;
        String refer;
        if (rowCursor.moveToFirst()) {
            try {
                i = 1;
                while (true) {
                    SearchResult result = new SearchResult();
                    // The code relies on column order: the snippet sits five columns after the row
                    // id column and the reference list six columns after it.
                    result.rowId = rowCursor.getInt(rowCursor.getColumnIndex(GitaDatabase.textIndexRowId));
                    // the snippet and the match references follow the row id column
                    result.snippet = StringUtils.trimTrailingWhitespace(
                            Html.fromHtml(rowCursor.getString(
                                    rowCursor.getColumnIndex(GitaDatabase.textIndexRowId) + 5))
                    );
                    result.subtitle = "";
                    result.label = "";
                    // Numbers start at 1 in cursor order and are rewritten after sorting.
                    result.number = String.valueOf(i++);
                    refer = rowCursor.getString(rowCursor.getColumnIndex(GitaDatabase.textIndexRowId) + 6);
                    // The references are space-separated numbers read in groups of four per match.
                    referList = refer.split(" ");
                    addVerseCounts(rowCursor, result, referList);
                    result.refs = refer;
                    if (this.sortBy != R.id.sort_default)
                        result.distance = distanceScore(referList);
                    results.add(result);
                    if (!rowCursor.moveToNext())
                        break;
                }
                if (this.sortBy != R.id.sort_default) {
                    // Relies on SearchResult's natural ordering, which presumably compares the
                    // distance field set above.
                    Collections.sort(results);
                    for (i = 0; i < results.size(); ++i)
                        results.get(i).number = String.valueOf(i + 1);
                }
            } catch (Exception e) {
                // Results built before the failure are kept and still paginated below.
                e.printStackTrace();
            }
        }
        resultPages = new Paginator<>(results, pageSize);
        searchDone.postValue((Boolean.valueOf(true)));
        rowCursor.close();
    }

    public String getSearchHeading() {
        try {
            String queryWhere = searchIn;
            // Turns the searched column name into readable localized text, with "textindex"
            // meaning every column.
            queryWhere = queryWhere.replace(GitaDatabase.translitColumn, AppUtils.resources.getString(R.string.srch_results_in_sanskr));
            queryWhere = queryWhere.replace(GitaDatabase.transl2IndexColumn, AppUtils.resources.getString(R.string.srch_results_in_verses));
            queryWhere = queryWhere.replace(GitaDatabase.commentColumn, AppUtils.resources.getString(R.string.srch_results_in_comments));
            queryWhere = queryWhere.replace("textindex", AppUtils.resources.getString(R.string.srch_results_in_all));
            String resultTitle = AppUtils.resources.getString(R.string.text_searchresults_for);
            String suffix = searchTitle;
            if ((shlokaNumber != null) && (!shlokaNumber.equals(""))) {
                suffix = database.getBookField(shlokaNumber, GitaDatabase.webAbbrevColumn);
                suffix = AppUtils.formatVerseLabel(suffix, this.song, this.chapter, "", levels);
            }
            // The format string takes three arguments: where the search ran, the book or verse
            // suffix, and the result count.
            resultTitle = String.format(resultTitle, queryWhere, suffix, String.valueOf(resultCount));
            return resultTitle;
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            return "";
        }
    }

    public void startSearch() {
        // With a book id, the title becomes that book's code; a non-numeric id throws
        // NumberFormatException here.
        if ((shlokaNumber != null) && (!shlokaNumber.equals("")))
            searchTitle = database.getBookCodeById(Integer.valueOf(shlokaNumber));
        new Thread(new Runnable() {
            @Override
            public void run() {
                runSearch();
            }
        }).start();
    }

    public void readArguments(Bundle arguments) {
        int radioChecked;
        int sortResultsBy;

        queryWord = arguments.getString("QueryWord");
        shlokaNumber = arguments.getString(PrefKeys.bookId);
        song = arguments.getString("Song");
        chapter = arguments.getString("Chapter");
        levels = arguments.getInt("Levels");

        dbLang = arguments.getString("DBlang");
        dbType = arguments.getString("DBtype");

        boolean rez1 = dbLang == null;
        boolean rez2 = dbType == null;
        // If either language or type is missing, the default database is used.
        if (rez1 | rez2)
            database = AppUtils.getDatabase();
        else
            database = AppUtils.libraryManager.getDatabase(dbType, dbLang);

        searchTitle = dbType == null ? "" : dbType.toUpperCase();

        // An unknown or missing radio id (default 0) falls back to searching the whole text index.
        radioChecked = arguments.getInt("SearchIn", 0);
        switch (radioChecked) {
            case R.id.radio_search_everywhere:
                searchIn = "textindex";
                break;
            case R.id.radio_search_comment:
                searchIn = GitaDatabase.commentColumn;
                break;
            case R.id.radio_search_sanskrit:
                searchIn = GitaDatabase.translitColumn;
                break;
            case R.id.radio_search_verses:
                searchIn = GitaDatabase.transl2IndexColumn;
                break;
            default:
                searchIn = "textindex";
                break;
        }

        sortResultsBy = arguments.getInt("SortResultsBy", R.id.sort_default);
        sortBy = sortResultsBy;
    }

    public List<SearchResult> getPage(int pageNum) {
        // Titles and full text are rebuilt from the database on every call, so repeated requests
        // for a page repeat that work.
        List<SearchResult> resultList = resultPages.getPage(pageNum);

        for(int i = 0; i < resultList.size(); i++) {
            SearchResult result = resultList.get(i);
            ContentItem currentText = new ContentItem();
            currentText.loadFromId(result.rowId, database, AppUtils.appContext);
            result.title = currentText.buildTitle(true);
            result.fullText = currentText.buildFullText(false, AppUtils.appContext);
        }

        return resultList;
    }

    // every match is described by four numbers, the first one being its text type
    private static void addVerseCounts(Cursor rowCursor, SearchResult result, String[] referList) {
        String snippetVerseRef;
        int shlokaCount = 0, purportCount = 0;
        // Groups are read from the last one to the first; leftover tokens beyond a multiple of
        // four are ignored. For refs "6 1 10 4 7 1 30 5" the label becomes purport, then "purport,
        // shloka", and the counts below turn it into "purport(1), shloka(1)" in localized words.
        for (int j = referList.length / 4 - 1; j > -1; --j) {
            snippetVerseRef = referList[j * 4] + " " + referList[j * 4 + 1] + " " +
                    referList[j * 4 + 2] + " " + referList[j * 4 + 3];
            result.label = appendUnique(result.label, typeLabel(referList[j * 4]));
            // Only type 6 is counted as shloka and type 7 as purport. Other types still get the
            // shloka label from typeLabel but add to no count.
            if (Integer.valueOf(referList[j * 4]) == 6)
                ++shlokaCount;
            if (Integer.valueOf(referList[j * 4]) == 7)
                ++purportCount;
        }
        String uniFormString = AppUtils.resources.getString(R.string.text_searchresult_shloka);
        if (shlokaCount != 0){
            // Adds the count after each occurrence of the localized shloka word in the label.
            result.label = result.label.replace(uniFormString, uniFormString + "(" + shlokaCount + ")");
        }
        uniFormString = AppUtils.resources.getString(R.string.text_searchresult_purport);
        if (purportCount != 0){
            result.label = result.label.replace(uniFormString, uniFormString + "(" + purportCount + ")");
        }
    }

    private static String typeLabel(String s) {
        // Type 5 maps to the Sanskrit label and 7 to purport; every other type maps to shloka.
        if (Integer.valueOf(s) == 5)
            return AppUtils.resources.getString(R.string.text_searchresult_sanskrit);
        if (Integer.valueOf(s) == 7)
            return AppUtils.resources.getString(R.string.text_searchresult_purport);
        return AppUtils.resources.getString(R.string.text_searchresult_shloka);
    }

    private static String appendUnique(String oldString, String newString) {
        String result;
        if ((oldString == null) || (oldString.equals(""))) {
            result = newString;
        } else {
            result = oldString + ", " + newString;
            // The check matches substrings, so a label already contained anywhere in the old text
            // is not appended again.
            if (oldString.indexOf(newString) != -1) {
                result = oldString;
            }
        }
        return result;
    }

    private int distanceScore(String[] referList) {
        int vCount = referList.length / 4;
        // Sorting by number of results scores each row by how many four-number matches it has.
        if (this.sortBy == R.id.sort_by_numberresults)
            return vCount;
        if (this.sortBy == R.id.sort_by_result_distance) {
            // A single match scores -10000000, the same as a row with no neighbouring same-type
            // pair.
            if (vCount == 1)
                return -10000000;
            int min = 10000000;
            for (int k = 0; k < vCount; ++k) {
                // A match's end is its start (third number) plus its length (fourth number).
                int end = Integer.valueOf(referList[k * 4 + 2]) + Integer.valueOf(referList[k * 4 + 3]);
                if (k + 1 < vCount && Integer.valueOf(referList[(k + 1) * 4]) == Integer.valueOf(referList[k * 4])) {
                    // Gap between this match's end and the next match's start, counted only when
                    // both have the same type. For "6 1 10 4 6 1 30 5" the end is 14, the gap 30 -
                    // 14 = 16, and the score -16.
                    int distance = Integer.valueOf(referList[(k + 1) * 4 + 2]) - end;
                    if (distance < min)
                        min = distance;
                }
            }
            // Negated so a smaller gap gives a higher score.
            return -min;
        }
        return 0;
    }

    public LiveData<List<SearchResult>> getPageLiveData(int pageNum) {
        MutableLiveData<List<SearchResult>> liveData = new MutableLiveData<>();
        // setValue must be called on the main thread, and getPage's database loads also run on the
        // calling thread.
        liveData.setValue(getPage(pageNum));
        return liveData;
    }
}

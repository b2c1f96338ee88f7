/*
 * Receives text shared to the app with ACTION_SEND and turns it into a direct chapter jump, a
 * book-list filter or a full-text search. onCreate strips brackets from the text. If the text
 * holds a digit, onCreate reads a book code from its first three characters. Failing that,
 * detectBookFromText looks for part names that map to book code CC. normalizeReference then
 * reduces the text to a dotted number such as 2.13. A known book with a valid number opens at
 * once; otherwise selectGitabase picks a library and hands it to handleReference or searchByText.
 * The fields carry the parsed state between these steps, so they are filled before the later
 * methods read them.
 */
package com.syvero.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.syvero.reader.compare.ErrorReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SRReceiver extends Activity {

    /**
     * Set to "texts" when a book is recognised and cleared otherwise; together with language it
     * selects the database passed to findText.
     */
    String bookType;
    /**
     * "eng" or "rus" for a recognised book, chosen from the script of the prefix or part name;
     * empty when detectBookFromText finds no part name.
     */
    String language;
    /**
     * Empty means no book was recognised, and onCreate tests exactly that to choose between
     * opening a chapter and asking for a library. It starts as "" rather than null so equals()
     * works before any assignment.
     */
    String bookCode = "";
    /**
     * Shared text reduced by normalizeReference to pieces joined by dots; openBookList also passes
     * it to OldBookList as the text-number filter.
     */
    String reference;
    /**
     * Shared text as received, then bracket-stripped in onCreate, possibly part-prefixed in
     * detectBookFromText, and given diacritics in searchByText.
     */
    String queryText;
    /**
     * Keys from listTextKeys; openBookList and searchByText split a chosen key on ':' and use both
     * halves. selectGitabase sorts this list in place.
     */
    List<String> gitabaseNames;
    /**
     * Number of reference parts plus one; e.g. "2.13" gives 3 and a bare "5" gives 2.
     */
    int levelCount;

    /**
     * Runs only when no two-letter prefix matched. It assumes book CC and looks for a part name in
     * the upper-cased text. On a match it prefixes queryText with the part number, so
     * normalizeReference yields one more level. Example: "Adi 7.5" contains ADI, so language
     * becomes eng and queryText becomes "1.Adi 7.5", which normalizes to 1.7.5.
     */
    private void detectBookFromText()
    {
        // Only the search copy is upper-cased; the prefix is added to queryText in its original
        // case.
        String q = queryText.toUpperCase();

        bookType = "texts";
        language = "";
        bookCode = "CC";

        if (q.contains("ADI")) {
            language = "eng";
            queryText = "1." + queryText;
        }

        if (q.contains("MADHYA")) {
            language = "eng";
            queryText = "2." + queryText;
        }

        if (q.contains("ANTYA")) {
            language = "eng";
            queryText = "3." + queryText;
        }

        if (q.contains("АДИ")) {
            language = "rus";
            queryText = "1." + queryText;
        }

        // Three spellings of this part are accepted; two of them match only when followed by a
        // space.
        if (q.contains("МАДХЬЯ") || q.contains("МАДЬЯ ") || q.contains("МАДХЙА ")) {
            language = "rus";
            queryText = "2." + queryText;
        }

        if (q.contains("АНТЬЯ")) {
            language = "rus";
            queryText = "3." + queryText;
        }

        // No part name matched: the defaults set above are cleared so bookCode stays empty and
        // onCreate falls through to selectGitabase(false).
        if(language.equals("")) {
            bookType = "";
            bookCode = "";
        }
    }

    /**
     * Turns every character except digits, commas, carets and hyphens into a dot, then splits on
     * dots, drops empty pieces and rejoins with single dots. Example: "BG 2.13" becomes "...2.13",
     * splits to "", "", "", "2", "13" and rejoins as 2.13. A hyphen range such as "2.13-14"
     * survives unchanged. If anything throws before the join, the original text is returned.
     */
    private String normalizeReference(String textNum) {
        try {

            String delims = "[^0-9,^\\-]";
            String textNumFinal = textNum.replaceAll(delims, ".");
            // ';' and ':' were already turned into dots by the first pass, so only commas change
            // here.
            String delimsLast = "[\\,\\;\\:]";

            textNumFinal = textNumFinal.replaceAll(delimsLast, ".");
            String[] textNumParts = textNumFinal.split("\\.");

            ArrayList<String> finalParts = new ArrayList<String>();
            for (int i = 0; i < textNumParts.length; ++i) {
                if (!textNumParts[i].equals(""))
                    finalParts.add(textNumParts[i]);
            }

            textNum = TextUtils.join(".", finalParts);

            // Removes a hyphen that ended a piece together with the following dot, which merges
            // the pieces around it; e.g. "1.2- 5" becomes "1.2-.5" and then "1.25".
            textNum = textNum.replace("-.", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return textNum;
    }

    /**
     * Used after a library gName is chosen for text with no recognised book. A dotted reference
     * under 15 characters is checked for shape and opened as a book-list filter, and a bare number
     * opens the list at two levels. Anything else, such as a long string or a hyphen range without
     * a dot, is searched as text.
     */
    protected void handleReference(String gName)
    {
        try {
            boolean error = false;
            if (reference.contains(".") && reference.length() < 15) {
                String[] textNumParts = reference.split("\\.");

                if (textNumParts.length > 3)
                    error = true;

                // Unlike the check in onCreate, a three-part number is rejected here only when
                // both of its first two parts contain non-digits.
                if (textNumParts.length == 3 && (!isDigitsOnly(textNumParts[0]) && !isDigitsOnly(textNumParts[1])))
                    error = true;

                if(textNumParts.length == 2 && !isDigitsOnly(textNumParts[0]))
                    error = true;

                // Computed before the error test; e.g. "1.7.5" gives 4.
                levelCount = textNumParts.length + 1;

                if (error) {
                    Toast.makeText(this, R.string.msg_wrong_text_number, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                openBookList(gName);

            } else if(isDigitsOnly(reference)) {
                levelCount = 2;
                openBookList(gName);
            }
            else
                searchByText(gName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate so the content view is inflated with it.
            AppUtils.applyThemeFromPrefs(this);

            super.onCreate(savedInstanceState);
            setContentView(R.layout.search_request_receiver);

            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            // Only plain-text shares are processed; other intents pass through without action.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    try {
                        queryText = intent.getStringExtra(Intent.EXTRA_TEXT);
                        if (queryText == null) {
                            finish();
                            return;
                        }

                        // Feature gate checked through the license checker; on failure the
                        // activity closes without further work.
                        if (!AppUtils.licenseChecker.checkFeature(6745643, this, true)) {
                            finish();
                            return;
                        }

                        gitabaseNames = AppUtils.libraryManager.listTextKeys();
                        int size = gitabaseNames.size();

                        // No libraries are registered yet, so the account is loaded and the last
                        // used folder is scanned before listing again.
                        if (size == 0) {
                            AppUtils.loadAccount(this);
                            AppUtils.initAccountAndVersion(this);
                            String gitabaseFolder = AppUtils.prefs.getString("PREF_LastUSED_GitabaseFolder", "");
                            AppUtils.libraryManager.scanDirectory(gitabaseFolder, false);
                            gitabaseNames = AppUtils.libraryManager.listTextKeys();
                        }

                        // Brackets are removed so "(BG 2.13)" parses the same as "BG 2.13".
                        queryText = queryText.replace("(", "").replace(")", "").replace("[", "").replace("]", "").trim();
                        // matches() must fit the whole text, so the single required digit is
                        // wrapped in runs of any character on both sides.
                        Pattern p = Pattern.compile("(.)*(\\d)(.)*");  // the pattern to search for
                        Matcher m = p.matcher(queryText);
                        // check whether the text contains any digit
                        boolean bDigitsEncountered = m.matches();

                        if (bDigitsEncountered) {

                            String qTemp = queryText.toUpperCase();
                            // The first three characters must be a two-letter code plus a space;
                            // e.g. "bg 2.13" upper-cases to "BG ". SB and ШБ get four levels, BG
                            // and БГ three, and the Cyrillic codes select "rus".
                            if (qTemp.length() > 2 && qTemp.contains(".")) {
                                String b_code = qTemp.substring(0, 3);
                                bookType = "texts";
                                language = "eng";
                                levelCount = 3;

                                if (b_code.equals("SB ")) {
                                    bookType = "texts";
                                    bookCode = "SB";
                                    language = "eng";
                                    levelCount = 4;
                                } else if (b_code.equals("BG ")) {
                                    bookType = "texts";
                                    bookCode = "BG";
                                    language = "eng";
                                    levelCount = 3;
                                } else if (b_code.equals("БГ ")) {
                                    bookType = "texts";
                                    bookCode = "BG";
                                    language = "rus";
                                    levelCount = 3;
                                } else if(b_code.equals("ШБ ")) {
                                    bookType = "texts";
                                    bookCode = "SB";
                                    language = "rus";
                                    levelCount = 4;
                                }
                                else {
                                    // An unknown prefix clears the defaults so detectBookFromText
                                    // can try part names instead.
                                    bookType = "";
                                    bookCode = "";
                                    language = "";
                                }
                            }

                            // Also reached when the text is too short or has no dot, since
                            // bookCode then keeps its initial empty value.
                            if (bookCode.equals(""))
                                detectBookFromText();

                            // The whole text is normalized, prefix included; the letters and space
                            // become dots that are then dropped.
                            reference = normalizeReference(queryText);

                            if (!bookCode.equals("")) {
                                // This check is stricter than the one in handleReference. It fails
                                // on more than three parts, a non-digit in either of the first two
                                // of three parts, or in the first of two parts. A failing number
                                // falls back to text search. The last part may still hold a range
                                // such as 13-14.
                                boolean error = false;
                                String[] textNumParts = reference.split("\\.");

                                if (textNumParts.length > 3)
                                    error = true;

                                if(textNumParts.length == 3 && (!isDigitsOnly(textNumParts[0]) || !isDigitsOnly(textNumParts[1])))
                                    error = true;

                                if(textNumParts.length == 2 && !isDigitsOnly(textNumParts[0]))
                                    error = true;

                                if (error) {
                                    selectGitabase(true);
                                    return;
                                }

                                // Example: "2.13" splits into two parts, giving 3.
                                levelCount = textNumParts.length + 1;

                                GitaDatabase gitabase = AppUtils.libraryManager.findText(bookType, language);

                                // The library is rescanned once before giving up; after the second
                                // miss a toast is shown and the activity is left open.
                                if (gitabase == null) {
                                    AppUtils.loadAccount(this);
                                    AppUtils.initAccountAndVersion(this);
                                    String gitabaseFolder = AppUtils.prefs.getString("PREF_LastUSED_GitabaseFolder", "");
                                    AppUtils.libraryManager.scanDirectory(gitabaseFolder, false);
                                    gitabase = AppUtils.libraryManager.findText(bookType, language);
                                    if (gitabase == null) {
                                        Toast.makeText(this, R.string.error_gitabase_not_found, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }

                                // The book's primary key is looked up by bookCode, and the chapter
                                // opens from the split number parts.
                                String bookId = gitabase.getBookFieldByCode(bookCode, GitaDatabase.primaryKeyColumn);
                                AppUtils.openChapterFromRef(this, gitabase, bookId, textNumParts, levelCount);

                                finish();
                            } else {
                                // A number is present but the book is unknown, so a library is
                                // chosen and the text is treated as a reference.
                                selectGitabase(false);
                            }
                        } else {
                            // Without any digit, the text can only be a search query.
                            selectGitabase(true);
                        }
                    } catch (Exception ex) { ex.printStackTrace(); }
                }
            }
        } catch (Exception ex) { ErrorReporter.reportError(ex); }
    }

    /**
     * Chooses the library: the default from preferences if one is set, else the only listed key,
     * else the user's pick from a dialog. bSearch then routes the text to searchByText or
     * handleReference. With no preference and an empty list it returns and nothing is shown.
     */
    protected void selectGitabase(boolean bSearch)
    {
        try {
            String preferredGitabase = AppUtils.prefs.getString("PREF_DEFAULT_GITABASE", "");
            if(!preferredGitabase.equals("")) {
                if (bSearch)
                    searchByText(preferredGitabase);
                else
                    handleReference(preferredGitabase);
            } else {
                if(gitabaseNames.size() == 0)
                    return;
                // show selection dialog with list of supported Gitabases
                // selected Gitabase will be used for search
                Collections.sort(gitabaseNames);
                if(gitabaseNames.size() == 1) {
                    if (bSearch)
                        searchByText(gitabaseNames.get(0));
                    else
                        handleReference(gitabaseNames.get(0));
                } else {

                    int alertDialogThemeId = AppUtils.getThemeResourceId(
                            this, AppUtils.getThemeStyle(this), R.attr.myAlertDialogTheme);

                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(new ContextThemeWrapper(this, alertDialogThemeId));

                    // The title differs depending on whether the pick leads to a search or a
                    // reference lookup.
                    String title = getResources().getString(bSearch ? R.string.title_pls_select_gitabase_srch : R.string.title_pls_select_gitabase);
                    builder.setTitle(title);

                    builder.setItems(gitabaseNames.toArray(new CharSequence[gitabaseNames.size()]),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(bSearch)
                                        searchByText(gitabaseNames.get(which));
                                    else
                                        handleReference(gitabaseNames.get(which));
                                }
                            });

                    AlertDialog am = builder.create();
                    am.setOnShowListener(AppUtils.dialogShowListener);
                    am.show();
                    AppUtils.styleDialogTitle(am);
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Removes every digit 0-9 and checks that nothing remains, so "12" is true, "2a" false, and an
     * empty string true.
     */
    boolean isDigitsOnly(String str) {
        return str.replaceAll("[0-9]", "").length() == 0;
    }

    /**
     * Adds diacritics to queryText for English and then Russian, stores the result under the
     * last-used search key with a synchronous commit, and opens the search dialog on the chosen
     * library.
     */
    protected void searchByText(String gName)
    {
        try {
            // The key is split on ':' and its halves are passed second first.
            String[] gp = gName.split(":");
            queryText = AppUtils.applyDiacritics(queryText, "eng");
            queryText = AppUtils.applyDiacritics(queryText, "rus");
            AppUtils.prefs.edit().putString("GBSearchHistoryLAST_Used", queryText).commit();
            AppUtils.showSearchDialog(this, -1, -1, -1, "", -1, gp[1], gp[0], false, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Selects the library and opens OldBookList with levelCount and reference as filter extras,
     * then closes this activity. Both fields must be set before the call.
     */
    protected void openBookList(String gName)
    {
        try {
            String[] gp = gName.split(":");
            AppUtils.libraryManager.selectText(gp[1], gp[0], 2);
            Intent bookListViewIntent = new Intent(this, OldBookList.class);
            bookListViewIntent.putExtra(PrefKeys.filterLevels, levelCount);
            bookListViewIntent.putExtra(PrefKeys.textNumber, reference);
            startActivity(bookListViewIntent);
            finish();
        } catch (Exception ex) { ex.printStackTrace(); }
    }
}

/*
 * Lists the languages offered for download and opens ShowDownloadableFiles with the chosen
 * language code. Each language is labelled by its gblang_ string resource, or by the built-in name
 * at the same index when that resource is missing or empty.
 */
package com.syvero.reader;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** First step of the download flow: the language whose gitabases are listed next. */
public class ShowDownloadableLangs extends ListActivity {
    /**
     * Must keep the same length and order as NAMES, because one list position indexes both arrays.
     */
    private static final String[] LANGUAGES = {"eng", "rus"};
    private static final String[] NAMES = {"English", "Русский"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadable_langs);
        ((TextView) findViewById(R.id.langs_title)).setText(R.string.title_choose_lang);

        String[] names = new String[LANGUAGES.length];
        for (int i = 0; i < LANGUAGES.length; i++) {
            String name = AppUtils.getStringResourceByName(this, "gblang_" + LANGUAGES[i]);
            // For example, with no gblang_rus resource the second row shows NAMES[1].
            names[i] = (name == null || name.equals("")) ? NAMES[i] : name;
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, ShowDownloadableFiles.class);
        // The position maps straight to the code, because the adapter holds the names in LANGUAGES
        // order.
        intent.putExtra(PrefKeys.gbsLang, LANGUAGES[position]);
        startActivity(intent);
    }
}

/*
 * An Android list screen that runs a text search over a book source and shows the matches.
 * onCreate reads the query, book, language, type, search field and sort order from the intent
 * extras, picks the book source, and calls runSearch. runSearch shows a loading layout, then
 * either prepares the source or starts a SearchTask. The results list and adapter fields are what
 * the list, item clicks and font-size keys read. The scroll position is saved as an "index,top"
 * string and read back into savedScrollPos when the activity is recreated.
 */
package com.syvero.reader;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;

public class DisplaySearchResults extends ListActivity {

	int levels;
	String bookId, dbType, scope, queryWord, dbLang, song, chapter;
	int sortOrder;
	ReaderSettings settings;
	BookSource bookSource;
	Cursor cursor;
	List results;
	ImageView logoView;
	TextView descriptionView;
	ImageView iconView;
	AutoResizeTextView resizeTextView;
	Context context;
	ImageButton menuButton;
	ListView listView;
	ArrayAdapter adapter;
	float textSize;
	/**
	 * Starts as the everywhere field, so unknown SearchIn values keep searching everywhere.
	 */
	String searchField = "textindex";
	/**
	 * Holds an "index,top" string, for example "12,-40", taken from the saved state.
	 */
	String savedScrollPos = null;
	private FirebaseAnalytics analytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
		MyApp.prepareActivity(this);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		queryWord = extras.getString("QueryWord");
		bookId = extras.getString("BookID");
		song = extras.getString("Song");
		chapter = extras.getString("Chapter");
		levels = extras.getInt("Levels");
		dbLang = extras.getString("DBlang");
		dbType = extras.getString("DBtype");

		if (!MyApp.accessGuard.checkAccess(1, this, true)) finish();
		// The single bar evaluates both null tests. If either the language or the type is missing,
		// the current book source is used instead of a lookup.
		bookSource = dbLang == null | dbType == null ? MyApp.getCurrentBookSource() : MyApp.bookSources.find(dbType, dbLang);
		// Defaults to the upper-cased database type. It is replaced by the book title below when a
		// book id is given.
		scope = (dbType == null ? bookSource.dbType : dbType).toUpperCase();
		
		int searchIn = extras.getInt("SearchIn", 0);
		switch (searchIn)
		{
		// An absent SearchIn extra arrives as 0 and searches the same field as the everywhere
		// radio button.
		case 0:
		case R.id.radio_search_everywhere:
			searchField = "textindex";
			break;
		case R.id.radio_search_verses:
			searchField = "transl2";
			break;
		case R.id.radio_search_comment:
			searchField = "comment";
			break;
		case R.id.radio_search_sanskrit:
			searchField = "translit";
			break;
		}

		sortOrder = extras.getInt("SortResultsBy", R.id.sort_default);

		// The book id must parse as an integer; otherwise the NumberFormatException reaches the
		// catch below and is shown as a toast.
		if (bookId != null && !bookId.equals(""))
			scope = bookSource.getBookTitle(Integer.valueOf(bookId));
		context = DisplaySearchResults.this;
		
		// Only the first restored value is kept, so a position already set is not overwritten.
		if (savedInstanceState != null && savedScrollPos == null) {
       	 savedScrollPos = savedInstanceState.getString("lastScrollPos_Search");
        } 
		
		runSearch();
		
		analytics = FirebaseAnalytics.getInstance(this);
		Bundle params = new Bundle();
		params.putString("scope", scope);
		params.putString("query", queryWord);
		params.putString("dblang", dbLang);
		analytics.logEvent("Search_" + dbType, params);
		analytics.logEvent("Search", null);
		}
		catch (Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}

	/**
	 * The first value of a four-value match group selects the label: 5 gives the Sanskrit label, 7
	 * the purport label, and any other number the shloka label.
	 */
	private static String getResultLabel(String[] matches)
	{
		if (Integer.valueOf(matches[0]) == 5)
			return MyApp.resources.getString(R.string.text_searchresult_sanskrit);
		else if (Integer.valueOf(matches[0]) == 7)
			return MyApp.resources.getString(R.string.text_searchresult_purport);
		else
			return MyApp.resources.getString(R.string.text_searchresult_shloka);
	}
	
	/**
	 * The join is skipped when two already occurs as a substring of one. For example, ("Text",
	 * "Purport") gives "Text, Purport", and applying "Purport" again leaves it unchanged.
	 */
	private static String appendUnique(String one, String two)
	{
		if (one == null || one.equals("")) return two;
		String result = one + ", " + two;
		if (one.indexOf(two) == -1) return result;
		return one;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	     super.onSaveInstanceState(savedInstanceState);
	     int index;
	        try {
	        		if (listView == null)
	        			listView = getListView();
		            // save index and top position
		            index = listView.getFirstVisiblePosition();
		            View v = listView.getChildAt(0);
		            // The top is the pixel offset of the first visible row, so the list can be
		            // restored to a partly scrolled row.
		            int top = (v == null) ? 0 : v.getTop();
		            savedInstanceState.putString("lastScrollPos_Search", String.valueOf(index) + "," + String.valueOf(top));
	            } 
	        catch (Exception e) {
	                e.printStackTrace();
	        }
	}
	
	final void showSearchMenu()
	{
		View anchor = findViewById(R.id.ttb_strip);
		try{
		int currentTheme = MyApp.getThemeId(context);
		final ContextThemeWrapper wrapper = new ContextThemeWrapper(context, MyApp.getThemedStyle(context, currentTheme, R.attr.mainMenuStyle_ch));
		final MenuPopup menuPopup = new MenuPopup(wrapper, anchor);
		menuPopup.inflate(R.menu.search_menu);
		
		// The menu hides the entry for the field already being searched and offers the other
		// three.
		menuPopup.getMenu().findItem(R.id.tmenu_srch_sanskrit).setVisible(!searchField.equals("translit"));
		menuPopup.getMenu().findItem(R.id.tmenu_srch_text).setVisible(!searchField.equals("transl2"));
		menuPopup.getMenu().findItem(R.id.tmenu_srch_purp).setVisible(!searchField.equals("comment"));
		menuPopup.getMenu().findItem(R.id.tmenu_srch_all).setVisible(!searchField.equals("textindex"));
		boolean pagedScrollOn = settings.isPagedScroll();
		menuPopup.getMenu().findItem(R.id.tmenu_paged_scroll).setTitle(MyApp.resources.getString(pagedScrollOn ? R.string.tmenu_paged_scroll_disable : R.string.tmenu_paged_scroll_enable));
		
		menuPopup.setOnItemClickListener(new MenuClickListener(this));
		menuPopup.show();
		}
		catch (Exception e)
		{
			Toast.makeText(DisplaySearchResults.this, "Error showing menu:" + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_UP)) {
	    		showSearchMenu();
	    		return false;
	        }
	    // The back key keeps its default handling. Every other key reaching this point is reported
	    // as consumed.
	    if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_BACK))
	    	return super.onKeyUp(keyCode, event);
	    return true;
	}	

	/**
	 * The offsets are walked from the last four-value group to the first. Each group adds its
	 * label once, and each group coded 7 counts one purport. purportNo ends as the third value of
	 * the first such group in array order, because the loop runs backwards.
	 */
	static void populateResult(Cursor c, SearchResult result, String []offsetValues) 
	{
		String location;
		int purportNo = 0, purportQty = 0;
		// offsets are read in groups of four values per match
		for (int i = offsetValues.length / 4 - 1; (i > -1); i--) {
			int offset = i * 4;
			location = offsetValues[offset] + " " + offsetValues[offset + 1]  + " " + offsetValues[offset + 2] + " " + offsetValues[offset + 3];
			result.label = appendUnique(result.label, getResultLabel(Arrays.copyOfRange(offsetValues, offset, offset + 4)));
			if (Integer.valueOf(offsetValues[offset]) == 7) {
				purportNo = Integer.valueOf(offsetValues[offset + 2]);
				purportQty++;
			}
		}
		
		String purportString = MyApp.resources.getString(R.string.text_searchresult_purport);
		if (purportQty != 0)
			result.label = result.label.replace(purportString, purportString + "(" + Integer.toString(purportQty) + ")");
		int tLength = c.getString(c.getColumnIndex("transl2")).length();
		int fLength = c.getString(c.getColumnIndex("comment")).length();
		// The position is a 0 to 100000 scale over the verse plus comment length. With transl2
		// length 200, comment length 800 and purportNo 300, it is (300+200)/1000*100000 = 50000.
		// Without purports it would be 20000.
		result.relativePosition = (int)((purportNo + tLength)/(tLength + fLength * 1.0) * 100000);
	}

	final void runSearch() {
		setContentView(R.layout.loading_search);
		TextView tDescView	= (TextView) findViewById(R.id.search_progress_description);
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "gt.ttf");
		// The bundled gt.ttf face is applied only for Russian databases.
		if (tDescView != null && "rus".equals(dbLang))
			tDescView.setTypeface(tf, Typeface.NORMAL);
		tDescView.setText(queryWord);
		
		try {
			if (MyApp.accessGuard.checkAccess(1, getApplicationContext(), true))
			{
				// When the source is not ready, only prepare is called here and no SearchTask is
				// started from this method.
				if (!bookSource.isReady())
				{
					bookSource.prepare(this);
				}
				else
					new SearchTask(this).execute();
			}
	    } catch (Exception e) {
	        Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
	        e.printStackTrace();
	    }
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onResume() {
		super.onResume();
		int theme = MyApp.getThemeId(this);
		// When the stored theme disagrees with night mode, the theme is switched and the activity
		// recreated. This runs onCreate, and so the search, again.
		if (theme != (MyApp.isNightTheme() ? R.style.GB_N : R.style.GB_O)) { 
			if (MyApp.isNightTheme())
				MyApp.setThemeId(this, R.style.GB_N);
			else
				MyApp.setThemeId(this, R.style.GB_O);
			recreate();
		}
}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The click position indexes results directly, so results must stay in the same order as
		// the adapter rows.
		SearchResult result = (SearchResult) results.get(position);
		Intent intent = new Intent(this, cDisplayText.class);
		intent.putExtra("Language", bookSource.language);
		intent.putExtra("DBType", bookSource.dbType);
		intent.putExtra("rowID", result.rowId);
		intent.putExtra("SearchOffsets", result.searchOffsets);
		intent.putExtra("SearchQuery", queryWord);
		try {
			startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(this, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
        int keyCode = event.getKeyCode();
        
        // When the preference is "volume", the volume keys keep their system role and font sizing
        // is off.
        if (MyApp.prefs.getString(MyApp.resources.getString(R.string.pr_use_volume_key), "font").equals("volume"))
        	return super.dispatchKeyEvent(event);
        // The step is +1 unless the inversion preference is set, which flips it to -1 so the keys
        // swap directions.
        int worker = MyApp.prefs.getString(MyApp.resources.getString(R.string.pr_volume_key), "no").equals("no") ? 1 : -1;
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            // Volume up acts on release and volume down on press. Both return true, so neither key
            // reaches the system.
            if (action == KeyEvent.ACTION_UP) {
            		textSize += worker;
	        		// The size is stored per database type, so each type keeps its own list font
	        		// size. For example, 18 becomes "19.0".
	        		MyApp.prefs.edit().putString(MyApp.resources.getString(R.string.pr_text_list_size) + bookSource.dbType, 
	        								 String.valueOf(textSize)).commit();
	        		adapter.notifyDataSetChanged();
            }
            return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (action == KeyEvent.ACTION_DOWN)
            {
            		textSize -= worker;
	        		MyApp.prefs.edit().putString(MyApp.resources.getString(R.string.pr_text_list_size) + bookSource.dbType, 
	        								 String.valueOf(textSize)).commit();
	        		adapter.notifyDataSetChanged();
            }
            return true;
        default:
            return super.dispatchKeyEvent(event);
        }
    }
}

/*
 * Runs a text search against a database picked from the intent extras and shows each match as a
 * list row. onCreate reads the extras, chooses the database and the column to search, and calls
 * showLoadingAndSearch, which shows a loading layout and starts SearchTask. The task fills cursor
 * and searchResults in the background; onPostExecute then swaps in the results layout, builds a
 * row adapter over searchResults and restores the scroll position held in lastScrollPos. The popup
 * menu either resets searchScope and reruns that same path, or changes textSize, which every
 * getView call reads, as do the volume keys.
 */
package com.syvero.reader;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.widget.PopupMenu;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.reader.model.ContentItem;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DisplaySearchResults_Old extends ListActivity {

	private Context context;
	private ListView listView;
	private ArrayAdapter<SearchResult> adapter;
	private String queryWord;
	private String shlokaId;
	private String song;
	private String chapter;
	private int levels;
	/**
	 * Column name handed to searchTexts; "textindex" searches everything, and showSearchMenu and
	 * onPostExecute both compare against these same column names.
	 */
	private String searchScope = "textindex";
	private String dbLang;
	private String dbType;
	private AutoResizeTextView titleBar;
	TextView searchWordView;
	/**
	 * Written by doInBackground and read by onPostExecute for the result count shown in the
	 * header.
	 */
	private Cursor cursor;
	private float textSize;
	/**
	 * Backing list of the adapter; a new list is made only when the cursor has at least one row.
	 */
	private List<SearchResult> searchResults;
	private ImageView headerIcon;
	private ImageView editTagsIcon;
	private ImageButton searchAgainButton;
	/**
	 * Saved scroll state as "position,top"; filled from the saved bundle and cleared when the
	 * scope changes so a new result set opens at the top.
	 */
	private String lastScrollPos = null;
	private GitaDatabase database;
	/**
	 * Upper-cased database type, replaced by the book code when a book id is given; used in the
	 * header and in analytics.
	 */
	private String scope;
	/**
	 * Menu id of the chosen ordering; R.id.sort_default skips both key computation and sorting.
	 */
	private int sortBy;
	private PagedListController pagedScroll;
	private FirebaseAnalytics analytics;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		// With the "volume" setting the volume keys keep their normal system behaviour.
		if(AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_use_volume_key), "pagefont").equals("volume"))
			return super.dispatchKeyEvent(event);

		// A pr_volume_key value other than "no" inverts the direction: step -1 makes volume-up
		// shrink the text.
		int step = AppUtils.prefs.getString(
				AppUtils.resources.getString(R.string.pr_volume_key), "no").equals("no") ? 1 : -1;

		switch (keyCode) {
		// Volume-up acts on ACTION_UP and volume-down on ACTION_DOWN, but both return true, so the
		// other half of each key press is consumed with no effect.
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP){
				textSize += step;
				// Here the size is stored under pr_text_list_size suffixed with
				// database.textsType; e.g. 18 with step 1 becomes "19.0".
				AppUtils.prefs.edit().putString(AppUtils.resources.getString(R.string.pr_text_list_size)+database.textsType, 
						String.valueOf(textSize)).commit();;
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN){
				textSize -= step;
				AppUtils.prefs.edit().putString(AppUtils.resources.getString(R.string.pr_text_list_size)+database.textsType, 
						String.valueOf(textSize)).commit();;
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try{
			AppUtils.applyThemeFromPrefs(this);

			Bundle intentExtras = getIntent().getExtras();
			
			queryWord = intentExtras.getString("QueryWord");
			
			// A null or empty book id means the search covers the whole database rather than one
			// book.
			shlokaId = intentExtras.getString(PrefKeys.bookId);
			
			song = intentExtras.getString("Song");

			chapter = intentExtras.getString("Chapter");

			levels = intentExtras.getInt("Levels");
			
			dbLang = intentExtras.getString("DBlang");
			
			dbType = intentExtras.getString("DBtype");

			if(!AppUtils.licenseChecker.checkFeature(6745624, this, true)){
				finish();
			}

			// Falls back to the current database when either extra is missing; the
			// non-short-circuit | still evaluates both plain null checks.
			if(dbLang==null | dbType==null)
				database = AppUtils.getDatabase();
			else 
				database = AppUtils.libraryManager.getDatabase(dbType, dbLang); 

			scope = (dbType != null ? dbType : database.textsType).toUpperCase();
			// 0 is the default when the extra is absent; an id matching no case leaves searchScope
			// at its initial "textindex".
			int searchIn = intentExtras
					.getInt("SearchIn", 0);
			if (searchIn == 0) {
				searchScope = "textindex";
			} else {
				switch (searchIn) {
				case R.id.radio_search_everywhere:
					searchScope = "textindex";
					break;
				case R.id.radio_search_sanskrit:
					searchScope = GitaDatabase.translitColumn;
					break;
				case R.id.radio_search_verses:
					searchScope = GitaDatabase.transl2IndexColumn;
					break;
				case R.id.radio_search_comment:
					searchScope = GitaDatabase.commentColumn;
					break;
				}
			}

			sortBy = intentExtras
					.getInt("SortResultsBy", R.id.sort_default);
			
			// A non-numeric book id throws NumberFormatException here, which the outer catch turns
			// into a toast.
			if(shlokaId != null && !shlokaId.equals(""))
				scope = database.getBookCodeById(Integer.valueOf(shlokaId));

			context = this;

			// The saved scroll string is only taken on recreation and never overwrites a value
			// already held.
			if(savedInstanceState != null && lastScrollPos == null){
				lastScrollPos = savedInstanceState.getString("lastScrollPos_Search");
			}

			// The search runs asynchronously, so the analytics events below are logged while it is
			// still in progress.
			showLoadingAndSearch();
			
			// Obtain the FirebaseAnalytics instance.
			analytics = FirebaseAnalytics.getInstance(this);
			
			Bundle aParams = new Bundle();
			aParams.putString("scope", scope);
			aParams.putString("query", queryWord);
			aParams.putString("dblang", dbLang);
			// Event name is searchPrefix plus dbType; a null dbType is concatenated as the text
			// "null".
			analytics.logEvent(PrefKeys.searchPrefix + dbType, aParams);
			
			analytics.logEvent(PrefKeys.searchEvent, null);
		}
		catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key opens the popup on release; every other key except back is swallowed by
		// returning true.
		if(keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP){
			showSearchMenu();
			return false;
		}
		if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
			return super.onKeyUp(keyCode, event);
		return true;
	}

	@Override
	public void onListItemClick(ListView parent, View view, int position, long id) {
		// The clicked position indexes searchResults directly, which matches the rows because the
		// adapter is built over that same list.
		SearchResult result = searchResults.get(position);
		Intent clickIntent = new Intent(this,	AppUtils.getDisplayActivityClass());
		clickIntent.putExtra(PrefKeys.language, database.language);
		clickIntent.putExtra(PrefKeys.dbTypePref, database.textsType);

		clickIntent.putExtra(PrefKeys.rowId, result.rowId);
		// The raw offset string is passed on so the display screen can locate the matched words.
		clickIntent.putExtra(PrefKeys.searchOffsets, result.matchWords);
		clickIntent.putExtra(PrefKeys.searchQuery, queryWord);
		AppUtils.showLoadingDialog(context);
		try{
			startActivity(clickIntent);
		}
		catch(Exception e) {
			Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		int currentTheme = AppUtils.getThemeStyle(this);
		int newTheme = AppUtils.isTheme2Enabled() ? R.style.GB_N : R.style.GB_O;
		// A theme change since creation forces recreate(), which saves the scroll state and reruns
		// the whole search.
		if(currentTheme != newTheme){
			AppUtils.applyTheme(this, newTheme);
			this.recreate();
		}
	}

	// remember the list scroll position
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try{
			if(this.listView==null)
				this.listView = this.getListView();

			// Example: first visible row 12 whose top is 35 pixels above the list gives "12,-35",
			// later split by onPostExecute for setSelectionFromTop.
			int position = this.listView.getFirstVisiblePosition();
			View child = this.listView.getChildAt(0);
			int top = (child == null) ? 0 : child.getTop();
			outState.putString("lastScrollPos_Search", position + "," + top);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	private void showSearchMenu(){
		View theButton = findViewById(R.id.ttb_strip);
		try{
			int currentTheme = AppUtils.getThemeStyle(context);
			Context theme = new ContextThemeWrapper(context, 
					AppUtils.getThemeResourceId(context, currentTheme, R.attr.mainMenuStyle_ch)
					);
			PopupMenu popup = new ContextMenuPopup(theme, theButton);

			popup.inflate(R.menu.search_menu);

			// Each scope entry is hidden when it is already the active scope, so the menu offers
			// only the other choices.
			popup.getMenu().findItem(R.id.tmenu_srch_sanskrit).setVisible(
					!searchScope.equals(GitaDatabase.translitColumn));

			popup.getMenu().findItem(R.id.tmenu_srch_text).setVisible(
					!searchScope.equals(GitaDatabase.transl2IndexColumn));

			popup.getMenu().findItem(R.id.tmenu_srch_purp).setVisible(
					!searchScope.equals(GitaDatabase.commentColumn));

			popup.getMenu().findItem(R.id.tmenu_srch_all).setVisible(
					!searchScope.equals("textindex"));

			// The paged-scroll entry's title shows the action that a tap would take, based on the
			// current mode.
			boolean isPageMode = this.pagedScroll != null && this.pagedScroll.isPageModeEnabled();

			popup.getMenu().findItem(R.id.tmenu_paged_scroll).setTitle(AppUtils.resources.getString(
					isPageMode ? R.string.tmenu_paged_scroll_disable
							: R.string.tmenu_paged_scroll_enable));

			popup.setOnMenuItemClickListener(new 
					PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					// Each scope entry reruns showLoadingAndSearch, which replaces the screen with
					// the loading layout and starts a new SearchTask.
					case R.id.tmenu_srch_all:
						lastScrollPos = null;//reset scroll position
						searchScope = "textindex";
						showLoadingAndSearch();
						return true;
					case R.id.tmenu_srch_sanskrit:
						lastScrollPos = null;//reset scroll position
						searchScope = GitaDatabase.translitColumn;
						showLoadingAndSearch();
						return true;
					case R.id.tmenu_srch_text:
						lastScrollPos = null;//reset scroll position
						searchScope = GitaDatabase.transl2IndexColumn;
						showLoadingAndSearch();
						return true;
					case R.id.tmenu_srch_purp:
						lastScrollPos = null;//reset scroll position
						searchScope = GitaDatabase.commentColumn;
						showLoadingAndSearch();
						return true;                        	
					case R.id.tmenu_font_dec:
						textSize --;
						// Stored under the unsuffixed pr_text_list_size key, which is the key
						// onPostExecute reads; notifyDataSetChanged rebinds the rows so getView
						// applies the new size.
						AppUtils.prefs.edit().putString(AppUtils.resources.getString(R.string.pr_text_list_size), 
								String.valueOf(textSize)).commit();
						if(adapter != null)
							adapter.notifyDataSetChanged();
						if(pagedScroll != null)
							pagedScroll.refreshLayout();
						return true;
					case R.id.tmenu_font_inc:
						textSize ++;
						AppUtils.prefs.edit().putString(AppUtils.resources.getString(R.string.pr_text_list_size), 
								String.valueOf(textSize)).commit();
						if(adapter != null)
							adapter.notifyDataSetChanged();
						if(pagedScroll != null)
							pagedScroll.refreshLayout();
						return true;
					case R.id.tmenu_home:
						Intent aIntent = new Intent(context, cCentral.class);
						aIntent.putExtra(PrefKeys.firstTab, 0);
						startActivity(aIntent);
						return true;
					case R.id.tmenu_paged_scroll:
						if(pagedScroll != null){
							// Views are bound before toggling so the controller acts on the
							// current layout.
							pagedScroll.bindViews();
							pagedScroll.togglePageMode();
						}
						return true;
					default:
						return false;
					}
				}
			});
			popup.show();
		}
		catch(Exception e){
			Toast.makeText(this, "Error showing menu:" + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}				
	}
	
	/**
	 * Runs the query off the UI thread; the Integer it returns (1 or 0) is not read by
	 * onPostExecute.
	 */
	private class SearchTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... _params) {
			try{
				cursor = database.searchTexts(queryWord, 
						searchScope, shlokaId, song, chapter, "", levels);

				// With no rows the task returns early, leaving searchResults as it was;
				// onPostExecute then stops before building an adapter because the count is zero.
				boolean hasResults = cursor.moveToFirst(); 
				if(!hasResults){
					return 0;
				}
				searchResults = new ArrayList<SearchResult>();
				try{
					do{
						SearchResult result = new SearchResult();
						result.rowId = cursor.getInt(
								cursor.getColumnIndex(GitaDatabase.textIndexRowId)
								);

						// Entry text and match words are read at fixed positions five and six
						// columns after the row id column, so they depend on the column order of
						// the cursor from searchTexts.
						result.entryText = Html.fromHtml(cursor.getString(
								cursor.getColumnIndex(GitaDatabase.textIndexRowId)+5
								));

						ContentItem item = new ContentItem();
						item.loadFromId(result.rowId, database, context);
						result.title = item.buildTitle(true);
						// This subtitle is later extended by fillResultRow with the result type
						// label.
						result.subtitle = item.buildFullText(false, context);

						String match_words = cursor.getString(
								cursor.getColumnIndex(GitaDatabase.textIndexRowId)+6);
						// The match string holds space-separated numbers in groups of four, one
						// group per match.
						String[] word_offsets = match_words.split(" ");

						fillResultRow(cursor, result, word_offsets);

						result.matchWords = match_words; 

						if(sortBy != R.id.sort_default)
							result.sortKey = sortKey(word_offsets);
						searchResults.add(result);
					}

					while(cursor.moveToNext());

					if(sortBy != R.id.sort_default)
						Collections.sort(searchResults);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			catch(Exception e){
				String msg = "Error: " + e.getMessage();
				e.printStackTrace();
			}

			// Reached even after an exception, so the result list is shown with whatever was
			// gathered.
			return 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The adapter was built over searchResults, so clear() also empties that list and the
			// old rows disappear before the new search.
			if(adapter != null)
				adapter.clear();
		}

		private int sortKey(String[] offsets) {
			// c is the number of four-field groups; sort_by_numberresults uses it directly as the
			// key.
			int c = offsets.length/4;
			if(sortBy == R.id.sort_by_numberresults)
				return c;
			else if(sortBy == R.id.sort_by_result_distance){
				// A single match gets the lowest key; when no two adjacent groups share the same
				// first field, min_distance stays at 10000000 and the key is just as low.
				if(c == 1)//if there's only 1 result, return a very low key
					return -10000000;

				//find distance between adjacent offsets that fall in same element
				int min_distance = 10000000;
				for(int i=0;i<c;++i){		   
					//take two adjacent offsets
					int off1_len = Integer.valueOf(offsets[i*4+2]);
					// Example: "3 0 10 4 3 0 20 5" gives c=2; for group 0, off1_len=10 and
					// max_offset=4+10=14; group 1 also starts with 3, so distance=20-14=6 and the
					// key is -6, making closer matches larger keys.
					int max_offset = Integer.valueOf(offsets[i*4+3]) + off1_len;

					if(i+1<c && Integer.valueOf(offsets[(i+1)*4]) == Integer.valueOf(offsets[i*4])){
						int distance = Integer.valueOf(offsets[(i+1)*4+2]) - max_offset;
						if(distance < min_distance)
							min_distance = distance;
					}
				}
				return -min_distance;
			}

			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer results) {
		    super.onPostExecute(results);
		    
		    try{
			    // onPostExecute already runs on the UI thread, so runOnUiThread executes the block
			    // immediately.
			    runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
			        	// Replaces the loading layout, so every view below must be looked up again
			        	// in the new layout.
			        	setContentView(R.layout.searchresults);

			    		searchWordView = (TextView) findViewById(R.id.textSearchWord);
			    		titleBar = (AutoResizeTextView) findViewById(R.id.titlebar2);

			    		// The asset font is only applied for the "rus" database language.
			    		Typeface font = Typeface.createFromAsset(getAssets(), "gt.ttf");
			    		if(titleBar != null && "rus".equals(dbLang))
			    			titleBar.setTypeface(font, Typeface.NORMAL);
			    		listView = getListView();
			    		headerIcon = (ImageView) findViewById (R.id.header_icon);
			        	headerIcon.setOnClickListener(new View.OnClickListener() {
			    			@Override
			    			public void onClick(View v) {
			    				showSearchMenu();
			    			}
			    		});
			        	editTagsIcon = (ImageView) findViewById (R.id.edit_tags);
			        	editTagsIcon.setOnClickListener(new View.OnClickListener() {
			    			@Override
			    			public void onClick(View v) {
			    				Intent aIntent = new Intent(context, cCentral.class);
			    				aIntent.putExtra(PrefKeys.firstTab, 0);
			    				startActivity(aIntent);
			    			}
			    		});
			    		searchAgainButton = (ImageButton) findViewById(R.id.btn_search_again);
			    		searchAgainButton.setOnClickListener(new View.OnClickListener() {
			    			@Override
			    			public void onClick(View v) {
				    			try{
				    				if(shlokaId == null || shlokaId.equals("")){
				    					AppUtils.showSearchDialog(
					    						context, -1, -1, -1, "", 
				    							-1, dbType, dbLang, true, false);
				    				}
				    				else{
				    					AppUtils.showSearchDialog(
					    						context, 
					    						Integer.valueOf(shlokaId),
					    						song.equals("") ? -1 : Integer.valueOf(song), 
				    							chapter.equals("") ? -1 : Integer.valueOf(chapter), 
				    		    				"", levels,
				    							dbType, dbLang, true, false);
				    				}
				    			} 
				    			catch (NumberFormatException e) {
									e.printStackTrace();
								}
			    			}
			    		});
			    		
			    		// The size is read without the textsType suffix; "18" is the fallback when
			    		// nothing is stored.
			    		String textSizeStr = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_text_list_size), "18");
			    		textSize = 18;
			    		if(textSizeStr != null)
			    			textSize = Float.valueOf(textSizeStr);
			         
			    		int cursorCount = cursor.getCount();
			    		// Maps the active column name to its localized label; e.g. a search in
			    		// commentColumn shows the comments label.
			    		String sr_in = searchScope
			    				.replace(GitaDatabase.translitColumn, 
			    						AppUtils.resources.getString(R.string.srch_results_in_sanskr))
			    				.replace(GitaDatabase.transl2IndexColumn, 
			    						(AppUtils.resources.getString(R.string.srch_results_in_verses)))
			    				.replace(GitaDatabase.commentColumn, 
			    						(AppUtils.resources.getString(R.string.srch_results_in_comments)))
			    				.replace("textindex", 
			    						(AppUtils.resources.getString(R.string.srch_results_in_all)));
			    		// The template receives the scope label, the place searched (a formatted
			    		// book label or the scope) and the row count.
			    		String srchResForTemplate = 
			    				AppUtils.resources.getString(R.string.text_searchresults_for);
			    		String srchResForText;

			    		if(shlokaId != null && !shlokaId.equals("")) {
			    			String shlokaLabel = database.getBookField(
			    					shlokaId, GitaDatabase.webAbbrevColumn);

			    			srchResForText = AppUtils.formatVerseLabel(shlokaLabel, 
			    					song,chapter,"", levels);
			    		}
			    		else
			    			srchResForText = scope;

			    		searchWordView.setText(Html.fromHtml(
			    				String.format(srchResForTemplate, sr_in, srchResForText, String.valueOf(cursorCount))
			    				));

			    		titleBar.setText(queryWord);

			    		// With zero results only the header is filled and no adapter is set.
			    		if(cursorCount == 0)
			    			return;

			    		// Rows reuse convertView when given; the text size is applied on every
			    		// bind so size changes take effect after notifyDataSetChanged.
			    		adapter = new ArrayAdapter<SearchResult>(context,
			    				R.layout.searchlist_row, searchResults) {

			    			private ConstraintLayout inflateRow(ViewGroup parent){
			    				return (ConstraintLayout)getLayoutInflater()
			                            .inflate(R.layout.searchlist_row, parent, false);	
			    			}
			    			
			    			@Override
			    			public View getView(int position, View convertView,
			    					ViewGroup parent) {
			    				ConstraintLayout row = null;

			    				if(convertView != null){
			    					row = (ConstraintLayout)convertView; 
			    				}
			    				else{
			    		            row = inflateRow(parent);
			    				}

			    				if (searchResults != null) {

			    					SearchResult result = searchResults.get(position);

			    					TextView txtTitle = (TextView)row.findViewById(R.id.srch_title);
			    					TextView txtSubtitle = (TextView)row.findViewById(R.id.srch_subtitle);

			    					txtTitle.setText(result.title);
			    					txtSubtitle.setText(result.subtitle);

			    					TextView searchedText = (TextView)row.findViewById(R.id.srch_entry);
			    					searchedText.setText(result.entryText);

			    					searchedText.setTextSize(textSize);

			    				}
			    				return row;
			    			}
			    		};

			    		setListAdapter(adapter);

			    		// The controller also receives lastScrollPos so paged mode can resume at
			    		// the saved place.
			    		pagedScroll = new PagedListController(this, 
			    				DisplaySearchResults_Old.this, lastScrollPos, 0);

			    		if(pagedScroll.isPageModeEnabled()){
			    			pagedScroll.bindViews();
			    			pagedScroll.updateControls();
			    		}

			    		if(lastScrollPos != null){
			    			String[] state_chunks = lastScrollPos.split(",");
			    			// The saved "position,top" string is split back into the row index and
			    			// its pixel offset.
			    			listView.setSelectionFromTop(Integer.valueOf(state_chunks[0]), Integer.valueOf(state_chunks[1]));
			    		}
			        }
			    });
		    }
		    catch(Exception e){
		    	String msg = "Error: " + e.getMessage();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				e.printStackTrace();
		    }
		}
	}

	private void showLoadingAndSearch() {
		// Each call shows the loading layout with the query and starts a fresh SearchTask.
		this.setContentView(R.layout.loading_search);
    	TextView searchProgressDetails =
    		(TextView) findViewById(R.id.search_progress_description);
    	Typeface tTypeFace = Typeface.createFromAsset(getAssets(), "gt.ttf");
    	if(searchProgressDetails != null && "rus".equals(dbLang))
    		searchProgressDetails.setTypeface(tTypeFace, Typeface.NORMAL);

    	searchProgressDetails.setText(queryWord);
    	try{
			// When the feature check fails, the loading layout stays on screen and no search
			// starts.
			if(!AppUtils.licenseChecker.checkFeature(6745624, getApplicationContext(), true))
				return;
			SearchTask task = new SearchTask();
			task.execute();	

    	}
		catch(Exception e){
			Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	private static void fillResultRow(Cursor cursor, SearchResult result, String word_offsets[]){
		int word_offsets_length = word_offsets.length;
		int count_purport_results = 0;
		int offset=0;
		// Walks the four-field groups from last to first; because the loop descends, offset ends
		// as the third field of the earliest group whose first field is 7.
		for(int i=word_offsets_length/4-1;i>-1;--i){

			String offsetKey = word_offsets[i*4]+" "+word_offsets[i*4+1]+" "+word_offsets[i*4+2]+" "+word_offsets[i*4+3];

			// resultTypeLabel gets the whole array, so the label always comes from the first
			// group, and appendIfMissing adds it to the subtitle only once.
			result.subtitle = appendIfMissing(result.subtitle, resultTypeLabel(word_offsets));

			if(Integer.valueOf(word_offsets[i*4])==7){
				offset = Integer.valueOf(word_offsets[i*4+2]);
				count_purport_results++;
			}
		}

		String gita_purport_word = AppUtils.resources.getString(R.string.text_searchresult_purport);
		// Example: two groups starting with 7 turn the purport word in the title into that word
		// followed by "(2)".
		if(count_purport_results!=0)
			result.title = result.title
				.replace(gita_purport_word, 
						 gita_purport_word +"(" + Integer.toString(count_purport_results) + ")");

		int trans_length = cursor.getString(
				cursor.getColumnIndex(GitaDatabase.transl2IndexColumn))
				.length();
		
		int purp_length = cursor.getString(
				cursor.getColumnIndex(GitaDatabase.commentColumn))
				.length();
		
		// Example: offset 50, translation length 100 and comment length 400 give
		// 100000*(150/500)=30000; with no 7-groups offset is 0, and if both lengths are 0 the NaN
		// casts to 0.
		result.relevance = (int) (100000.0*
					((offset+trans_length)/((double)(trans_length+purp_length))));
	}

	/**
	 * Example: "A" with "B" gives "A, B", while "A, B" with "B" stays unchanged; the substring
	 * test also counts a label found inside a longer word as present.
	 */
	private static String appendIfMissing(String text, String label){
		// append label only when it is not there yet		
		if(text == null || text.equals(""))
			return label;

		String sum = text + ", " + label;
		if(text.indexOf(label) == -1)
			return sum;
		return text;
	}

	/**
	 * Only the first field of the first group decides the label: 5 gives the sanskrit label, 7 the
	 * purport label, any other value the shloka label.
	 */
	private static String resultTypeLabel(String word_offsets[]){
		if(Integer.valueOf(word_offsets[0])==5)
			return AppUtils.resources.getString(R.string.text_searchresult_sanskrit);
		if(Integer.valueOf(word_offsets[0])==7)
			return AppUtils.resources.getString(R.string.text_searchresult_purport);
		return AppUtils.resources.getString(R.string.text_searchresult_shloka);

	}
}

/*
 * Shows the passages that refer to one verse of the open text database. onCreate reads the verse's
 * row id, level count and titles from the intent extras, then looks up the verse's book, song,
 * chapter and text number. loadRefs turns those into a reference string, copies the matching rows
 * into refList and binds them through an inline adapter. The list font size is stored in
 * preferences per texts type and is changed by the volume keys or the header menu. Each change
 * redraws the rows and the paged-scroll controller. Tapping a row looks up that passage's own row
 * id and opens the display activity for it.
 */
package com.syvero.reader;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import androidx.appcompat.widget.PopupMenu;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.UiUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class cDisplayTextRefs extends ListActivity {
	private List<SearchResult> refList;
	private GitaDatabase refsDb;
	ArrayAdapter<SearchResult> adapter;
	private PagedListController pagedScroll;

	Context context;

	/**
	 * Stays -1 until onCreate reads the "tid" extra; it is the row whose numbers define what the
	 * references point to.
	 */
	private long textId = -1;
	private String bookFile;
	private String languageCode = "eng";
    private Cursor cursor;
	private int bn;
	private String bookName;
	private int cn;
	private int vn;
	private String verse;

	/**
	 * Numbering depth of the source text; buildReference treats 2 and 4 specially and every other
	 * value as chapter-plus-verse.
	 */
	private int levels=0;
	/**
	 * Base text size of the list; each row scales it by 1.1 to 1.3 for its parts.
	 */
	private float fontSize;
    private AutoResizeTextView titleView;
    private AutoResizeTextView titleBAr2View;
    private FirebaseAnalytics analytics;
	/**
	 * When the preference is "volume", keys go to the system unchanged. Otherwise volume up grows
	 * the font on ACTION_UP and volume down shrinks it on ACTION_DOWN, so each press changes the
	 * size once. Both keys are consumed for either action. False is returned only after a
	 * missing-resource failure.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		String volumeKeys = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_use_volume_key),"pagefont");

			if(volumeKeys.equals("volume")){
				return super.dispatchKeyEvent(event);
			}

			else {

				switch (keyCode) {
					case KeyEvent.KEYCODE_VOLUME_UP:
						if (action == KeyEvent.ACTION_UP) {
							changeFontSize(1);
						}
						return true;

					case KeyEvent.KEYCODE_VOLUME_DOWN:
						if (action == KeyEvent.ACTION_DOWN) {
							changeFontSize(-1);
						}
						return true;
					default:
						return super.dispatchKeyEvent(event);
				}
			}

		} catch (Resources.NotFoundException e) {
			ErrorReporter.reportError(e);
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			context=this;
			AppUtils.applyThemeFromPrefs(this);

			setContentView(R.layout.refslist);

			ImageView img = (ImageView)findViewById(R.id.edit_tags);
			img.setVisibility(View.INVISIBLE);
            titleView = (AutoResizeTextView) findViewById(R.id.title);
            titleBAr2View = (AutoResizeTextView) findViewById(R.id.titlebar2);
			Bundle extras = getIntent().getExtras();
            languageCode = extras.getString(PrefKeys.language);
            bookFile = extras.getString(PrefKeys.dbTypePref);

            // Extras without a language or texts type fall back to the text currently open in the
            // library.
            if(languageCode == null)
                languageCode = AppUtils.libraryManager.getCurrentText().language;
            if(bookFile == null)
                bookFile = AppUtils.libraryManager.getCurrentText().textsType;

			// open the database connection
			refsDb = AppUtils.libraryManager.getDatabase(bookFile,languageCode);

			textId = extras.getLong("tid");
			levels = extras.getInt("Levels");
			String thisText = extras.getString("ThisText");
			int refCount = extras.getInt("refs");
			String refVerse = extras.getString("verse");

          TextView tv =  findViewById(R.id.ref_verse);
			tv.setText(refVerse);

			titleView.setText(thisText);
			titleBAr2View.setText(refCount + " " + AppUtils.resources.getString(R.string.str_refs_to_text));
			ImageView action = (ImageView)findViewById(R.id.header_icon);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu();
                }
            });

            analytics = FirebaseAnalytics.getInstance(this);

			// The numbers row supplies book, song, chapter and text number for the reference
			// query; with no row the activity finishes.
			Cursor numsRow = refsDb.getNumsRowById(textId);
			if (numsRow.moveToFirst()) {
				bn = numsRow.getInt(numsRow.getColumnIndex(GitaDatabase.textNumsBookIdColumn));
				bookName = refsDb.getBookField(String.valueOf(bn), GitaDatabase.bookTypeColumn);
				cn = numsRow.getInt(numsRow.getColumnIndex(GitaDatabase.textNumsSongColumn));
				vn = numsRow.getInt(numsRow.getColumnIndex(GitaDatabase.textNumsChapterColumn));
				verse = numsRow.getString(numsRow.getColumnIndex(GitaDatabase.textNumsTxtNoColumn));
			} else {
				finish();
			}

			loadRefs();

			// Created after loadRefs has set the list adapter, and views are bound only when page
			// mode is already on; changeFontSize checks for null because it may run before this
			// point.
			pagedScroll = new PagedListController(this, this, null,-1);
			pagedScroll.setSkipBoundary(true);

			if (pagedScroll.isPageModeEnabled()) {
				pagedScroll.bindViews();
				pagedScroll.updateControls();
			}

            analytics.logEvent(PrefKeys.openedRefListText, null);

        } catch (Exception e) {
			// Any setup failure is shown only as a toast, leaving the screen partly filled.
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
		}
    }

	@Override
	public void onListItemClick(ListView list, View v, int position, long id) {
		try {
			SearchResult item = refList.get(position);

			Intent intent = new Intent(this, AppUtils.getDisplayActivityClass());

			if(AppUtils.licenseChecker.checkFeature(6745633,context,true)) {

				String bk = refsDb.getBookFieldByCode(item.book, GitaDatabase.primaryKeyColumn);
				long textId = refsDb.findNumsId(bk, String.valueOf(item.song), String.valueOf(item.chapter), item.textNo, "");
				intent.putExtra(PrefKeys.rowId, textId);
				intent.putExtra(PrefKeys.language, languageCode);
				intent.putExtra(PrefKeys.dbTypePref, bookFile);

				AppUtils.showLoadingDialog(context);

				analytics.logEvent(PrefKeys.openedRefText, null);
				startActivity(intent);
			}

		} catch (Exception e) {
			Toast.makeText(this, "Error35: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

        UiUtils.applyTheme(this);
	}

	/**
	 * Builds the reference in the stored format. For example, cn=3, vn=12 and verse "5" give
	 * "3.12.5" with levels 4, "5" with levels 2, and "12.5" otherwise.
	 */
	private String buildReference() {
		String refsTo="";
		if (levels==2) {
			refsTo = verse;
		} else {
			if (levels==4) {
				refsTo = String.valueOf(cn)+"."+ String.valueOf(vn)+"."+verse;
			} else {
				refsTo = String.valueOf(vn)+"."+ verse;
			}
		}
		return refsTo;
	}
	private void setupAdapter() {
		// The preference key is per texts type and the value is stored as a string, defaulting to
		// "12".
		String font = "PrefListOfREFSFontSize"+refsDb.textsType;
		String textSize = AppUtils.prefs.getString(font,"12");
		if (textSize!=null) {
			fontSize = Float.valueOf(textSize);
		}

		adapter = new ArrayAdapter<SearchResult>(this, R.layout.refslist_row, refList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				LinearLayout v = (LinearLayout) li.inflate(R.layout.refslist_row, null);

				try {
					SearchResult li1 = refList.get(position);

					TextView sc = (TextView) v.findViewById(R.id.ref_number);
					sc.setText(li1.bookWeb +" "+formatRef(li1));
					ProgressBar bar = (ProgressBar) v.findViewById(R.id.ref_scroll_progress);
					bar.setMax(100);
					// The stored scroll string is read as a percentage against the bar maximum of
					// 100.
					bar.setProgress(Integer.valueOf(li1.scroll));

					TextView title = (TextView) v.findViewById(R.id.ref_title);
					String html = String.valueOf(li1.text);
					title.setText(Html.fromHtml(html));

					TextView chapter = (TextView) v.findViewById(R.id.ref_chapter);
					// Only the text after the last dot of the chapter name is shown.
					chapter.setText(lastSegment(li1.chapterName));

                    TextView seqno = (TextView) v.findViewById(R.id.ref_seq_num);
                    seqno.setText(li1.seqNo);

					title.setTextSize((float) (fontSize*1.3));
					chapter.setTextSize((float) (fontSize*1.1));
					seqno.setTextSize((float) (fontSize*1.2));

				} catch (Exception e) {

					// A row that fails partway is still returned with whatever it had set before
					// the error.
					e.printStackTrace();	
				}
				return v;
			}				
		};
		setListAdapter(adapter);
	}

	/**
	 * The popup is themed through the theme's mainMenuStyle attribute and anchored to the
	 * positioning strip. The paged-scroll item's title shows whichever action the current mode
	 * allows.
	 */
	private void showMenu() {

		try {
			final View menuPositioning = findViewById(R.id.menu_positioning_strip);
			int theme = AppUtils.getThemeStyle(context);
			ContextThemeWrapper ctw = new ContextThemeWrapper(context,AppUtils.getThemeResourceId(context,theme,R.attr.mainMenuStyle));
			PopupMenu popupMenu = new ContextMenuPopup(ctw, menuPositioning);
			popupMenu.inflate(R.menu.list_of_refs_menu);
			Menu menu = popupMenu.getMenu();

			AppUtils.updateThemeMenuItem(this,menu.findItem(R.id.tmenu_nightmode));
			boolean pagedMode = pagedScroll.isPageModeEnabled();
			MenuItem item = menu.findItem(R.id.tmenu_paged_scroll);
			item.setTitle(AppUtils.resources.getString(pagedMode? R.string.tmenu_paged_scroll_disable : R.string.tmenu_paged_scroll_enable));
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {

						case R.id.tmenu_font_inc:
							changeFontSize(1);
							return true;
						case R.id.tmenu_font_dec:
							changeFontSize(-1);
							String font = "PrefListOfREFSFontSize"+refsDb.textsType;
							AppUtils.prefs.edit().putString(font, String.valueOf(fontSize)).commit();
							adapter.notifyDataSetChanged();
							return true;

						case R.id.tmenu_nightmode:
							AppUtils.toggleDayNight(cDisplayTextRefs.this,analytics);
							return true;

						case R.id.tmenu_paged_scroll:
							if (!pagedScroll.isPageModeEnabled()) {
								// Views are bound before page mode is turned on, because onCreate
								// binds them only when the mode was already enabled.
								pagedScroll.bindViews();
							}
							pagedScroll.togglePageMode();
							return true;

						default:
							break;
					}
					return false;
				}
			});
			popupMenu.show();
		} catch (Exception e) {
			Toast.makeText(this, "Error showing menu:" + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Each call replaces refList and the adapter. The cursor is closed after its rows are copied,
	 * so the adapter holds only the list.
	 */
	public void loadRefs() {
		try {
			String refsTo = buildReference();

			cursor = refsDb.getTextRefs(bookName,refsTo);
			refList = new ArrayList<SearchResult>();
			if (cursor.moveToFirst()){
				int i=0;
				do {
					SearchResult li = new SearchResult();
					i++;
					li.bookWeb=cursor.getString(cursor.getColumnIndex(GitaDatabase.refByBookWebColumn)); 
					li.levels=cursor.getInt(cursor.getColumnIndex(GitaDatabase.refByLevelsColumn));
					li.book=cursor.getString(cursor.getColumnIndex(GitaDatabase.refByBookColumn));
					li.song=cursor.getInt(cursor.getColumnIndex(GitaDatabase.refBySongColumn));
					li.chapter=cursor.getInt(cursor.getColumnIndex(GitaDatabase.refByChapterColumn));
					li.textNo=cursor.getString(cursor.getColumnIndex(GitaDatabase.refByTextNoColumn));
					li.text=cursor.getString(cursor.getColumnIndex(GitaDatabase.refByTextColumn));
					li.chapterName=cursor.getString(cursor.getColumnIndex(GitaDatabase.refByChapterNameColumn));
					li.scroll=cursor.getString(cursor.getColumnIndex(GitaDatabase.refByScrollColumn));
					// Sequence numbers count from 1 in cursor order, so the third row returned
					// shows "3".
					li.seqNo = String.valueOf(i);
					refList.add(li);
				} while (cursor.moveToNext());
			}
			cursor.close();
			setupAdapter();
			getListView();
		} catch (Exception e) {
			Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same scheme as buildReference but with each result's own levels; for example,
	 * levels 4, song 1, chapter 2 and textNo "7" give "1.2.7".
	 */
	private String formatRef(SearchResult li1) {
		String text;
		int levels = li1.levels;
		if (levels==2) {
			text  = li1.textNo;
		} else {
			if (levels==4) {
				text = li1.song+"."+li1.chapter+"."+li1.textNo;
			} else {
				text = li1.chapter+"."+li1.textNo;	
			}			
		}
		return text;
	}
	
	/**
	 * Adds i to the size, saves it under the same per-type key that setupAdapter reads, and shows
	 * the new value. It then redraws the rows and asks the paged controller to lay out again,
	 * since row heights change.
	 */
	private void changeFontSize(int i) {
		fontSize += i;
		
		String font = "PrefListOfREFSFontSize"+refsDb.textsType;
		AppUtils.prefs.edit().putString(font, String.valueOf(fontSize)).commit();
		Toast.makeText(context,String.valueOf(fontSize), Toast.LENGTH_SHORT).show();
		adapter.notifyDataSetChanged();	

		if (pagedScroll != null) pagedScroll.refreshLayout();
	}
	
	/**
	 * For example, "Canto 1. Creation" gives "Creation", and a name without a dot is returned
	 * unchanged; any exception, such as a null name, yields "".
	 */
	private String lastSegment(String refsTo) {
		try {
			if (refsTo.contains("."))
		    	return refsTo.substring(refsTo.lastIndexOf(".") + 1,refsTo.length()).trim();
			else
				return refsTo;		
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}	    
	}

}

/*
 * Shows the user's saved notes, questions, highlights and tag folders from the bookmark store as
 * one list, and lets the user open, edit, copy, delete, untag, create and move them. Which query
 * fills the list depends on the state fields: chapter-notes mode, tagId (-1 no tag view, 0 top tag
 * level, positive a tag), folderId, favShowMode and noteType. refreshList calls loadItems to
 * rebuild the items list and then wraps that same list in a new ArrayAdapter, so clicks, context
 * menus and editor results all index into items by position. Editing goes through NoteEditor,
 * using request code 111 for existing notes and placeholder notes and 112 for new notes at a text
 * position; onActivityResult handles both. Scroll position is saved per tagId in onPause and
 * restored in onResume, and the text scale is kept in preferences per list title.
 */
package com.syvero.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.reader.compare.UiUtils;
import com.syvero.reader.userlists.TaggedItemList;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends ListActivity, so getListView and setListAdapter refer to the list declared in the
 * usernotes layout.
 */
public class UserNotesActivity extends ListActivity {

	/**
	 * These fields describe the text location for chapter-notes and folder queries; dbType and
	 * language also select which GitaDatabase is opened.
	 */
	protected String subjectName, unitName, pageRange, subtitleText, chapterTitle, sectionTitle, language, dbType;
	/**
	 * -1 means the list is not tied to a text position; otherwise this is a row id in the
	 * text-numbers table, used by queryNotesAtPosition and by request 112 to locate the new note.
	 */
	protected long folderId = -1;
	/**
	 * Used for queryNotesByType when no tag, folder or favourites mode applies; it also decides
	 * which context menu entries appear, and values 5 or 6 hide the reference column.
	 */
	protected int noteType = 0;
	protected FirebaseAnalytics analytics;
    /**
     * -1 means favourites mode is off; getItemTitle reads 10, 20, 30 and 40 as different label
     * choices.
     */
    public int favShowMode = -1;
    /**
     * -1 means this is not a tag view, 0 is the top tag level (which has no "up" row), and a
     * positive value is a tag whose list starts with an "up" row.
     */
    protected long tagId = -1;
    /**
     * Rebuilt from scratch on every loadItems call and shared with the adapter, so a position from
     * the list view is also an index into this list.
     */
    List<SearchResult> items;
    /**
     * Appended to the text-size preference key; loadItems only sets it in the plain note, question
     * and favourites branches, so in other views it keeps its previous value.
     */
    private String listTitle = "";
    /**
     * headingText becomes the title bar text in folder views, and tagName is used in the window
     * title of tag views.
     */
    protected String headingText = "", tagName;
	protected boolean  isChapterNotes = false;
	protected int chapterIndex;
	/**
	 * refreshList only ever sets this to false, so once hidden the reference column stays hidden
	 * for the life of the activity.
	 */
	protected boolean showNumber = true ;
	protected Context appContext;

	/**
	 * Created in onCreate; the null checks elsewhere cover calls that can run before it exists.
	 */
	private PagedListController scrollHelper;


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		  // A NotFoundException from a preference key lookup is caught, and the event is then
		  // consumed by the final return.
		  try {
			  	int action = event.getAction();
			  	int keyCode = event.getKeyCode();
			  	switch (keyCode) {
				    case KeyEvent.KEYCODE_BACK:
				        if (action == KeyEvent.ACTION_DOWN) {

							// Outside positive tags, back follows the normal activity behaviour.
							if ((tagId == 0) || (tagId == -1)) { 
								return super.dispatchKeyEvent(event);
							} else {
								// For a positive tag, loadItems always puts the parent-category
								// row first, so back climbs one level; a parent id of 0 makes
								// openTaggedItem finish this screen.
								SearchResult item = items.get(0);

								if (item != null) {
									openTaggedItem(item);
								}
								return true;								
							}
				        }
				        // other back key actions fall through to the volume key handling
				    default:
				    	// The preference value "volume" leaves the volume keys to the system; any
				    	// other value, "pagefont" by default, turns them into text-size keys.
				    	String volumekey = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_use_volume_key), "pagefont");
				    	if (volumekey.equals("volume")) {
							return super.dispatchKeyEvent(event);
				    	} else { 
				    		// change the font size
				    		int inc = 1;
				    		String volumeDirection = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_volume_key), "no");
							// "no" keeps volume-up as larger text; any other value swaps the
							// direction by flipping inc to -1.
							if (volumeDirection.equals("no")) inc = 1; else inc = -1;
							switch (keyCode) {
							    case KeyEvent.KEYCODE_VOLUME_UP:
							        // Volume-up changes the size when action is 1
							        // (KeyEvent.ACTION_UP) and volume-down on ACTION_DOWN, so each
							        // press changes the size once; both cases consume the event
							        // whatever its action.
							        if (action == 1)  changeFontSize(inc);
							        return true;
							    case KeyEvent.KEYCODE_VOLUME_DOWN:
							        if (action == KeyEvent.ACTION_DOWN)  changeFontSize(-inc);
							        return true;
							    default:
							        return super.dispatchKeyEvent(event);
							}
				    	}
			  	}

			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			// Reached only after a resource lookup fails, in which case the key event is reported
			// as handled.
			return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {			
		// Result of editing an existing row (editItem) or of filling a placeholder note made by
		// createNote.
		case 111:
			try {
				if (resultCode == RESULT_OK) {					

					Bundle bun = data.getExtras();
					String comment = bun.getString(NoteEditor.COMMENT_KEY);
					String subject = bun.getString(NoteEditor.SUBJECT_KEY);
					int index = bun.getInt("PARAM_INDEX");
					
					// An editor result with both fields empty is treated as a request to delete
					// the note, which goes through the normal confirmation path.
					if (comment.equals("") && subject.equals("")) {
						confirmDelete(index);
					} else {
						// onActivityResult runs before onResume rebuilds the list, so items still
						// has the order from which the editor's index was taken.
						SearchResult item = items.get(index);
						
						AppUtils.bookmarkStore.updateNote(item.id, subject, comment);
						refreshList();						
					}
				} else {
					// On a cancelled editor, the placeholder made by createNote is recognised by
					// index -1 and an empty comment, and is removed by its note id.
					Bundle bun = data.getExtras();
					String comment = bun.getString(NoteEditor.COMMENT_KEY);
					int index = bun.getInt("PARAM_INDEX");
					if (comment.equals("") && index == -1) {
						// this was an empty new note - no index, but noteID to be deleted
						long tmpNoteId = bun.getLong("PARAM_NOTEID");
						AppUtils.bookmarkStore.deleteNote(tmpNoteId);
					}
				}

			} catch(Exception e){
				e.printStackTrace();
			}
			break;
		// Result of startAddNote: a brand-new note attached to the text row in folderId.
		case 112:
			try {

				if (resultCode == RESULT_OK) {

					Bundle bundle = data.getExtras();
					String subject = bundle.getString(NoteEditor.SUBJECT_KEY);
					String comment = bundle.getString(NoteEditor.COMMENT_KEY);
					// An empty comment saves nothing; the break leaves the switch without
					// inserting.
					if (comment.equals("")) {
						break;
					}
					boolean isquestion = bundle.getBoolean(NoteEditor.QUESTION_KEY);
					int noteKind = 0;
					// Questions are stored as kind 2 and notes as kind 3, the same values
					// getItemTitle checks when it labels rows in tag and folder views.
					if (isquestion) noteKind = 2; else noteKind = 3;
					// The analytics bundle keeps the url and highlight fields empty because a note
					// added here has no selection.
					Bundle b = new Bundle();
					b.putString("text_url", "");
					b.putString("hl_text", "");
					b.putString("note_text", comment);
					analytics.logEvent(isquestion?PrefKeys.addedQuestion:PrefKeys.addedNote, b);

					long note_id = 0;

					GitaDatabase db = AppUtils.libraryManager.getDatabase(dbType, language);
					if (db != null) {
						
						// The folder row supplies the book, section, chapter and text number that
						// are stored with the note as its location.
						Cursor c = db.getRowById(GitaDatabase.textNumsTable, folderId);
						
						if ((c != null) && (c.moveToFirst())) {
							
							int bookID = c.getInt(c.getColumnIndex(GitaDatabase.textNumsBookIdColumn));
							int sectionID = c.getInt(c.getColumnIndex(GitaDatabase.textNumsSongColumn));
							int chapterID = c.getInt(c.getColumnIndex(GitaDatabase.textNumsChapterColumn));
							String textNo = c.getString(c.getColumnIndex(GitaDatabase.textNumsTxtNoColumn));
							
							// The three zero ints, the 0L and the empty strings fill the detailed
							// insert's other fields; a return of -1 counts as failure.
							note_id = AppUtils.bookmarkStore.insertNoteDetailed(dbType, language, bookID, sectionID, chapterID, textNo, folderId, noteKind, 0, 0, 0, 0L, "", subject, comment, "");
							
							if (note_id != -1) {
								// After a successful insert the tag editor opens so the user can
								// tag the new note right away.
								openTagEdit(note_id);
							}
						}
						
						// The cursor is closed whether or not moveToFirst found a row.
						if (c != null) c.close();		
					}
				}				
				break;

			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// The ids below match the ones added in onCreateContextMenu; the position is kept in
		// selectedPosition for later use.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		selectedPosition = info.position;
		
		switch (item.getItemId()) {
		case 101:
			confirmDelete(selectedPosition);
			break;
		case 102:
			editItem(selectedPosition);
			// Edit starts the editor and then returns the superclass result instead of true.
			return super.onContextItemSelected(item);
		case 104:
			copyToClipboard(selectedPosition, false);
			break;
		case 105:
			copyToClipboard(selectedPosition, true);
			break;
		case 103:
			removeFromTag(selectedPosition);
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	ImageView headerIcon;
	LinearLayout positioningStrip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			appContext = this;
			// The theme is applied before setContentView so the layout inflates with the user's
			// theme.
			AppUtils.applyThemeFromPrefs(appContext);
			setContentView(R.layout.usernotes);
			
			listView = getListView();

			// The two text colours are read before refreshList because the adapter's getView uses
			// them for every note row.
			themeId = AppUtils.getThemeStyle(this);
			quoteTextColor = AppUtils.getThemeColor(this, themeId, R.attr.user_list_orange_text_2);
			plainTextColor = AppUtils.getThemeColor(appContext, themeId, R.attr.dt_transl_color);

			// The list is built before the header views are wired, and refreshList already fills
			// the titlebar2 count text.
			refreshList();
			
			editTagsIcon = (ImageView) findViewById(R.id.edit_tags);

			headerIcon = (ImageView)findViewById(R.id.header_icon);
			positioningStrip = (LinearLayout) findViewById(R.id.menu_positioning_strip);

			// The header icon opens the display menu, using the positioning strip as its anchor.
			headerIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDisplayMenu(positioningStrip);
				}
			});

			// The paged-scroll helper skips its boundary handling; its views are bound and updated
			// only when page mode is on.
			scrollHelper = new PagedListController(this, this, null, -1);
			scrollHelper.setSkipBoundary(true);
			if (scrollHelper.isPageModeEnabled()) {
				scrollHelper.bindViews();
				scrollHelper.updateControls();
			}

			if (tagId != -1) {
				// Multi-select with a contextual action mode is offered only in tag views.
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
				listView.setMultiChoiceModeListener(new MultiChoiceCallback(this));
			}

			// Plain note, question and favourites lists keep the header hidden and tell the helper
			// the height is known; every other view shows the header and picks a title.
			if ((tagId <= 0) && !isChapterNotes && (folderId==-1)) {
				scrollHelper.setHeightKnown(true);
			} else {
				View listHeader = findViewById(R.id.list_header);
				if (listHeader!=null) listHeader.setVisibility(View.VISIBLE);
				TextView titlebar = (TextView) findViewById(R.id.title);
				TextView titlebar2 = (TextView) findViewById(R.id.titlebar2);

				// Title priority is folder heading, then tag name, then chapter titles; tagId 0
				// also takes the tag branch, looking up the name of tag 0.
				if (folderId != -1) {					
					titlebar.setText(headingText);
				} else if (tagId != -1 && AppUtils.bookmarkStore != null) { 
					String displayName = AppUtils.bookmarkStore.getTagName(tagId);
					titlebar.setText(AppUtils.resources.getString(R.string.title_topic) + " : " + displayName);
				} else if (isChapterNotes) { 					
					titlebar.setText(AppUtils.resources.getString(R.string.chapter_notes_titlebar) + " " + chapterTitle + " " + sectionTitle);
				}
			}

			// The add icon is active only in tag or folder views, the only places where
			// showAddMenu can attach a note; elsewhere it stays in the layout but is invisible.
			if ((tagId!=-1)||(folderId!=-1)) {
				if (editTagsIcon != null) editTagsIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						View actionView = findViewById(R.id.menu_positioning_strip);
						if (actionView!=null) {
							showAddMenu(actionView);
						}
					}
				});

			} else {
				if (editTagsIcon != null) editTagsIcon.setVisibility(View.INVISIBLE);
			}
			
			// Analytics is obtained after the first refreshList, so analytics calls guard against
			// it being null only where they can run earlier.
			analytics = FirebaseAnalytics.getInstance(this);

			new AlertDialog.OnShowListener() {
				@Override public void onShow(DialogInterface dialog) {
					ListView alertList = ((AlertDialog)dialog).getListView();
					final ListAdapter originalAdapter = alertList.getAdapter();

					alertList.setAdapter(new ListAdapter() {
						@Override public int getCount() { return originalAdapter.getCount(); }
						@Override public Object getItem(int id) { return originalAdapter.getItem(id); }
						@Override public long getItemId(int id) { return originalAdapter.getItemId(id); }
						@Override public int getItemViewType(int id) { return originalAdapter.getItemViewType(id); }
						@Override public View getView(int position, View convertView, ViewGroup parent) {
							View view = originalAdapter.getView(position, convertView, parent);
							TextView textView = (TextView)view;
							int h = (int) AppUtils.dpToPx(appContext, 50.0F);
							textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
							return view;
						}
						@Override public int getViewTypeCount() { return originalAdapter.getViewTypeCount(); }
						@Override public boolean hasStableIds() { return originalAdapter.hasStableIds(); }
						@Override public boolean isEmpty() { return originalAdapter.isEmpty(); }
						@Override public boolean areAllItemsEnabled() { return originalAdapter.areAllItemsEnabled(); }
						@Override public boolean isEnabled(int id) { return originalAdapter.isEnabled(id); }
						@Override public void registerDataSetObserver(DataSetObserver observer) { originalAdapter.registerDataSetObserver(observer); }
						@Override public void unregisterDataSetObserver(DataSetObserver observer) { originalAdapter.unregisterDataSetObserver(observer); }

					});
				}
			};
			// Runs after setContentView so the paste-bar views exist.
			updatePasteBar();

		} catch (Exception e) {
			// A setup failure is shown as a toast and the activity stays open with whatever was
			// built.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
    
	// contextual menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Menu items depend on the list-level noteType and tagId, not on the pressed row: copy
		// entries for types 1 to 4, edit except for 1 and 7, remove-from-tag only in tag views,
		// and delete always.
		super.onCreateContextMenu(menu, v, menuInfo);

		if (noteType == 1 || noteType == 4 || noteType == 3 || noteType == 2) {
			menu.add(0, 104, 0, AppUtils.resources.getString(R.string.menu_copy_item));
			menu.add(0, 105, 0, AppUtils.resources.getString(R.string.menu_copy_item_seq));
		}
		if (noteType != 1 && noteType != 7) {
			menu.add(0, 102, 0, AppUtils.resources.getString(R.string.menu_edit_item));
		}
		
		if (tagId != -1) menu.add(0, 103, 0, AppUtils.resources.getString(R.string.menu_remove_tag));
		menu.add(0, 101, 0, AppUtils.resources.getString(R.string.menu_delete_item));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Folder rows (8) and the up row (9) navigate; note rows open the note display.
		SearchResult item = items.get(position);
		if (item.itemType == 8 || item.itemType == 9) openTaggedItem(item);
		else {
			// loadItems sets reference only when the note's text database is found or the note is
			// a general one, so a null reference means the linked database is missing.
			if (item.reference!=null) {
				openDisplayNote(item);
			} else {
				Toast.makeText(this, String.format(AppUtils.resources.getString(R.string.msg_LinkedDatabaseMissing), item.dbType.toUpperCase(), item.lang.toUpperCase()), Toast.LENGTH_LONG).show();
			}
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// The first visible position and the pixel offset of its top edge are saved, so the
			// restore returns to the exact scroll offset rather than only the row.
			int index = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			// With no child view, for example an empty list, the offset defaults to 0.
			int top = (v == null) ? 0 : v.getTop();

			SharedPreferences state = getSharedPreferences("LastOpenedScreen", MODE_PRIVATE);
			SharedPreferences.Editor ssEditor = state.edit();
			String val = "" + index + "," + top;
			// The key includes tagId, so each tag folder keeps its own scroll position; the saved
			// value has the form "12,-40".
			ssEditor.putString("LastScroll4UN-" + tagId, val); // scroll
			// commit writes synchronously, so the value is stored before the activity stops.
			ssEditor.commit();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// Reloads so the list shows edits made on screens opened from here.
		refreshList();
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		
		// Only these three fields survive recreation; the other view fields start again at their
		// declared defaults.
		noteType = savedState.getInt("mNoteType");
		favShowMode = savedState.getInt("mFavShowMode");
		tagId = savedState.getLong("mTagID");
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The list is rebuilt before the saved scroll is applied, so the restored position refers
		// to the fresh rows.
		refreshList();
		updatePasteBar();
		if (scrollHelper!=null) scrollHelper.updateControls();

		try {
			SharedPreferences state = getSharedPreferences("LastOpenedScreen", MODE_PRIVATE);
			String val = state.getString("LastScroll4UN-" + tagId, "");
			if (!val.equals("")) {
				String[] vals = val.split(",");
				// A saved "12,-40" becomes setSelectionFromTop(12, -40); a malformed value throws
				// and is caught below.
				listView.setSelectionFromTop(Integer.valueOf(vals[0]), Integer.valueOf(vals[1]));
			}
			
		    // The theme is applied last, after the list has been rebuilt.
		    UiUtils.applyTheme(this);
			
		} catch(Exception e){
			e.printStackTrace();
		}	
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys match those read in onRestoreInstanceState.
		outState.putInt("mNoteType", noteType);
		outState.putInt("mFavShowMode", favShowMode);
		outState.putLong("mTagID", tagId);
		
	}

	final void updatePasteBar() {
		
		// Paste (moving items into a tag) only makes sense in tag views, so other views leave the
		// bar alone.
		if (tagId == -1) return;

		LinearLayout pasteBar = (LinearLayout) findViewById(R.id.paste_here_bar);
		// AppUtils.lastChecked holds the source tag of a pending move, with -1 meaning none; the
		// bar is shown while a move is pending.
		if (pasteBar != null) pasteBar.setVisibility((AppUtils.lastChecked == -1) ? View.GONE : View.VISIBLE);
		
		TextView msgBar = (TextView) findViewById(R.id.msg_choose_new_location);
		// The count of selected items comes from the shared loadedBooks list, with 0 when it is
		// null.
		int numSelectedBooks = (AppUtils.loadedBooks != null ? AppUtils.loadedBooks.size() : 0);
		if (msgBar != null) msgBar.setText(String.format(AppUtils.resources.getString(R.string.msg_choose_new_location),  String.valueOf(numSelectedBooks)));		

		Button pasteButton = (Button) findViewById(R.id.btn_paste_here);

		// The paste action is wired only when there is at least one item to move.
		if (pasteButton != null && numSelectedBooks != 0 ) {
			pasteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The move is gated by a license feature check; on failure the click does
					// nothing further.
					if (!AppUtils.licenseChecker.checkFeature(6745642, appContext, true)) { 
						return;
					}					
					
					for (int i=0; i<AppUtils.loadedBooks.size(); i++) {
						SearchResult item = AppUtils.loadedBooks.get(i);
						// Each selected item is moved from the source tag lastChecked to this tag,
						// in list order.
						AppUtils.bookmarkStore.moveTag(item.itemType, item.id, AppUtils.lastChecked, tagId);
					}
					// The shared static selection state is cleared so that no screen still shows a
					// pending paste.
					AppUtils.loadedBooks.clear();
					AppUtils.downloadQueue.clear();
					AppUtils.lastChecked = -1;
					updatePasteBar();
					
					refreshList();
					if (analytics != null) analytics.logEvent(PrefKeys.pastedFolders, null);
				}
			});
			// Pasting into the tag the items came from is blocked by disabling the button.
			pasteButton.setEnabled((AppUtils.lastChecked != tagId));
		}		
		
		Button cancelPasteButton = (Button) findViewById(R.id.btn_cancel);
		if (cancelPasteButton != null) { 
			cancelPasteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel hides the bar and clears the same shared state a paste clears,
					// without moving anything.
					pasteBar.setVisibility(View.GONE);
					AppUtils.lastChecked = -1;
					if (AppUtils.downloadQueue != null) AppUtils.downloadQueue.clear();
					if (AppUtils.loadedBooks != null) AppUtils.loadedBooks.clear();					
				}
			});
		}
	}

	private void startAddNote(int isQuestion) {
		// Callers pass 3 for a note or 2 for a question; only the value 2 sets the question flag
		// that request 112 reads back.
		Intent commentEditor = new Intent(this, NoteEditor.class);
		// Action 1 opens the editor for a new note; the result comes back with request code 112.
		commentEditor.putExtra(PrefKeys.noteEditAction, 1);
		commentEditor.putExtra(PrefKeys.noteEditTitleBar, AppUtils.resources.getString((isQuestion==6?R.string.menu_add_note:R.string.menu_add_question)));
		commentEditor.putExtra(PrefKeys.noteEditHideChBox, 0); // flag to hide/show important box
		commentEditor.putExtra(PrefKeys.noteEditIsQuestion, isQuestion==2);
		startActivityForResult(commentEditor, 112);
	}

	private void changeFontSize(int i) {
		

		try {
			// The size is stored per list; the key is the preference name plus listTitle.
			String mPrefKey = AppUtils.resources.getString(R.string.pr_user_list_size) + listTitle;
			textScale = textScale + i;
			// The float is stored as a string: starting from the default "21", one increase stores
			// "22.0", which refreshList parses back as 22.0.
			AppUtils.prefs.edit().putString(mPrefKey, String.valueOf(textScale)).commit();

			refreshList();
			// The paged-scroll layout is recomputed because the row heights change with the new
			// size.
			scrollHelper.refreshLayout();

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	private void openTaggedItem(SearchResult item) {
		try{
			// Id 0 is the top tag level; finishing returns to the screen below instead of opening
			// another list.
			if (item.id == 0) {
				// open notes list
				finish();
			} else {
				Intent commentEditor = new Intent(this, TaggedItemList.class);
				commentEditor.putExtra(PrefKeys.tagId, item.id);
				commentEditor.putExtra(PrefKeys.tagName, item.text);
				// When leaving a nested tag, FLAG_ACTIVITY_CLEAR_TOP closes activities above an
				// existing tag-list instance instead of stacking a new one on top of them.
				if (tagId != 0)	commentEditor.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(commentEditor);	
			}
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG ).show();
		}
	}

	public void openNote(int position) {
		try {
			SearchResult item = items.get(position);
			Intent commentEditor = new Intent(this, AppUtils.getDisplayActivityClass());
			boolean goahead = false;

			// The note's stored book, song, chapter and text number are turned into a row id in
			// that text database.
			GitaDatabase db = AppUtils.libraryManager.getDatabase(String.valueOf(item.dbType), String.valueOf(item.lang));
			if (db != null) {

				String txtID = "";
				// For special books the text id also takes part in the lookup; for other books an
				// empty string is passed.
				if (db.isSpecialBook(db.getBookField(String.valueOf(item.bookId), GitaDatabase.bookTypeColumn))) txtID = item.txtId;
				long rowID = db.findNumsId(String.valueOf(item.bookId), String.valueOf(item.song), String.valueOf(item.chapterNo), String.valueOf(item.textNo), txtID);

				// A row id of 0 means the text was not found; the user gets a toast and nothing
				// opens.
				if (rowID != 0) {
					goahead = true;
					commentEditor.putExtra(PrefKeys.rowId, rowID);
					commentEditor.putExtra(PrefKeys.scrollToNotePlace, item.place);
					commentEditor.putExtra(PrefKeys.scrollToNoteId, item.id);
					commentEditor.putExtra(PrefKeys.language, item.lang);
					commentEditor.putExtra(PrefKeys.dbTypePref, item.dbType);

				} else {
					Toast.makeText(appContext, R.string.text_not_found, Toast.LENGTH_LONG).show();
				}


			} 

			if (goahead) {
				// A loading dialog is shown before the display activity starts, since opening a
				// text can take time.
				AppUtils.showLoadingDialog(appContext);
				startActivity(commentEditor);
			} else if (db == null) {
				// Without a database, types 5 and 6 (general notes and questions) can still be
				// shown by the note display; other types raise an error that ends in a toast.
				if (item.itemType == 6 || item.itemType == 5) {
					openDisplayNote(item);
				} else {
					if (db != null)
						throw new Exception("Something went wrong and this note cannot be opened :(");
					else
						throw new Exception("Error opening note - looks like texts database is not installed for language=" + item.lang + " and type=" + item.dbType);
				}
			}
		} catch(Exception e){
			Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG ).show();
		}
	}

	public void showAddSubtopicDialog() {

		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.menu_add_subtopic);

		// The license check runs before any dialog is shown; on failure the method returns
		// silently.
		if (!AppUtils.licenseChecker.checkFeature(6745642, appContext, true)) { 
			return;
		}		

		// Create EditText
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();

				// The entered name becomes a new tag whose parent is the current tag, and the list
				// is reloaded to show the new folder.
				AppUtils.bookmarkStore.insertTag(value, tagId);
				refreshList();
			}
		});

		alert.setNegativeButton(R.string.btn_cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dim, int whichButton) {
			}
		});

		AlertDialog dialog = alert.create();
		dialog.getWindow().setSoftInputMode(5); 
		dialog.show();

	}


	private void showAddMenu(View actionView) {

		try {

			// The popup is themed by wrapping the activity in the theme's main menu style.
			themeId = AppUtils.getThemeStyle(this);
			int themeID = AppUtils.getThemeResourceId(this, themeId, R.attr.mainMenuStyle);
			Context context = new ContextThemeWrapper(this, themeID);

			PopupMenu popup = new ContextMenuPopup(context, actionView, Gravity.RIGHT);
			popup.inflate(R.menu.note_add_menu);

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.notelist_menu_add_my_note:
							// In tag views a placeholder note is created and tagged first (6 note,
							// 5 question); elsewhere a new note is attached to the text position
							// (3 note, 2 question).
							if (tagId != -1) createNote(6);
							else startAddNote(3);
							return true;
						case R.id.notelist_menu_add_my_question:
							if (tagId != -1) createNote(5);
							else startAddNote(2);
							return true;
						case R.id.notelist_menu_add_subtopic:
							// Subtopics are tags nested under the current tag, so this entry does
							// nothing outside tag views.
							if (tagId != -1) showAddSubtopicDialog();
							return true;
					}
					return false;
				}
			});
			popup.show();
		}catch(Exception e){
			Toast.makeText(appContext, "Error showing menu:" + e.getMessage(), Toast.LENGTH_LONG ).show();
			e.printStackTrace();
		}
	}
	
	public void removeFromTag(int index) {
		
		SearchResult item = items.get(index);
		try {
			// Only the link between the note and this tag is deleted; the note itself stays in the
			// store.
			AppUtils.bookmarkStore.deleteTagging(item.id, tagId);
			// The adapter was built on the items list itself, so remove also drops the row from
			// items and later positions stay aligned.
			adapter.remove(item);	
			adapter.notifyDataSetChanged();
		}catch(Exception e){
			String errtxt = e.getMessage();
			Toast.makeText(getApplicationContext(), "Error: " + errtxt, Toast.LENGTH_LONG ).show();
		}
	}

	
	/**
	 * The list position waiting for the delete dialog's answer; it is -1 when nothing is pending.
	 */
	private int pendingDeletePosition = -1;
	
	private void copyToClipboard(int index, boolean basic) {

		SearchResult item = items.get(index);
		
		pendingDeletePosition = index;

		// The link is built only when the text database is installed; otherwise it stays empty.
		GitaDatabase db = AppUtils.libraryManager.getDatabase(String.valueOf(item.dbType), String.valueOf(item.lang));
		String link = "";
		if (db != null) {
			long rowID = db.findNumsId(String.valueOf(item.bookId), String.valueOf(item.song), String.valueOf(item.chapterNo), String.valueOf(item.textNo), item.txtId);

			link =  db.buildTextUrl(rowID);
		}
		
		ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

		// Default layout is reference, text and link on separate lines.
		String newText = item.reference + "\n" + item.text + "\n"+link;
		if (item.itemType == 3 || item.itemType == 2)
		{
			// Notes and questions (types 2 and 3) put the comment first and wrap the quoted text
			// in "~~~" separators, leaving the text part out when it is null.
			newText = item.reference + ":\n" + item.comment + "\n~~~\n" + (item.text==null?"":item.text + "\n~~~\n") + link;
		}		
		
		if (basic) {
			CharSequence oldText = clipboard.getText();
			// The "sequential" copy appends to the current clipboard text after a blank line, so
			// copying "B" onto "A" gives "A\n\nB".
			newText = oldText + "\n\n" + newText;
		}
		// Uses the android.text ClipboardManager, whose getText and setText handle plain text
		// only.
		clipboard.setText(newText);	
	}

	private void createNote(int isQuestion) {

		long note_id;
		// An empty note of kind 6 (note) or 5 (question) is inserted and tagged before the editor
		// opens, so the editor always has a real note id to fill.
		note_id = AppUtils.bookmarkStore.insertNote(isQuestion, "", "", "", "");
		AppUtils.bookmarkStore.addTagging(tagId, note_id);
		
		Intent commentEditor = new Intent(UserNotesActivity.this, NoteEditor.class);
		commentEditor.putExtra(PrefKeys.noteEditAction, 2);
		commentEditor.putExtra(PrefKeys.noteEditTitleBar, AppUtils.resources.getString((isQuestion==6?R.string.menu_add_note:R.string.menu_add_question)));
		commentEditor.putExtra(PrefKeys.noteEditHideChBox, 1); // flag to hide/show important box
		commentEditor.putExtra(PrefKeys.noteEditNoteId, note_id);
		// Index -1 marks the placeholder; onActivityResult uses it to delete the note when the
		// editor is cancelled with an empty comment.
		commentEditor.putExtra(PrefKeys.noteEditIndex, -1);
		startActivityForResult(commentEditor, 111);	
		
	}

	private void openDisplayNote(SearchResult item) {
		try{

			// Only the note id and its reference are passed; the display screen loads the rest
			// itself.
			Intent noteDisplay = new Intent(this, DisplayNoteActivity.class);
			
			//load note data
			noteDisplay.putExtra(PrefKeys.displayNoteId, item.id);
			noteDisplay.putExtra(PrefKeys.displayNoteTextNoAbbrev, item.reference);

			startActivity(noteDisplay);					
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG ).show();
		}		
		
	}
	
	public void reload() {
		// items and the adapter share one list, so clearing both leaves it empty before
		// refreshList builds a new list and adapter.
		if (items != null) items.clear();
		if (adapter != null) adapter.clear();
		adapter.notifyDataSetChanged();
		
		listView.invalidateViews();
		listView.refreshDrawableState();
		refreshList();
		if (scrollHelper!=null) scrollHelper.updateControls();
	}
	
	
	public void editItem(int index) {
		try {
			SearchResult item = items.get(index);
			Intent commentEditor = new Intent(this, NoteEditor.class);
			commentEditor.putExtra(PrefKeys.noteEditAction, 2);
			// Action 2 means edit; the title depends on the list-level noteType, not on the note's
			// own type.
			commentEditor.putExtra(PrefKeys.noteEditTitle, AppUtils.resources.getString((noteType == 2 ? R.string.title_edit_question : R.string.title_edit_note)));
			commentEditor.putExtra(PrefKeys.noteEditTitleBar, item.reference + " : " + item.dateText);

			commentEditor.putExtra(PrefKeys.noteEditNoteId, item.id);
			GitaDatabase db = AppUtils.libraryManager.getDatabase(String.valueOf(item.dbType), String.valueOf(item.lang));
			// The text row id and database are sent only when that database is installed.
			if (db!=null) {
				long rowId = db.findNumsId(String.valueOf(item.bookId), String.valueOf(item.song), String.valueOf(item.chapterNo), String.valueOf(item.textNo), item.txtId);
				commentEditor.putExtra(PrefKeys.noteEditTextId,  rowId);
				commentEditor.putExtra(PrefKeys.dbTypeUpper, item.dbType);
				commentEditor.putExtra(PrefKeys.dbLang, item.lang);
			}
			
			BookData note = AppUtils.bookmarkStore.getNote(item.id);
			// The comment source depends on the stored type: types 2 and 3 use the stored content,
			// types 5 and 6 the list row's comment, and all others the row's content.
			if ((note.type == 2) | (note.type == 3)) {
				commentEditor.putExtra(PrefKeys.noteEditComment, note.content);
			} else if ((note.type == 5) | (note.type == 6)) {
				commentEditor.putExtra(PrefKeys.noteEditComment, item.comment);
			} else {
				commentEditor.putExtra(PrefKeys.noteEditComment, item.content.toString());
			}

			commentEditor.putExtra(PrefKeys.noteEditSubject, note.subject);

			// The index comes back with request 111 so the result can be matched to the row in
			// items.
			commentEditor.putExtra(PrefKeys.noteEditIndex, index);
			commentEditor.putExtra(PrefKeys.noteEditHideChBox, 1); // flag to hide/show important box
			startActivityForResult(commentEditor, 111);

		} catch (Exception e){
			e.printStackTrace();
		}
	}

	ListView listView;
	
	private void loadItems() {
		
		try {
			Cursor notesByType = null;
			
			// The query is chosen in this order: chapter notes, then plain lists with no tag
			// (favourites, type or folder position), and finally tag views.
			if (isChapterNotes) {
				notesByType = AppUtils.bookmarkStore.queryNoteDetailsFiltered(dbType, language, subjectName, unitName, pageRange, chapterIndex);
			} else if (tagId == -1) {
				if (folderId==-1) {
					if (favShowMode!=-1) {
						notesByType = AppUtils.bookmarkStore.queryNotesByKind(favShowMode);
						listTitle = AppUtils.resources.getString(R.string.tab_Quotes_title);
					} else {						
						notesByType = AppUtils.bookmarkStore.queryNotesByType(noteType);
						listTitle = noteType==2 ? AppUtils.resources.getString(R.string.tab_Questions_title) : AppUtils.resources.getString(R.string.tab_Notes_title);
					}
				} else {
                    notesByType = AppUtils.bookmarkStore.queryNotesAtPosition(dbType, language, folderId);
                }
			} else {
				// Tag 0 gets no notes query; its list holds only tag folders.
				if (tagId != 0) notesByType = AppUtils.bookmarkStore.queryNotesByTag(tagId);
				
				setTitle(getApplicationContext().getString(R.string.text_taggedwith) + " " + tagName);
			}
			
			// The list is rebuilt in this order: the up row, then tag folders, then notes.
			items = new ArrayList<>();
			
			if (tagId != -1) {				
				if (tagId != 0) {
					// for non-home tags, add top category
					SearchResult itemCat = new SearchResult();

					// The up row's id is the parent category of this tag, which the back key and a
					// click use to go up.
					itemCat.id = AppUtils.bookmarkStore.getTagCategoryId(tagId);
					itemCat.itemType = 9;				
					items.add(itemCat);
				}
				
				Cursor tags = AppUtils.bookmarkStore.queryTagsWithCount(tagId);

				if (tags.moveToFirst()) {
					do {
						SearchResult item = new SearchResult();
						
						item.id = tags.getInt(tags.getColumnIndex(UserDataHelper.tagIdColumn));
						item.text = tags.getString(tags.getColumnIndex(UserDataHelper.tagNameColumn)); // actually, tag name too
						int itemsNum = 0;
						// The folder label joins the sub-folder and item counts with a comma: 2
						// folders and 5 items give the formatted sub-folders text, ", ", then the
						// items text; no content gives the empty-folder text.
						int folderNum = AppUtils.bookmarkStore.countItems(item.id, true);
						itemsNum = AppUtils.bookmarkStore.countItems(item.id, false);
						
						String num_str = "";
						if (folderNum != 0) {
							num_str = String.format(AppUtils.resources.getString(R.string.txt_subfolders), String.valueOf(folderNum)); 
							if (itemsNum != 0) {
								num_str += ", ";
							}
						}
						if (itemsNum != 0) {
							num_str = num_str + String.format(AppUtils.resources.getString(R.string.txt_subitems), String.valueOf(itemsNum));
						}
						if (num_str.equals("")) num_str = AppUtils.resources.getString(R.string.folder_with_no_content);
						item.comment = num_str;
						
						int icon = R.drawable.ic_folder;
						item.itemType = 8;
						// The folder icon changes when the tag has sub-folders; the row type 8
						// selects the folder layout.
						if (folderNum != 0) icon = R.drawable.ic_folder_subs;				
						item.iconRes = icon;
						
						items.add(item);
					} while (tags.moveToNext());	
				}
			}

			if (notesByType != null) {
				if (notesByType.moveToFirst()) {
					do {
						SearchResult item = new SearchResult();
			
						int note_type = notesByType.getInt( notesByType.getColumnIndex(UserDataHelper.typeColumn) );

						item.text = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.noteColumn)); // actually, it's text not note 
						item.comment = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.commentColumn)); // actually, this is comment (for notes and questions)
						item.subject = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.subjectColumn));
						
						String textGroup = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.bookCodeColumn));
						item.langCode = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.langColumn));
						
						String idField = UserDataHelper.noteIdColumn;
						// In tag views the cursor comes from the tagging query, so the note id is
						// read from the tagging column.
						if (tagId != -1) idField = UserDataHelper.taggingNoteIdColumn;
						item.id = notesByType.getInt(notesByType.getColumnIndex(idField));
						
						item.typeTitle = getItemTitle(notesByType);
						item.iconRes = AppUtils.getIconForType(note_type);
						
						// Notes with the default database type are general notes not tied to a
						// text; they get a fixed label by type (6 note, otherwise question).
						if (textGroup.equals(UserDataHelper.DEFAULT_DB_TYPE)) {
							int note2_type = notesByType.getInt(notesByType.getColumnIndex(UserDataHelper.typeColumn));
							String tagLabel = AppUtils.resources.getString((note2_type == 6 ? R.string.txt_general_note2 : R.string.txt_general_question2));
							item.reference = tagLabel;
							item.typeTitle = getApplicationContext().getString(R.string.text_general_note);
						}
						
						item.noteType = note_type;
						item.tagNames = AppUtils.bookmarkStore.getTagNames(item.id);

						item.bookId = notesByType.getInt(notesByType.getColumnIndex(UserDataHelper.bookIdColumn));

						item.song = notesByType.getInt(notesByType.getColumnIndex(UserDataHelper.songColumn));
						item.chapterNo = notesByType.getInt(notesByType.getColumnIndex(UserDataHelper.chapterNoColumn));
						item.textNo = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.textNoColumn));
						item.txtId = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.txtIdColumn));
						
						item.lang = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.langColumn));
						item.dbType = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.dbTypeColumn));

						int levels = 0;
						int abbrevCol;

						// reference is set only when the text database is found, or for general
						// notes above; a missing database leaves it null.
						GitaDatabase db = AppUtils.libraryManager.getDatabase(item.dbType, item.lang);
						if (db!=null) {
							String unitNum="", subUnitNum="", textNum="";
                            Cursor c = db.getBookCursor(item.bookId);

                            if (c!=null) {

                                levels = c.getInt(c.getColumnIndex(GitaDatabase.levelsColumn));

								abbrevCol = c.getColumnIndex(GitaDatabase.webAbbrevColumn);
								// Books without a web abbreviation column fall back to the book
								// type column as the short name.
								if (abbrevCol == -1) abbrevCol = c.getColumnIndex(GitaDatabase.bookTypeColumn);
                                String bookAbbrev = c.getString(abbrevCol);

                                unitNum = bookAbbrev + " " + notesByType.getString(notesByType.getColumnIndex(UserDataHelper.textNoColumn));
                                item.reference = unitNum;

                                // The reference depth follows the book's levels: with abbreviation
                                // "AB", levels 4 gives "AB song.chapter.text", levels 3 gives "AB
                                // chapter.text" (for example "AB 2.13"), and any other value keeps
                                // "AB textNo".
                                if (levels == 4) {
                                    subUnitNum = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.songColumn));
                                    unitNum = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.chapterNoColumn));
                                    textNum = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.textNoColumn));

                                    item.reference = bookAbbrev + " " + subUnitNum + "." + unitNum + "." + textNum;
                                } else if (levels == 3) {
                                    unitNum = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.chapterNoColumn));
                                    textNum = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.textNoColumn));

                                    item.reference = bookAbbrev + " " + unitNum + "." + textNum;
                                }

                                // English LTRS texts use their own "LTRS song/chapter" format in
                                // place of the form built above.
                                if (textGroup.equals("LTRS") && item.lang.equals("eng")) {
                                    subUnitNum = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.songColumn));
                                    unitNum = notesByType.getString(notesByType.getColumnIndex(UserDataHelper.chapterNoColumn));
                                    item.reference = textGroup + " " + subUnitNum + "/" + unitNum;
                                }

                                // Tag views show the location title in the tags line, taken from
                                // the text for two-level books and from the chapter title
                                // otherwise.
                                if (tagId != -1) {
                                    if (levels == 2) {
                                        item.locationTitle = db.getTextValue(item.bookId, item.song, item.chapterNo, item.textNo, levels);
                                    } else {
                                        item.locationTitle = db.getChapterTitle(item.bookId, item.song, item.chapterNo, levels);
                                    }
                                }

                                if (c != null) c.close();
                            }
						}
						
						item.scrollPos = notesByType.getInt(notesByType.getColumnIndex(UserDataHelper.scrollPosColumn));
						
						item.place = (notesByType.getString(notesByType.getColumnIndex(UserDataHelper.placeColumn)));
						item.startPos = (notesByType.getInt(notesByType.getColumnIndex(UserDataHelper.startPosColumn)));
						// Dates show the weekday name followed by day/month/year and 24-hour time.
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
						Date noteDate = new Date(notesByType.getLong(notesByType . getColumnIndex(UserDataHelper.createdDateColumn) ));
						item.dateText = AppUtils.getWeekdayName(noteDate) + " " + sdf.format(noteDate);
						
						// itemType is the stored note type, which the adapter also uses as the
						// view type.
						item.itemType = notesByType.getInt(notesByType.getColumnIndex(UserDataHelper.typeColumn));
						
						items.add(item);
					} while (notesByType.moveToNext());
				} // end if 1				
			} // end if2
			
			if (notesByType != null) notesByType.close();
		} catch(Exception e){
			// The "122:" prefix separates load errors from the "123:" refresh errors.
			Toast.makeText(this, "122:" + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}
	
	private ImageView editTagsIcon;

	public void confirmDelete(int index) {
		SearchResult item = items.get(index);
		
		// Saved so the dialog's callback, which runs later, knows which row to delete.
		pendingDeletePosition = index;
		
		// Types 4, 1 and 7 are removed at once without a prompt; other types ask for confirmation
		// first.
		if (item.itemType == 4 || item.itemType == 1 || item.itemType == 7) {
			deleteItem(item);
		} else {
			  AlertDialog.Builder builder = new AlertDialog.Builder(this);
			  builder.setTitle(getResources().getString(R.string.prompt_note_deletion));
    	
		      builder.setPositiveButton(AppUtils.resources.getString(android.R.string.yes),new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	
		            	// The pending position is cleared after use, so a second answer to the
		            	// same dialog deletes nothing.
		            	if (pendingDeletePosition != -1) {
 						  	SearchResult item = items.get(pendingDeletePosition);
	 						
	 						deleteItem(item);
	 						pendingDeletePosition = -1;
		            	}
		            }
		        });

		        builder.setNegativeButton(AppUtils.resources.getString(android.R.string.no),new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	
		            }
		        });
	
		        TextView textView = new TextView(this);
		        textView.setGravity(Gravity.CENTER);
		        textView.setText("\n"+AppUtils.resources.getString(R.string.prompt_are_u_sure));

		        builder.setView(textView);
		        
		        builder.create().show();
		}
	}

	public void deleteItem(SearchResult item) {
	
		try {
			// The note is deleted from the store by id, then removed from the adapter and from the
			// shared items list.
			AppUtils.bookmarkStore.deleteNote(item.id);
			adapter.remove(item);	
			adapter.notifyDataSetChanged();
	    } catch (Exception e) {
			e.printStackTrace();
	    }
	
	}


	private String getItemTitle(Cursor item) {
		String result = "";
		
		try {
			// In favourites mode 20, 30 and 40 give fixed labels, and 10 labels each row by its
			// type and place; any other mode gives an empty title.
			if (favShowMode != -1) {
				if (favShowMode==20 ) result = AppUtils.resources.getString(R.string.note_type_title_quote);
				else if (favShowMode==30)  result = AppUtils.resources.getString(R.string.note_type_title_text);
				else if (favShowMode==40)  result = AppUtils.resources.getString(R.string.note_type_title_highl);
				else if (favShowMode==10) {
					result = getTypeLabel(item);
				} 
			}  else {
				
					int i_note = item.getInt( item . getColumnIndex(UserDataHelper.typeColumn));
					int i_place = item.getInt( item . getColumnIndex(UserDataHelper.placeColumn));
					
					// Plain note and question lists only say whether the note is attached to the
					// whole text or to a selection (place 2).
					if (tagId == -1 && folderId == -1) {
						result = AppUtils.resources.getString(R.string.note_type_title_totext);
						
						if (i_place == 2) {
							result = AppUtils.resources.getString(R.string.note_type_title_toselection);
						}		
					} else if (i_note == 2 ) { 
						result = AppUtils.resources.getString(R.string.note_type_title_questiontotext); 
						if (i_place == 2) result = AppUtils.resources.getString(R.string.note_type_title_questiontoselection);
					} else if (i_note == 3 ) { 
						result = AppUtils.resources.getString(R.string.note_type_title_notetotext); 
						if (i_place == 2) result = AppUtils.resources.getString(R.string.note_type_title_notetoselection);
					} else if ( (i_note == 1 ) | (i_note == 4 )) {
						result = getTypeLabel(item);
					}
			}
		} catch(Exception e){
			String errtxt = e.getMessage();
			Toast.makeText(getApplicationContext(), "Error: " + errtxt, Toast.LENGTH_LONG ).show();
		}	

		return result;
	}

	/** Reloads the list after a setting (font size, paged scroll) changed on the host screen. */
	public void reloadList() {
		refreshList();
	}

	public void refreshList() {

		try {

			loadItems();
			TextView titlebar = (AutoResizeTextView) findViewById(R.id.titlebar2); 
			String tmpTxt = String.format(AppUtils.resources.getString(R.string.title_notes4text),items.size());
			if (isChapterNotes) tmpTxt = subtitleText;
			if (tagId != -1) {
				// In tag views the up row is not counted, so 1 up row, 3 folders and 4 notes give
				// 7; folders are counted along with notes.
				tmpTxt = String.format(AppUtils.resources.getString(R.string.title_notes_on_tag), items.size()-(tagId==0?0:1));
			}
			if (titlebar!=null) titlebar.setText(tmpTxt);

			if ((noteType == 6) || (noteType == 5)) showNumber=false;
			
			String size_key = AppUtils.resources.getString(R.string.pr_user_list_size) + listTitle;
			// The stored size is parsed as a float, with "21" as the default when none is saved.
			textScale = Float.valueOf(AppUtils.prefs.getString(size_key, "21"));
			
			// A new adapter is built over the freshly loaded items list on every refresh.
			adapter = new ArrayAdapter<SearchResult>(this, R.layout.textslist_row_notes, items) {

					@Override
					public int getItemViewType(int position) {
						SearchResult item = items.get(position);
						// The view type is the item's type, so recycled rows always match their
						// layout; this only works while every item type stays in 0..11, the range
						// getViewTypeCount allows.
						return item.itemType;
					}

					@Override
					public int getViewTypeCount() {
						return 12;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
							SearchResult item = items.get(position);
							View the_view = convertView;
							
							
							// The up row uses a fixed layout with no bound data, so an inflated
							// view is reused as is.
							if (item.itemType == 9) {
								
								if (the_view == null) {
									LayoutInflater vi = getLayoutInflater();
											the_view = vi.inflate(R.layout.textlist_row_folder_up, parent, false);
								}
							} else if (item.itemType == 8) {
								FolderRowHolder holder;
								if (convertView == null) {
									
									LayoutInflater vi = getLayoutInflater();
									the_view = vi.inflate(R.layout.textlist_row_folder, parent, false);
									holder = new FolderRowHolder();
									holder.icon = (ImageView) the_view.findViewById(R.id.folder_icon);
									holder.nameText = (AutoResizeTextView) the_view.findViewById(R.id.foldername);
									holder.countText = (AutoResizeTextView) the_view.findViewById(R.id.num_items);
									the_view.setTag(holder);
								} else {
									holder = (FolderRowHolder) convertView.getTag();
								}

								
								holder.icon.setImageResource(item.iconRes);
								holder.nameText.setText(item.text); // actually, tag name too
								holder.countText.setText(item.comment);
								
								// Folder text is 0.8 of the scale, so the default 21 gives 16.8.
								holder.nameText.setTextSize(textScale*0.8f);
								holder.countText.setTextSize(textScale*0.8f);

							} else {
								NoteRowHolder holder;
								
								if (the_view == null) {
									LayoutInflater vi = getLayoutInflater();
									the_view = vi.inflate(R.layout.textslist_row_notes, parent, false);
									
									holder = new NoteRowHolder();

									holder.typeText= (TextView)the_view.findViewById(R.id.type_entry);
									holder.typeIcon= (ImageView)the_view.findViewById(R.id.type_icon);
										
									holder.numberText = (TextView)the_view.findViewById(R.id.number_entry);
									// Listeners are added once per inflated row and look up the
									// position when clicked, so a recycled row acts on the item it
									// currently shows.
									holder.numberText.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											int position = listView.getPositionForView((View) view.getParent());
											SearchResult item = items.get(position);
											if (item!=null) {
												// Type 5 rows open the note display; all others open
												// the text at the note's place.
												if (item.noteType == 5) {
													openDisplayNote(item);
												} else {													
													openNote(position);
												}
											}
										}
									});				
	
									holder.commentText = (TextView)the_view.findViewById(R.id.user_comment);
									holder.subjectText = (TextView)the_view.findViewById(R.id.user_subject);
									holder.gitaText = (TextView)the_view.findViewById(R.id.gita_text);
	
									holder.tagsText = (TextView)the_view.findViewById(R.id.tags);
									holder.tagsText.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											int position = listView.getPositionForView((View) view.getParent());
											SearchResult item = items.get(position);
											// Opens the tag chooser for this note, where its tags
											// can be changed.
											AppUtils.openTagChooser(appContext, item.id);
										}
									});				
	
									holder.dateText = (TextView)the_view.findViewById(R.id.date_created);
	
									the_view.setTag(holder);
								} else {
									holder = (NoteRowHolder) the_view.getTag();
								}

								holder.typeText.setText(item.typeTitle);
								holder.typeIcon.setImageResource(item.iconRes);
								if (item.reference!=null)
									holder.numberText.setText(Html.fromHtml((item.reference) + " &#187;"));
								else
									holder.numberText.setText("---");
					
								// Sizes are fractions of textScale: reference 0.7, comment 0.8,
								// text 0.9 and date 0.5.
								holder.numberText.setTextSize(textScale*0.7f);
								holder.commentText.setTextSize(textScale*0.8f);
								holder.gitaText.setTextSize(textScale*0.9f);
								holder.dateText.setTextSize(textScale*0.5f);
								
								// The text font is loaded from the "gt.ttf" asset each time a row
								// is bound.
								Typeface gita_typeface = Typeface.createFromAsset(getAssets(),"gt.ttf");  
								holder.gitaText.setTypeface(gita_typeface);
								holder.dateText.setText(item.dateText);
								// Empty or null fields are hidden rather than shown blank; HTML is
								// flattened to plain trimmed text.
								if (item.comment!=null) {
									if (!item.comment.equals("")) {
										holder.commentText.setText(Html.fromHtml(item.comment).toString().trim());
										holder.commentText.setVisibility(View.VISIBLE);
									} else {
										holder.commentText.setVisibility(View.GONE);							
									}
								} else {
									holder.commentText.setVisibility(View.GONE);							
								}
								if (item.subject!=null) {
									if (!item.subject.equals("")) {
										holder.subjectText.setText(Html.fromHtml(item.subject).toString().trim());
										holder.subjectText.setVisibility(View.VISIBLE);
									} else {
										holder.subjectText.setVisibility(View.GONE);							
									}
								} else {
									holder.subjectText.setVisibility(View.GONE);							
								}
								
								if (item.text!=null) {
									if (!item.text.equals("")) {
										holder.gitaText.setText(Html.fromHtml(item.text.toString()).toString().trim());
										// Types 1 and 7 show plain text with the plain border;
										// other types use the quote colour and border, and type 7
										// is enlarged to 1.2 of the scale.
										if (item.itemType ==  1 || item.itemType ==  7) {
											holder.gitaText.setTextColor(plainTextColor);
											holder.gitaText.setBackgroundResource(R.drawable.border_no_quote);
											if (item.itemType == 7) {
												holder.gitaText.setTextSize(textScale*1.2f);
											}
										} else {
											holder.gitaText.setTextColor(quoteTextColor);
											holder.gitaText.setBackgroundResource(R.drawable.border_quote);

										}
										
										holder.gitaText.setVisibility(View.VISIBLE);
									} else {
										holder.gitaText.setVisibility(View.GONE);							
									}
								} else {
									holder.gitaText.setVisibility(View.GONE);							
								}
								
								
								if (item.tagNames!=null) {
									// Outside tag views the line lists the note's tags; in tag
									// views it shows the text location instead.
									if (tagId == -1) { 
										if (!item.tagNames.equals("")) 
											holder.tagsText.setText(getApplicationContext().getString(R.string.label_Tags) + ": " + item.tagNames);
										else holder.tagsText.setText("");
	
										holder.tagsText.setTextSize(textScale*0.7f);
									} else {
										holder.tagsText.setText(item.locationTitle);
									}
								}

								// This runs after the earlier size settings, so outside favourites
								// mode the text block ends at 0.8 of the scale, except type 7,
								// which keeps 1.2.
								if (favShowMode == -1 && item.itemType!=7) {
									// increase size for gita only
									holder.gitaText.setTextSize(textScale*0.8f);
								}
								if (!showNumber) {
									holder.numberText.setVisibility(View.GONE);
								}
								
							}
							return the_view;
					}

			};
			
			// The context menu is registered again on each refresh, and the list is made visible
			// again.
			setListAdapter(adapter);

			ListView listVW = getListView();		
			listVW.setVisibility(View.VISIBLE);
			
			registerForContextMenu(listVW);
		} catch(Exception e){
			Toast.makeText(this, "123:" + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}   
	}


	public void openTagEdit( long noteID ) {		
		// The tag editor receives only the note id.
		Intent commentEditor = new Intent(this, TagEdit.class);
		commentEditor.putExtra(PrefKeys.tagEditNoteId, noteID);
		startActivity(commentEditor);		
	}
	
	/**
	 * Caches the note row's child views so that binding a recycled row skips the findViewById
	 * lookups.
	 */
	static class NoteRowHolder
	{
		private TextView typeText;
		private ImageView typeIcon;
		private TextView numberText;
		private TextView commentText;
		private TextView gitaText;
		private TextView tagsText;
		private TextView dateText;
		private TextView subjectText;
	}

	/**
	 * Caches the folder row's icon and the two auto-resizing text views for reuse.
	 */
	static class FolderRowHolder
	{
		private ImageView icon;
		private AutoResizeTextView nameText;
		private AutoResizeTextView countText;
	}
	
	/**
	 * Shares its backing list with items; it is replaced on every refreshList.
	 */
	public ArrayAdapter<SearchResult> adapter;

	/**
	 * selectedPosition holds the row from the last context-menu action; themeId is the current
	 * theme style used for colours and menus.
	 */
	private int selectedPosition, themeId;
	/**
	 * Base text size, set from preferences on each refresh and changed by changeFontSize.
	 */
	private float textScale;
	/**
	 * Read from theme attributes in onCreate; the default 0 is used until then.
	 */
	private int quoteTextColor = 0, plainTextColor = 0;
	
	/**
	 * Type 4 is a highlight; otherwise place 0 means the whole text and place 2 a quote, and any
	 * other place gives an empty label.
	 */
	private String getTypeLabel(Cursor item) {
		int r_place = item.getInt( item . getColumnIndex(UserDataHelper.placeColumn));		
		int r_type = item.getInt( item . getColumnIndex(UserDataHelper.typeColumn));
		String tagLabel = "";
		if (r_type == 4)
			tagLabel = AppUtils.resources.getString(R.string.note_type_title_highl);
		else if (r_place == 0)
			tagLabel = AppUtils.resources.getString(R.string.note_type_title_text);		
		else if (r_place == 2)
			tagLabel = AppUtils.resources.getString(R.string.note_type_title_quote);
		return tagLabel;
	}

	@SuppressLint("RestrictedApi")
	private void showDisplayMenu(View actionView) {
		try {


			int theme = AppUtils.getThemeStyle(this);
			int themeID = AppUtils.getThemeResourceId(this, theme, R.attr.mainMenuStyle);
			Context context = new ContextThemeWrapper(this, themeID);

			PopupMenu popup = new ContextMenuPopup(appContext, actionView);
			popup.inflate(R.menu.note_display_menu);

			// The paged-scroll entry's title shows the action that a tap will perform in the
			// current mode.
			boolean pageMode = scrollHelper.isPageModeEnabled();
			popup.getMenu().findItem(R.id.tmenu_paged_scroll).setTitle(AppUtils.resources.getString(pageMode?R.string.tmenu_paged_scroll_disable:R.string.tmenu_paged_scroll_enable));
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.tmenu_paged_scroll: {
							// Turning paged scroll on or off needs a licensed feature; when the
							// check fails the tap is still consumed.
							if (!AppUtils.licenseChecker.checkFeature(6745641, appContext, true)) {
								return true;
							}
							scrollHelper.togglePageMode();
							return true;
						}
						case R.id.tmenu_nightmode:
							// Switching between day and night theme is left to the shared helper,
							// which also receives analytics.
							AppUtils.toggleDayNight(((Activity) appContext), analytics);
							return true;
						case R.id.tmenu_font_inc:
							// Uses the same one-step change as the volume keys.
							changeFontSize(1);
							return true;
						case R.id.tmenu_font_dec:
							changeFontSize(-1);
							return true;
						case R.id.tmenu_home: {
							// Home opens the central screen on its first tab.
							Intent intent = new Intent((Activity) appContext, cCentral.class);
							intent.putExtra(PrefKeys.firstTab, 0);
							startActivity(intent);
							return true;
						}

					}
					return false;
				}
			});

			// The menu is shown through MenuPopupHelper so that icons are forced visible, which is
			// why this method carries the restricted-API suppression.
			MenuPopupHelper menuPopup = new MenuPopupHelper(context, (MenuBuilder) popup.getMenu(), actionView);
			menuPopup.setForceShowIcon(true);
			menuPopup.setGravity(Gravity.START);
			menuPopup.show();


		} catch (Exception e) {
			Toast.makeText(appContext, "Error showing menu:" + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}


}

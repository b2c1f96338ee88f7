/*
 * Shows one text from a content database as Sanskrit, transliteration, an optional top
 * translation, a main translation and a commentary, and lets the user highlight, bookmark,
 * annotate, share, compare and step through search hits in it. onCreate calls initViews, which
 * reads the intent extras or the saved bundle, opens the database, picks a layout and wires
 * listeners, then calls loadTextData. loadTextData fills book and chapter metadata and starts
 * LoadTextTask, which reads the HTML fields and parses search hits in the background and fills the
 * views in onPostExecute. applyTextStyle then renders the commentary and calls loadComments, which
 * lays note spans over the translation and commentary. A one-shot global layout listener scrolls
 * to the first search hit or a saved position once the text has been measured. The selection
 * fields (selStart, selEnd, selectionType, selectedText) are set before the note editor is
 * launched and are read back in onActivityResult for request 101.
 */
package com.syvero.reader;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.BaseColumns;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.QuoteSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.reader.compare.ComparableBook;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.userlists.TextNotesList;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Displays a single text with its translation and commentary.
 * Besides, it allows the user to add bookmarks, notes, questions and
 * highlights of the text.
 */
public class cDisplayText extends TextReaderBase {
	private String bookType;
	private String bookAbbrev;
	/**
	 * Search hits sorted by sortKey, built by parseSearchHits; stays null when the screen was
	 * opened without search offsets.
	 */
	ArrayList<SearchHit> searchHits;
	private String textNumber;
	private String textExtraId;
	private ImageView searchPrevButton;
	private String textUrl;
	private ImageView searchNextButton;
	private ImageView searchCloseButton;
	private LinearLayout searchBarLayout;
	private AutoResizeTextView searchQueryView;
	private AutoResizeTextView searchCountView;
	/**
	 * Books offered by showCompareMenu; the popup item ids are indexes into this list, so it must
	 * not change while the popup is open.
	 */
	ArrayList<ComparableBook> compare_books;
	private FirebaseAnalytics analytics;
	/**
	 * Sanskrit HTML read from the sanskrit column and shown in sanskritView.
	 */
	private String sourceCode;
	/**
	 * Holds the transliteration HTML shown in translitView, read from the search variant of the
	 * column when a hit falls in the transliteration.
	 */
	private String commentaryText;
	private ImageButton specialPrevButton;
	/**
	 * HTML from the transl1 column shown in translationTopView, with italic runs also made bold.
	 */
	private String translitText;
	private ImageButton specialNextButton;
	/**
	 * Translation HTML shown in translationView; it is also the fallback text for citations and
	 * the popup.
	 */
	private String translationText;
	private ImageButton nightDayButton;
	/**
	 * Commentary HTML rendered into commentView by applyTextStyle.
	 */
	private String commentHtml;
	private ImageButton	changeFontButton;
	private ImageView tagsButton;
	private ImageButton compareButton;
	private ImageView headerIcon;
	private LinearLayout refsLayout;
	private AutoResizeTextView titleBar2;
	private TextView refsCountText;
	private ImageButton prevButton;
	private boolean hasMatches;
	private ImageButton nextButton;
	private PagedScrollHelper pagedScroll;
	private ImageButton hideWbwButton;
	private ImageButton notesButton;
	private ProgressBar readingProgress;
	private ProgressBar chapterProgress;
	private CABTextView sanskritView;
	private CABTextView translitView;
	private CABTextView translationTopView;
	private CABTextView translationView;
	private CABTextView commentView;
	private TextView relatedLabelView;
	private TextView refsCountView;
	private View textProgressBar;
	private String engRefId;
	private PScrollView scrollView;
	/**
	 * Where the current selection lies: 1 for the translation, 2 for the commentary, 0 for no
	 * selection; the same values are stored as the note place.
	 */
	private int selectionType;
	/**
	 * Plain text of the current selection, stored with new notes and sent with analytics events.
	 */
	private String selectedText;
	private int selStart;
	private int selEnd;
	/**
	 * Note type of the last note being saved: 2 for a question and 3 for a note after the editor
	 * returns.
	 */
	private int note_type;
	private ProgressDialog waitDialog;
	private String reportText;
	private View specialUnderline;
	private Bundle intentExtras;
	ClipboardManager clipboard;
	private String recordId;
	private String bookTitleShort;
	private int total_search_hits;
	/**
	 * Comparison code of the book; it picks the special-verse resource, the compare lookups and
	 * whether the compare button shows.
	 */
	private String compareCode;
	private boolean isLetterLayout = false;
	private boolean useDefaultFont = true;
	private boolean	showBackground = true;
	private boolean	hasSpecialText = false;
	private boolean hasSanskrit = true;
	private boolean showSanskrit = true;
	private boolean hideDevanagari = false;
	private boolean hasRelatedTexts = false;
	/**
	 * Row id of the related lecture book, or -1 when the database has none for this book.
	 */
	private int lectureTypeId = -1;
	/**
	 * Row id of the displayed text; -1 until initViews resolves it from a record id or the extras.
	 */
	private long textId = -1L;
	private int relatedCount = 0;
	private int scrollPos = 0;
	/**
	 * Height bookkeeping for the layout listener installed by setupScrollLayoutListener.
	 */
	private int layout_pass = 0;
	private int layout_prev_size = 0;
	/**
	 * Selection range read by saveNote; equal values mean nothing is selected.
	 */
	private int menuSelStart = 0;
	private int menuSelEnd = 0;
	/**
	 * Set by applyTextStyle after note spans are applied, so the first onResume does not apply
	 * them again; onPause resets it.
	 */
	private boolean	resumed = false;
	private Context activityContext = null;
	/**
	 * Space-separated search offsets in groups of four: location code, a second value, start
	 * offset in UTF-8 bytes of the field HTML, and hit length in bytes.
	 */
	String search_offsets_text = "";
	String[] searchOffsets = null;
	String searchQuery = null;
	/**
	 * One-based index of the highlighted hit; 0 means no hit has been stepped to yet.
	 */
	private int currentHitIndex = 0;
	/**
	 * True when any search hit has location code 5, the transliteration; that switches the
	 * transliteration source column and keeps the Sanskrit block visible.
	 */
	private boolean hasCompareHits = false;
	/**
	 * Theme resource of the application, read from the package info and compared by name in
	 * loadTextData.
	 */
	private int theme_id = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Volume keys either pass through to the system, move to the neighbouring text, or change
		// the font size, as chosen in preferences; parse and resource errors fall back to default
		// handling.
		try {
			int action = event.getAction();
			int keyCode = event.getKeyCode();

			String use_volume_keys = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_use_volume_key), "pagefont");
			// With the "volume" choice the keys keep their system meaning.
			if(use_volume_keys.equals("volume")){
				return super.dispatchKeyEvent(event);
			}
			// Size step from preferences, e.g. step 1.5 turns size 17 into 18.5 on one press.
			float change_step = Float.valueOf(AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_change_font_size_step_text_key),"1"));
			String volume_key = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_volume_key),"no");
			int fwd_keys = 1;
			// Any value other than "no" swaps the direction of both keys.
			if(volume_key.equals("no")){
				fwd_keys = 1;
			}else{
				fwd_keys = -1;
			}

			switch (keyCode) {
				// Volume up acts on key release and volume down on key press, so holding volume
				// down repeats, since each auto-repeat arrives as another ACTION_DOWN.
				case KeyEvent.KEYCODE_VOLUME_UP:
					if (action == KeyEvent.ACTION_UP) {
						if(use_volume_keys.equals("text")){
							openAdjacentText(-fwd_keys);
						}else {
							textSize += (change_step * fwd_keys);
							Toast.makeText(activityContext, String.valueOf(textSize), Toast.LENGTH_SHORT).show();
							// The new size is stored before reloading because loadTextData and
							// other screens read it back from preferences.
							AppUtils.prefs.edit().putString(AppUtils.resources.getString(R.string.pr_text_size), String.valueOf(textSize)).commit();
							loadTextData(true);
							pagedScroll.onTextSizeChanged();
						}
					}
					// Both volume keys are consumed whatever the action, so the system volume does
					// not change on this screen.
					return true;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (action == KeyEvent.ACTION_DOWN) {
						if(use_volume_keys.equals("text")){
							openAdjacentText(fwd_keys);
						}else {
							textSize -= (change_step * fwd_keys);
							AppUtils.prefs.edit().putString(AppUtils.resources.getString(R.string.pr_text_size), String.valueOf(textSize)).commit();
							Toast.makeText(activityContext, String.valueOf(textSize), Toast.LENGTH_SHORT).show();
							loadTextData(true);
							pagedScroll.onTextSizeChanged();
						}
					}
					return true;
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			// Result of the note editor started by addNote, saveNote or the selection callback; it
			// relies on the selection fields set before launch.
			case 101:
				if (resultCode == RESULT_OK) {
					Bundle extra = intent.getExtras();
					String subject = extra.getString(NoteEditor.SUBJECT_KEY);
					String comment = extra.getString(NoteEditor.COMMENT_KEY);

					// An empty comment discards the note.
					if (!comment.equals("")) {
						boolean is_question= extra.getBoolean(NoteEditor.QUESTION_KEY);
						note_type=is_question? 2 : 3;

						Bundle analytics_bundle = new Bundle();
						analytics_bundle.putString("text_url",textUrl);
						analytics_bundle.putString("hl_text", selectedText);
						analytics_bundle.putString("note_text", comment);

						String event_name = is_question?PrefKeys.addedQuestion:PrefKeys.addedNote;
						analytics.logEvent(event_name,analytics_bundle);

						// The note is stored with the selection saved before the editor opened; a
						// return of -1 skips the refresh and tag editing.
						long nId = AppUtils.bookmarkStore.insertNoteDetailed(dbType, language, bookId, songNum, chapterNum, textNumber, textId, note_type, selectionType, selStart, selEnd, scrollPos, selectedText, subject, comment, "");
						if (nId != -1) {
							refreshViews();
							openTagEdit(nId);
						}
					}
				}
				break;

			// Request 201 only needs the note spans redrawn.
			case 201:
				refreshViews();
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The paged scroll helper recomputes its pages for the new screen size.
		pagedScroll.onConfigChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			activityContext = this;
			// The theme has to be applied before super.onCreate and the layout inflation so the
			// views pick it up.
			AppUtils.applyThemeFromPrefs(activityContext);
			super.onCreate(savedInstanceState);
			layout_pass = 0;
			layout_prev_size = 0;
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			String packageName = this.getPackageName();
			PackageInfo currentPkgInfo = getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_META_DATA);
			ApplicationInfo appInfo = currentPkgInfo.applicationInfo;
			// Kept for loadTextData, which compares the theme's entry name.
			theme_id = appInfo.theme;

			String orientation_choice = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_rotation_key), "yes");

			String bg_choice = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_showBGdiffers_key),"Show");
			showBackground = bg_choice.equals("Show");

			initViews(savedInstanceState);

			// On newer API levels text selection uses a contextual action bar with custom items;
			// older ones only get clickable links.
			if (Build.VERSION.SDK_INT > 10) {
				// The second argument marks the commentary view, so its selections are saved with
				// place 2.
				translationView.setCustomSelectionActionModeCallback(new SelectionCallback(translationView, false));
				commentView.setCustomSelectionActionModeCallback(new SelectionCallback(commentView, true));
			} else {
				if (!isLetterLayout) translationTopView.setMovementMethod(LinkMovementMethod.getInstance());
				translationView.setMovementMethod(LinkMovementMethod.getInstance());
				commentView.setMovementMethod(LinkMovementMethod.getInstance());
			}

			analytics = FirebaseAnalytics.getInstance(this);

			// Created after initViews: LoadTextTask.onPostExecute and the layout listener call
			// into pagedScroll, and both run on the main thread only after onCreate returns.
			pagedScroll = new PagedScrollHelper(this,this,R.id.ScrollView02);
			pagedScroll.setup();
		}
		catch(Exception e){
			String s = e.getMessage();
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The hardware menu key opens the text menu, anchored to the progress bar or, in layouts
		// without it, to the title bar view.
		if (keyCode == KeyEvent.KEYCODE_MENU &&
				event.getAction()==KeyEvent.ACTION_UP) {

			View actionBarView = findViewById(R.id.reading_progressBar);
			if(actionBarView==null)actionBarView = findViewById(R.id.harekrishna);
			showTextMenu(actionBarView);
			return false;
		}

		// Menu and back keys keep their default handling; every other key release is swallowed.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode==KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}

		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			// Background spans are removed from both views, so search and note highlights must be
			// rebuilt on resume.
			clearAllHighlights(translationView);
			clearAllHighlights(commentView);
			
			this.resumed = false;
			// The database is released while paused; loadComments only reads the note store.
			AppUtils.libraryManager.releaseDatabase(dbType,language);
			
			scrollPos=scrollView.getScrollY();
			
			SharedPreferences placePrefs = getSharedPreferences("LastOpenedScreen", 0);
			SharedPreferences.Editor lastopenedPrefsEditor = placePrefs.edit();
			// The scroll position is stored per text id so reopening the same text returns to it.
			lastopenedPrefsEditor.putInt("LastScroll4Text" + textId, scrollPos);
			lastopenedPrefsEditor.commit();
			}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		// Reads back the position and selection state so a note editor result can still be matched
		// to its text and selection.
		textId = state.getLong(PrefKeys.rowId);
		note_type = state.getInt("mANType");
		selectionType = state.getInt("mANPlace");
		selStart = state.getInt("mANStartPos");
		selEnd = state.getInt("mANEndPos");
		selectedText = state.getString("mANText");
		language = state.getString(PrefKeys.language);
		dbType = state.getString(PrefKeys.dbTypePref);
		recordId = state.getString("RecordID");
		levels = state.getInt("Levels");

		bookId = state.getInt("mCurrBookID");
		songNum = state.getInt("mCurrSong");
		chapterNum = state.getInt("mCurrChapterNum");
		textNumber = state.getString("mCurrTextNum");
		textExtraId = state.getString("mCurrTextExtraID");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// After a pause the note spans were cleared, so they are applied again; on the first
			// resume applyTextStyle has already done it.
			if(!resumed) {
				loadComments();
			}
			
			SharedPreferences placePrefs = getSharedPreferences("LastOpenedScreen", 0);
			int scroll_pos_tmp = placePrefs.getInt("LastScroll4Text"+textId,0);
			// The stored position only wins when no scroll came from the extras or saved state.
			if(scroll_pos_tmp>0 && scrollPos==0) scrollPos = scroll_pos_tmp;
			
			if(scrollPos>0){
				// Posted so the scroll runs after the pending layout, when the content height is
				// known.
				scrollView.post(new Runnable() {
					public void run() {
						scrollView.scrollTo(0, scrollPos);
					}
				});
			}
		}
		catch (Exception e)
		{
			Toast.makeText(this, "Error5: " + e.getMessage(), Toast.LENGTH_LONG).show();			
			e.printStackTrace();			
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// initViews uses this bundle in place of the intent extras after recreation, so it also
		// reads rowId, Levels, Scroll and SearchOffsets from here.
		outState.putLong(PrefKeys.rowId, textId);
		outState.putString("Language", language);
		outState.putString("DBType", dbType);
		outState.putString("RecordID", recordId);
		outState.putInt("Levels", levels);
		outState.putString("SearchOffsets", search_offsets_text);
		outState.putInt("Scroll", scrollPos);
		outState.putInt("mANType", note_type);
		outState.putInt("mANPlace", selectionType);
		outState.putInt("mANStartPos", selStart);
		outState.putInt("mANEndPos", selEnd);
		outState.putString("mANText", selectedText);

		outState.putInt("mCurrBookID", bookId);
		outState.putInt("mCurrSong", songNum);
		outState.putInt("mCurrChapterNum", chapterNum);
		outState.putString("mCurrTextNum", textNumber);
		outState.putString("mCurrTextExtraID", textExtraId);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Displays a dialog for sending the error report.
	 */
	private void showReportDialog()
	{
		// Reporting needs the network, so the dialog is not shown without it.
		if (!isNetworkAvailable())
		{
			Toast.makeText(this, getString(R.string.err_noINet), Toast.LENGTH_SHORT).show();
			return;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(AppUtils.resources.getString(R.string.dlg_box_titleSendTextError));
		alert.setMessage(AppUtils.resources.getString(R.string.dlg_box_messageSendTextError));
		final EditText input = new EditText(this);
		alert.setView(input);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String value = input.getText().toString().trim();
				// An empty report is rejected; otherwise the wait dialog is shown before
				// ReportErrorTask starts and is dismissed in its onPostExecute.
				if (!value.equals("")) {
					reportText = value;
					waitDialog = ProgressDialog.show(activityContext, "", getResources().getString(R.string.msg_PleaseWait));
					new ReportErrorTask().execute();
				} else {
					Toast.makeText(activityContext, "Please enter something", Toast.LENGTH_LONG).show();
				}
			}
		});
		alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Canceled.
			}
		});

		alert.show();
	}

	/**
	 * Parses the search offsets into the list of search hits
	 * with their character offsets in the displayed text.
	 */
	private void parseSearchHits()
	{
		try
		{
			// The list is reused and cleared so a reload does not keep hits from an earlier parse.
			if (searchHits == null) searchHits = new ArrayList<>();
			else searchHits.clear();

			// When search_offsets_text is null the array from an earlier parse is reused.
			if(search_offsets_text!=null) searchOffsets=search_offsets_text.split(" ");
			if(searchOffsets==null) return;

			int nn = searchOffsets.length / 4;
			// For each hit, markers are inserted into the raw HTML at the byte offsets, the HTML
			// is rendered to plain text, and the marker positions give the hit's character range
			// in the displayed text.
			for (int i=nn-1;i>-1;i--){
				int j = i*4;
				// The first number of the group names the field holding the hit, as getTextField
				// maps it.
				String verse_text = getTextField(Integer.valueOf(searchOffsets[j]));
				byte[] toParse = verse_text.getBytes("UTF-8");
				byte[] parsePart;
				ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
				ByteArrayInputStream byteInStream = new ByteArrayInputStream(toParse);

				// Offsets are in UTF-8 bytes, so the field is cut as bytes rather than characters.
				int x = Integer.valueOf(searchOffsets[j+2]);
				int endOfHit = Integer.valueOf(searchOffsets[j+3]) + x;

				parsePart = new byte[x];
				byteInStream.read(parsePart, 0, x);
				byteOutStream.write(parsePart);

				// The markers survive Html.fromHtml as plain text, which makes them findable after
				// the tags are gone.
				String startTag = "}+{";
				String endTag = "}-{";

				byteOutStream.write(startTag.getBytes("UTF-8"));
				int y = endOfHit - x;
				parsePart = new byte[y];
				byteInStream.read(parsePart, 0, y);
				byteOutStream.write(parsePart);
				byteOutStream.write(endTag.getBytes("UTF-8"));

				parsePart = new byte[(toParse.length-endOfHit)];
				byteInStream.read(parsePart, 0, toParse.length-endOfHit);
				byteOutStream.write(parsePart);

				byte[] array = byteOutStream.toByteArray();
				// Example: field "<i>a</i> bcd" with byte offset 9 and length 3 becomes "a
				// }+{bcd}-{" after rendering, giving start 2.
				String new_text = Html.fromHtml(new String(array, "UTF-8")).toString();
				SearchHit searchHit = new SearchHit();
				searchHit.startOffset = new_text.indexOf(startTag);
				// The start marker comes before the end marker, so its length is subtracted; in
				// the example indexOf gives 8, so end is 5 and the range 2..5 covers "bcd".
				searchHit.endOffset = new_text.indexOf(endTag)-startTag.length();
				searchHit.locationCode = Integer.valueOf(searchOffsets[j]);
				// Field first, then byte offset: location 6 at offset 120 gives 60000120, so hits
				// sort by field and then by position in it.
				searchHit.sortKey = searchHit.locationCode*10000000+x;

				searchHits.add(searchHit);
			}

			if (searchHits != null) {
				// The loop ran from the last group to the first, so sorting restores document
				// order for stepSearchHit.
				Collections.sort(searchHits);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True when any hit group has location code 5, which LoadTextTask uses to pick the
	 * transliteration column with search markup.
	 */
	private boolean hasCompareHit()
	{
		try {
			// Also overwrites the shared searchOffsets array as a side effect.
			if(search_offsets_text!=null) searchOffsets= search_offsets_text.split(" ");
			if(searchOffsets==null)return false;

			int nn = searchOffsets.length / 4;
			for (int i=nn-1;i>-1;i--){
				int j = i*4;
				if(Integer.valueOf(searchOffsets[j])==5) return true;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Opens the screen with texts related to the chapter
	 */
	private void openChapterScreen()
	{
		// Does nothing unless LoadTextTask found related lectures for this text.
		if (!hasRelatedTexts) return;
		try
		{
			Intent intent = new Intent(this, cDisplayChapter.class);
			AppUtils.showLoadingDialog(activityContext);
			// Opens the related lecture book for the same chapter; the song number is only passed
			// for four-level books.
			intent.putExtra(PrefKeys.bookId, String.valueOf(lectureTypeId));
			if(levels==4) intent.putExtra(PrefKeys.songId, String.valueOf(songNum));
			intent.putExtra(PrefKeys.chapterNum, String.valueOf(chapterNum));
			intent.putExtra(PrefKeys.chapterTitle, extraInfo);
			intent.putExtra(PrefKeys.chapterIntro, "");
			intent.putExtra(PrefKeys.levels, levels);
			intent.putExtra(PrefKeys.language, language);
			intent.putExtra(PrefKeys.dbTypePref, dbType);
			startActivity(intent);
			analytics.logEvent(PrefKeys.showRelatedLectures, null);
		}
		catch (Exception e)
		{
			Toast.makeText(this, "Err22: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the Activity showing the list of all highlights, bookmarks and notes for the current text
	 */
	private void openAllNotes()
	{
		Intent intent = new Intent(this, TextNotesList.class);
		intent.putExtra(PrefKeys.textItemId, textId);
		intent.putExtra(PrefKeys.language, contentDb.language);
		intent.putExtra(PrefKeys.dbType, contentDb.textsType);
		// The notes list gets the book's web abbreviation plus the citation as its heading.
		String bookTitle = contentDb.getBookField(String.valueOf(bookId), GitaDatabase.webAbbrevColumn);
		intent.putExtra(PrefKeys.thisText, bookTitle+ " "+getCitation(false));
		try
		{
			startActivity(intent);
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "Err24: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void openReferences()
	{
		analytics.logEvent(PrefKeys.showTextRefs, null);
		Intent intent = new Intent(activityContext, cDisplayTextRefs.class);
		intent.putExtra(PrefKeys.tid, textId);
		intent.putExtra(PrefKeys.levels, levels);
		String bookTitle = contentDb.getBookField(String.valueOf(bookId), GitaDatabase.webAbbrevColumn);
		intent.putExtra(PrefKeys.thisText,bookTitle+" "+getCitation(false));
		// The references screen receives the count found by LoadTextTask and the translation to
		// show above the list.
		intent.putExtra(PrefKeys.refs, relatedCount);
		intent.putExtra(PrefKeys.language, language);
		intent.putExtra(PrefKeys.dbTypePref, dbType);
		intent.putExtra(PrefKeys.verse, translationText);
		startActivity(intent);
	}

	/**
	 * Toggles the visibility of the Sanskrit verse
	 */
	private void toggleSanskrit()
	{
		showSanskrit = !showSanskrit;
		String sanskristStatus = showSanskrit? "show":"hide";
		// Stored as "show" or "hide", which loadTextData reads on every reload.
		AppUtils.prefs.edit().putString(AppUtils.resources.getString(R.string.pr_sanskr_key), sanskristStatus).commit();
		updateVisibility();
	}

	/**
	 * Gets the text for title bar - book name short and
	 * song details
	 * @return the text for the title bar
	 */
	private String getHeaderTitle()
	{
		String text = bookTitleShort;
		// Four-level books use the book code plus the volume title; three-level books use the
		// short title.
		if (levels > 2)
			if(levels==4)
				text = contentDb.getBookCode(bookId) + " " + getVolumeLabel();
			else
				text = this.bookTitleShort;

		// A four-level title under 15 characters is rebuilt from the full short title; e.g. "AB
		// Volume 1" (11 characters) becomes the short title plus " Volume 1".
		if(levels==4 && text.length()<15){
			text = this.bookTitleShort + " "+getVolumeLabel();
		}
		// Line breaks are removed because the title bar shows a single line.
		text=text.replace("\n", "");
		text=text.replace("\r", "");
		return text;
	}

	private void toggleWbw()
	{
		// The static flag is reused as the show or hide state of translationTopView, so the choice
		// carries over to the next text opened in the same process.
		AppUtils.themeApplied = !AppUtils.themeApplied;
		translationTopView.setVisibility(AppUtils.themeApplied ? View.VISIBLE : View.GONE);
		hideWbwButton.setImageDrawable(
				AppUtils.getThemeDrawable(
						activityContext,
						AppUtils.themeApplied? R.attr.ic_collapse_wbw: R.attr.ic_expand_wbw));
	}


	/**
	 * Performs the highlight of all search hits in the loaded text
	 */
	private void highlightSearchHits()
	{
		// Gives each hit a theme-coloured foreground; the current hit also gets a background in
		// stepSearchHit.
		if (searchHits == null) return;
		for (int i=0; i<searchHits.size(); i++){
			SearchHit searchHit = searchHits.get(i);
			TextView textView = viewForType(searchHit.locationCode);

			int theme = AppUtils.getThemeStyle(activityContext);
			TypedArray typedArray = getTheme().obtainStyledAttributes(theme, new int[]{R.attr.dt_text_color_search});
			int color = typedArray!=null?typedArray.getColor(0, 0):0;

			// Offsets from parseSearchHits are character positions in this view's rendered text.
			Spannable spanText = (Spannable) textView.getText();
			spanText.setSpan(new ForegroundColorSpan(color),
					searchHit.startOffset, searchHit.endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Loads the list of notes for the current text by offsets
	 * and apply the background for note, highlights, bookmarks
	 */
	private void loadComments()
	{
		try
		{
			Spannable textTemplate, compareTemplate;

			// The texts are taken before the query so the spans go on the objects the views
			// already show.
			compareTemplate = (Spannable) commentView.getText();
			textTemplate = (Spannable) translationView.getText();
			translationView.setText(textTemplate);
			commentView.setText(compareTemplate);

			// Queries the note store for every note at this text's book, song, chapter, text and
			// extra id.
			Cursor cursor = AppUtils.bookmarkStore.queryNotesForPosition(
					false,
					bookId,
					songNum,
					chapterNum,
					textNumber,
					textExtraId,
					language,
					dbType);

			if (cursor.moveToFirst())
			{
				// Drives the visibility of the notes button in LoadTextTask.onPostExecute.
				hasMatches = true;
				do {
					applyMatchSpans(cursor, textTemplate, compareTemplate);
				} while (cursor.moveToNext());
				// Setting the texts again makes the views redraw with the new spans.
				translationView.setText(textTemplate);
				commentView.setText(compareTemplate);
			}
			else
			{
				// With no notes for this text the notes button is hidden.
				notesButton.setVisibility(View.GONE);
			}

			if (cursor != null) cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks if we have the network connection
	 *
	 * @return true if the network connection is available
	 */
	private boolean isNetworkAvailable()
	{
		boolean res = false;
		try
		{
			// Any failure, including having no active network, leaves the result false.
			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			res = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		catch (Exception e)
		{
		}
		return res;
	}

	/**
	 * Enables the text selection for Miui and other devices
	 * that do not provide it as default
	 */
	private void enableTextSelection()
	{
		// Makes the scroll view focusable so its text children can start a selection on long
		// press; below API 11 nothing happens.
		if (Build.VERSION.SDK_INT > 10) {
			scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			scrollView.setFocusable(true);
			scrollView.setFocusableInTouchMode(true);

			Toast.makeText(activityContext, AppUtils.resources.getString(R.string.msg_text_selection_enabled), Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Adds the new question or the note
	 */
	private void addNote()
	{
		// The selection fields were set by the caller; onActivityResult for request 101 stores the
		// note with them.
		Intent intent = new Intent(getApplicationContext(), NoteEditor.class);
		intent.putExtra(PrefKeys.noteEditAction, 1);
		intent.putExtra(PrefKeys.noteEditTitleBar, AppUtils.resources.getString(R.string.title_add_note));
		intent.putExtra(PrefKeys.noteEditForTextSelection, true);


		// The editor only opens when the license check for this feature passes.
		if(!AppUtils.licenseChecker.checkFeature(6745627,activityContext,true)) return;
		startActivityForResult(intent, 101);
	}

	/**
	 * Shows the translation popup when neither the translation nor the
	 * transliteration is visible, otherwise toggles the Sanskrit verse
	 */
	private void showTextPopup()
	{
		boolean translationVisible = AppUtils.isViewVisibleInScroll(scrollView, translationView);
		// Within the first 50 pixels of scroll the translation counts as visible.
		if (scrollView.getScrollY()<50) translationVisible = true;
		// When neither the transliteration nor the translation is on screen, the title tap toggles
		// a popup with the translation instead of the Sanskrit block.
		if (!AppUtils.isViewVisibleInScroll(scrollView, translitView) && !translationVisible) {
			final TextView popupText = (TextView) findViewById(R.id.textPopup);

			popupText.setText(Html.fromHtml(translationText));
			popupText.setVisibility(popupText.getVisibility()==View.GONE? View.VISIBLE : View.GONE);

			popupText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupText.setVisibility(View.GONE);
				}
			});
			return;
		}
		// Books without Sanskrit ignore the tap.
		if (hasSanskrit) {
			toggleSanskrit();
		}
	}

	/**
	 * Switches to the old design of the text screen
	 */
	private void openOldDesign()
	{
		try
		{
			Intent intent = new Intent(this, aDisplayTextAct.class);
			intent.putExtra(PrefKeys.rowId, textId);
			intent.putExtra(PrefKeys.language, contentDb.language);
			intent.putExtra(PrefKeys.dbTypePref, contentDb.textsType);
			startActivity(intent);
			// This screen is finished so back does not return to it.
			finish();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setupScrollLayoutListener()
	{
		// Waits until the text has been laid out so search hits and saved positions can be turned
		// into pixels.
		ViewTreeObserver vto = scrollView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int curr_height =translationView.getHeight();
				if(layout_pass==0)layout_prev_size= curr_height;
				// Runs its work only when the translation view has grown past the recorded height,
				// then removes itself so it runs once.
				if(curr_height> layout_prev_size && layout_prev_size!=0)
				{
					// API levels below 16 only have the older name of the remove method.
					if (Build.VERSION.SDK_INT < 16) {
						scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

					layout_pass=0;
					pagedScroll.onLayoutComplete();

					// With search hits the first step moves currentHitIndex from 0 to 1 and
					// scrolls to that hit.
					if(searchHits!=null) {
						stepSearchHit(1);
					}else {
						// Otherwise a note position passed in the extras is turned into a pixel
						// offset, overriding any saved scroll.
						int type_scroll = intentExtras.getInt("ScrollToNotePlace", -1);
						if (type_scroll!=-1) {
							int start = intentExtras.getInt("ScrollToSelectionStartPos", -1);
							CABTextView textView = viewForNoteType(type_scroll);
							scrollPos =offsetToPixel(textView, start);
						}
						if(scrollPos >0){
							scrollView.scrollTo(0, scrollPos);
						}
					}
				}
			}
		});
	}

	/**
	 * Reads the text being displayed using third-party TTS application
	 */
	private void readAloud()
	{

		try {
			// getPackageInfo throws when the reader app is absent, so the catch below shows the
			// store dialog.
			PackageInfo app_info = getPackageManager().getPackageInfo(AppUtils.talkPackage, 0);
			if(app_info == null) {
				AppUtils.showMarketDialog(this, AppUtils.talkPackage);
			} else {
				String translation = translationView.getText().toString();
				String purport = AppUtils.getStringResourceByName(activityContext, "str_purport_"+contentDb.language);
				String comment = commentView.getText().toString();

				// The translation, a localized purport label and the commentary are joined with
				// blank lines and handed to shareViaApps, which targets only the reader app.
				String to_speak = translation +"\n\n"+purport+ "\n\n"+comment;
				shareViaApps(getCitation(false), to_speak);
			}
		} catch (PackageManager.NameNotFoundException e) {
			AppUtils.showMarketDialog(this, AppUtils.talkPackage);
		}
	}

	private void applyTextStyle()
	{
		try {
			commentView.setTextSize(textSize);
			commentView.setLineSpacing(0, 1.05f);

			// The quote gap is 15 percent of the commentary width, e.g. 150 pixels for a 1000
			// pixel view; before layout the width is 0.
			int stripesWidth =(int)( commentView.getWidth()*0.15);
			// With the bundled font off, the commentary HTML gets diacritic conversion for the
			// language.
			if (!useDefaultFont)
				commentHtml = AppUtils.applyDiacritics(commentHtml, language);

			Spannable spannableText = (Spannable) trimTrailingNewlines(Html.fromHtml(commentHtml));
			// The quote drawing uses the view's background colour, or 0 when it has none; a
			// non-colour drawable makes the cast throw and the catch skips the rest.
			ColorDrawable selectView=(ColorDrawable)commentView.getBackground();

			int bgColor = selectView!=null?selectView.getColor():0;
			int theme = AppUtils.getThemeStyle(activityContext);
			int quotesColor = AppUtils.getThemeColor(
					activityContext,
					theme,
					R.attr.dt_quote_outline_color);

			// Replaces each quote span with QuoteSpanDrawer using a 5 pixel stripe.
			applyQuoteStyle(spannableText, bgColor, quotesColor,5,stripesWidth);

			commentView.setText(spannableText, TextView.BufferType.SPANNABLE);

			commentHtml.length();
			// The new text has no note spans, so they are applied again here.
			loadComments();
			resumed = true;

			commentView.setMovementMethod(new LinkMovementHandler());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void maybeShowDonateReminder()
	{
		// The static flag limits the reminder to one showing per process.
		if(AppUtils.needsRestart) return;

		if(!isNetworkAvailable()) return;

		try {
			if(!AppUtils.licenseChecker.hasAnyUnlocked()){
				// 14 × 24 × 3600 × 1000 = 1,209,600,000 ms, which still fits in an int before
				// widening to long.
				long interval = 14*24*3600*1000; // 14 days in milliseconds
				SharedPreferences preferences = getPreferences(MODE_PRIVATE);
				long lastRemindMoment = preferences.getLong("lastRemindTime",0);
				long current_time = System.currentTimeMillis();
				// Shown only when no feature is unlocked and the last reminder is more than 14
				// days old; the time is saved first so a crash in the dialog does not repeat it.
				if(lastRemindMoment +interval <current_time){
					preferences.edit().putLong("lastRemindTime",current_time).commit();
					AppUtils.needsRestart = true;
					showDonateDialog();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getChapterKey()
	{
		// Key used to count references: levels 2 gives "12", levels 4 gives "1.2.12", other levels
		// give "2.12" for song 1, chapter 2, text 12.
		switch(levels){
			case 2:
				return textNumber;
			case 4:
				return songNum+"."+chapterNum+"."+textNumber;
			default:
				return chapterNum+"."+textNumber;
		}
	}

	/**
	 * Background colour of the current hit; clearHighlight removes only spans of this exact
	 * colour.
	 */
	private int getSearchHighlightColor()
	{
		int theme = AppUtils.getThemeStyle(activityContext);
		TypedArray typedArray = getTheme().obtainStyledAttributes(theme, new int[]{R.attr.dt_text_highlight_color_search});
		return typedArray!=null?typedArray.getColor(0, 0):0;
	}

	/**
	 * Gets the text for the volume of the current song
	 * @return text for the volume where current text is from
	 */
	private String getVolumeLabel()
	{
		return contentDb.getSongTitle(bookId, songNum);
	}

	private ArrayList<String> getSpecialVerseKeys()
	{
		// Cache key is the lower-cased compare code, plus the song number for books with more than
		// three levels.
		String prefix = compareCode.toLowerCase() +(levels >3?String.valueOf(songNum):"");
		if(AppUtils.pageIndex==null){
			AppUtils.pageIndex = new HashMap<String, ArrayList<String>>();
		}
		// The parsed list is cached in a static map so each resource array is parsed once per
		// process.
		if(AppUtils.pageIndex.containsKey(prefix)) {
			return AppUtils.pageIndex.get(prefix);
		}

		String package_name = this.getPackageName();
		String key = "special_verses_"+prefix;
		// A missing resource returns null, which makes navigateSpecialText fail inside its catch.
		int resID = getResources().getIdentifier(key, "array", package_name);
		if(resID==0) return null;

		ArrayList<String> verses_list = new ArrayList<>();

		String[] verses_str = AppUtils.resources.getStringArray(resID);
		// Each array index is a chapter number and its entry lists verse numbers, e.g. entries "",
		// "1,5", "3" give "1:1", "1:5", "2:3"; empty entries still take an index.
		for(int j=0;j<verses_str.length;j++){
			if(verses_str[j].equals("")) continue;
			String[] items = verses_str[j].split(",");
			for (int i=0;i<items.length;i++){
				String new_item = String.valueOf(j)+":"+items[i];
				verses_list.add(new_item);
			}
		}
		AppUtils.pageIndex.put(prefix, verses_list);
		return verses_list;
	}

	private String getAlternativeTitle()
	{
		Cursor tc = contentDb.getTextsForNums(textId);
		String text = "";
		if(tc.moveToFirst()){
			text= tc.getString(tc.getColumnIndex(GitaDatabase.previewColumn));
			// The preview field separates parts with " @ ", shown here as sentence breaks.
			text = text.replace(" @ ",". ");
		}
		return text;
	}

	private boolean isOffScreen(int topPixel)
	{
		boolean offScreen = true;
		try {
			int scroll = scrollView.getScrollY();
			// The visible band excludes the search bar, e.g. scroll 1000, height 800 and bar 100
			// give the band 1000 to 1700, both ends exclusive.
			int visible_scroll_distance = scrollView.getHeight()-searchBarLayout.getHeight();
			if(topPixel>scroll && topPixel<scroll+visible_scroll_distance) offScreen = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return offScreen;
	}

	private void toggleFont()
	{
		String font_choice = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_font_key),"no");
		// The flag is computed from the old value, so after the flip it matches initViews' reading
		// of the new one: old "yes" is stored as "no", which initViews reads as useDefaultFont
		// true.
		useDefaultFont = font_choice.equals("yes");
		font_choice = useDefaultFont?"no":"yes";

		AppUtils.prefs.edit().putString(AppUtils.resources.getString(R.string.pr_font_key), font_choice).commit();

		if (useDefaultFont)
		{
			Typeface tf = Typeface.createFromAsset(getAssets(),"gt.ttf");
			translationView.setTypeface(tf, Typeface.BOLD);

			// With the bundled font the raw HTML is reread from the cursor, undoing the diacritic
			// conversion applied to the in-memory copies.
			commentHtml = cursor.getString(cursor.getColumnIndex(GitaDatabase.commentTextColumn));
			translationText = cursor.getString(cursor.getColumnIndex(GitaDatabase.translation2Column));
			commentView.setTypeface(tf);

			translationView.setText(Html.fromHtml(translationText));
			translationView.setTypeface(tf);
			translationView.setTypeface(tf, Typeface.BOLD);
		}
		else
		{
			Typeface tf = Typeface.DEFAULT;
			translationView.setTypeface(tf, Typeface.BOLD);
			commentView.setTypeface(tf);

			// With the system font the translation gets diacritic conversion before rendering.
			translationText = AppUtils.applyDiacritics(translationText, language);
			translationView.setText(trimTrailingNewlines(Html.fromHtml(translationText)));
		}
		// Re-renders the commentary with the new font state and reapplies note spans.
		applyTextStyle();
	}

	private String getTextField(int info)
	{
		// Maps a search location code to its HTML: 7 is the commentary, 6 the translation, any
		// other code the transliteration.
		if (info == 7) return commentHtml;
		if (info == 6) return translationText;
		return this.commentaryText;
	}

	/**
	 * One search hit: character range in its view, location code, cached scroll pixel and the
	 * ordering key from parseSearchHits.
	 */
	private class SearchHit implements Comparable
	{
		public int startOffset;
		public int endOffset;
		public int locationCode;
		public int topPixel;
		public int sortKey;

		@Override
		public int compareTo(Object o)
		{
			SearchHit other = (SearchHit) o;
			// Ascending order by sortKey, which puts hits in field then byte order.
			return this.sortKey - other.sortKey;
		}
	}

	@SuppressLint("ParcelCreator")
	private class URLSpanNoUnderline extends URLSpan
	{
		public URLSpanNoUnderline(String url)
		{
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}

	private String passThrough(String passed, String info)
	{
		return passed;
	}

	/**
	 * Navigates up or down depending on the step. Jumps
	 * to the next or previous exact search hit.
	 * Step can be -1 for previous and +1 for next
	 */
	private void stepSearchHit(int step)
	{
		SearchHit prevHit = null;
		try {
			// The hit being left is remembered so its background can be removed.
			if (currentHitIndex > 0) prevHit = searchHits.get(currentHitIndex-1);

			currentHitIndex += step;
			int count = searchHits.size();
			// Wraps around: with 5 hits, stepping forward from 5 gives 6, which becomes 1, and
			// stepping back from 1 gives 0, which becomes 5.
			if(currentHitIndex<1) currentHitIndex = count;
			if(currentHitIndex>count) currentHitIndex =1;

			SearchHit searchHit = searchHits.get(currentHitIndex -1);
			if(searchHit==null) return;

			CABTextView currTextView = viewForType(searchHit.locationCode);
			int hlColor = getSearchHighlightColor();

			if(prevHit!=null) {
				TextView prevTextView = viewForType(prevHit.locationCode);
				// Only the background span of the search colour is removed, so note highlights on
				// the same text stay.
				clearHighlight(prevTextView, prevHit.startOffset, prevHit.endOffset,hlColor);
			}

			Spannable spanText = (Spannable) currTextView.getText();
			spanText.setSpan(
					new BackgroundColorSpan(hlColor),
					searchHit.startOffset,
					searchHit.endOffset,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The pixel top is cached on the hit and the view scrolls only when that line is
			// outside the visible band.
			int topPixel = offsetToPixel(currTextView, searchHit.startOffset);
			searchHit.topPixel = topPixel;
			if(isOffScreen(topPixel)) scrollView.scrollTo(0, topPixel);

			// The counter shows the one-based position, e.g. "3/7".
			if(searchCountView!=null)searchCountView.setText(String.valueOf(currentHitIndex)+"/"+String.valueOf(count));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the selection items of the text menu: the commentary selection is checked first,
	 * then the translation, and the action runs on whichever has text selected.
	 */
	private boolean handleContextAction(int id)
	{
		try
		{
			int sel_start_view = commentView.getSelectionStart();
			int sel_end_view = commentView.getSelectionEnd();

			boolean sel_from_comment = false;
			int sel_type_new = 2;

			// Every action here needs this feature unlocked.
			if(!AppUtils.licenseChecker.checkFeature(6745626,activityContext,true)) return false;

			// A 0..0 range in the commentary is read as no selection there, so the translation is
			// tried.
			if (sel_start_view == 0 && sel_end_view == 0)
			{
				sel_start_view = translationView.getSelectionStart();
				sel_end_view = translationView.getSelectionEnd();
				
				// A -1 end means the view has no selection; the user is asked to select text.
				if((sel_start_view==0 && sel_end_view==0)||(sel_start_view == -1 || sel_end_view == -1)) {
					Toast.makeText(activityContext, R.string.msg_please_select_text, Toast.LENGTH_LONG).show();
					return true;		
				}
				
				selectedText = translationView.getText().subSequence(sel_start_view, sel_end_view).toString();
				translationView.clearFocus();
				sel_type_new = 1;
			}
			else
			{
				selectedText = commentView.getText().subSequence(sel_start_view, sel_end_view).toString();
				translationView.clearFocus();
				sel_from_comment = true;
			}
			
			if(sel_start_view==0 && sel_end_view==0) return true;
			
			// Stored before dispatch because addNote hands over to onActivityResult, which reads
			// these fields.
			selStart = sel_start_view;
			selEnd = sel_end_view;
			selectionType = sel_type_new; 

			long nId = 0;
			
			// Reference text: book abbreviation and citation, plus a purport label when the
			// selection came from the commentary.
			String text_to_copy = buildShareText(sel_from_comment);
			switch (id)
			{
			case R.id.miui_menu_comment:
				addNote();
				return true;
				
			case R.id.miui_menu_share:
				shareText(text_to_copy, selectedText);
				return true;
				
			case R.id.miui_menu_copywithlink:
				copyWithLink(text_to_copy, selectedText);
				return true;

			case R.id.miui_menu_copywithref:
				copyWithRef(text_to_copy, selectedText);
				return true;

			case R.id.miui_menu_google:
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.google.com/search?q="+AppUtils.applyDiacritics(selectedText,language)));
				startActivity(intent);
				return true;
				
			case R.id.miui_menu_highl:
				// A highlight is stored as type 4 and, like the other stored notes, is then
				// redrawn and opened for tagging.
				nId = AppUtils.bookmarkStore.insertNoteDetailed(dbType, language, bookId, songNum, chapterNum, textNumber, textId, 4, selectionType, selStart, selEnd, scrollPos, selectedText, "", "", "");
				break;
			}

			if(nId!=-1){
				refreshViews();
				openTagEdit(nId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	private void navigateSpecialText(int direction)
	{
		try{
			Bundle params =new Bundle();
			params.putString("book", compareCode);
			params.putString("dblang", language);

			// The position moves through the flat special-verse list by the given direction.
			int diff = direction;
			ArrayList<String> versesInfo = getSpecialVerseKeys();

			if(!AppUtils.licenseChecker.checkFeature(6745640,activityContext,true)) return;

			String verse_key = String.valueOf(chapterNum)+":"+textNumber;
			// When the current verse is not in the list, indexOf gives -1, so forward lands on the
			// first entry (index 0) and back on -2, which reports the beginning.
			int chapter_index = versesInfo.indexOf(verse_key);

			int new_chapter_index= chapter_index+diff;
			analytics.logEvent(PrefKeys.specialsBrowsing, params);
			if (new_chapter_index < 0)
			{
				Toast.makeText(activityContext, AppUtils.resources.getString(R.string.msg_special_texts_reached_begin), Toast.LENGTH_LONG).show();
				return;
			}
			
			if (new_chapter_index == versesInfo.size())
			{
				Toast.makeText(activityContext, AppUtils.resources.getString(R.string.msg_special_texts_reached_end), Toast.LENGTH_LONG).show();
				return;
			}

			// Entries are "chapter:verse", as built by getSpecialVerseKeys.
			String[] newVerseInfo = versesInfo.get(new_chapter_index).split(":");
			String snum = newVerseInfo[0];
			String vnum = newVerseInfo[1];
			
			Cursor new_text_cursor = contentDb.getTextCursor(
					String.valueOf(bookId), String.valueOf(songNum), snum, vnum, "", levels);
			if (new_text_cursor != null && new_text_cursor.moveToFirst())
			{
				// The text is replaced in place: the old cursor is closed, the new one kept, and
				// the scroll reset to the top.
				if(cursor!=null) cursor.close();
				cursor = new_text_cursor;
				int txtId = cursor.getInt(cursor.getColumnIndex(GitaDatabase.textNumsBookIdColumn));
				this.textId = txtId;
				scrollPos = 0;
				loadTextData(true);
				scrollView.scrollTo(0, 0);
			}
			else
			{
				Toast.makeText(activityContext, AppUtils.resources.getString(R.string.msg_special_text_not_found), Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Search location codes to views: 6 is the translation, 5 the transliteration, any other code
	 * the commentary.
	 */
	CABTextView viewForType(int searchLocation)
	{
		CABTextView textView = commentView;
		if (searchLocation == 6) textView = translationView;
		if (searchLocation == 5) textView = translitView;
		return textView;
	}

	/**
	 * Note place codes to views: 1 is the translation, 3 the transliteration, any other code the
	 * commentary.
	 */
	CABTextView viewForNoteType(int searchLocation)
	{
		CABTextView textView = commentView;
		if (searchLocation == 1) textView = translationView;
		if (searchLocation == 3) textView = translitView;
		return textView;
	}

	/**
	 * Sends the user's report with the text location, database type, language and version to the
	 * reporting endpoint off the main thread.
	 */
	private class ReportErrorTask extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("user", LicenseChecker.productId);
				paramsMap.put("description", reportText);

				String url = contentDb.buildTextUrl(textId);
				paramsMap.put("text_location", url);
				paramsMap.put("gb_alias", dbType);
				paramsMap.put("gb_lang", language);
				paramsMap.put("db_version", String.valueOf(contentDb.getDbVersion()));

				String url_reporting = AppUtils.serverUrl + "/upd/text_err_report.php";
				AppUtils.httpPost(url_reporting, paramsMap);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Exceptions are only printed and the result is always 1, so onPostExecute dismisses
			// the wait dialog and shows the confirmation either way.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer param)
		{
			super.onPostExecute(param);
			waitDialog.dismiss();
			Toast.makeText(activityContext, getString(R.string.msg_ReportReceived) + " " + getString(R.string.url_text_errors_full_list), Toast.LENGTH_LONG).show();
		}
	}

	private void showCompareMenu(boolean translationFlag)
	{
		try {
			String book_name_str = String.valueOf(bookId);
			// Translate and compare are licensed separately; the flag picks which feature is
			// checked.
			int flag_code = translationFlag?6745635:6745636;

			if(!AppUtils.licenseChecker.checkFeature(flag_code,activityContext,true)) return;

			compare_books = AppUtils.libraryManager.findRefs(translationFlag,compareCode,contentDb.textsType,contentDb.language,bookId);

			// With no matching book the user is told; with exactly one it opens without a menu.
			if(compare_books.size()==0){
				Toast.makeText(activityContext,
						AppUtils.resources.getString(R.string.msg_no_comparable_books), Toast.LENGTH_LONG).show();
				return;
			}

			if(compare_books.size()==1){
				openCompareResult(compare_books.get(0));
				return;
			}


			View targetView = findViewById(R.id.menu_positioning_strip);
			if(targetView==null) targetView = findViewById(R.id.harekrishna);

			int themeId = AppUtils.getThemeStyle(activityContext);
			int popupTheme = AppUtils.getThemeResourceId(
					activityContext,
					themeId,
					R.attr.mainMenuStyle_txt);
			Context wrapper = new ContextThemeWrapper(activityContext, popupTheme);

			ContextMenuPopup popup = new ContextMenuPopup(wrapper,targetView);
			// The first item is a disabled header with id 100 so it cannot be clicked; the book
			// items use their list index as id.
			popup.getMenu().add(0,100,0,translationFlag?R.string.msg_please_translate:R.string.msg_please_compare).setEnabled(false);
			for(int i=0;i<compare_books.size();i++){
				popup.getMenu().add(0,i,0,Html.fromHtml(compare_books.get(i).toDisplayString()));
			}

			Bundle params =new Bundle();
			params.putString("compare_code", compareCode);
			params.putString("dblang", language);

			String event = translationFlag? PrefKeys.translate : PrefKeys.compareFlag;
			analytics.logEvent(event, params);

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick (MenuItem item){
					int clicked_id = item.getItemId();
					// The item id is used directly as the index into compare_books.
					ComparableBook current_book = compare_books.get(clicked_id);
					openCompareResult(current_book);
					return true;
				}
			});										
			popup.setShowIcons(false);
			popup.showPopup();
		}
		catch(Exception e)
		{
			String msg = "Errr21: "+e.getMessage();
			Toast.makeText(activityContext, msg, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Applies the transliteration style and
	 * the text for transliteration to the corresponding text view
	 */
	private void applyTranslitText() {
		try {
			// A line-height attribute is added to paragraph tags before rendering; the tighter
			// spacing comes from the setLineSpacing call.
			commentaryText = commentaryText.replace("<p>", "<p line-height=\"0.3\">");
			commentaryText = commentaryText.replace("<P>", "<P line-height=\"0.3\">");
			translitView.setText(trimTrailingNewlines(Html.fromHtml(commentaryText)));
			translitView.setLineSpacing(0, 0.8f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies Sanskrit verse, transliteration and translation
	 * to the clipboard
	 */
	private void copyText() {
		try{
			// The letter layout copies without the title and citation heading.
			String text_to_copy = isLetterLayout? "" : getHeaderTitle()+" "+getCitation(false)+":";
			
			// textOf adds nothing for hidden or null views, so only visible parts are copied, each
			// after a blank line.
			text_to_copy += textOf(sanskritView);
			text_to_copy += textOf(translitView);
			text_to_copy += textOf(translationTopView);
			text_to_copy += textOf(translationView)+"\n\n--- * ---";
			text_to_copy += textOf(commentView);
			// The letter layout copies the URL in anchor form from buildLink.
			text_to_copy += ("\n"+(isLetterLayout? buildLink(textUrl):textUrl));		
			text_to_copy = AppUtils.applyDiacritics(text_to_copy,language);
			clipboard.setText(text_to_copy);
			Toast.makeText(this, AppUtils.resources.getString(R.string.msg_text_copied), Toast.LENGTH_LONG).show();			
		}
		catch(Resources.NotFoundException e){
			e.printStackTrace();			
		}
	}

	/**
	 * Reads the text from DB by text Id and shows it
	 */
	private void loadTextData(boolean reopenCursor) {
		try {
			// Each reload rereads the Sanskrit and Devanagari preferences so toggles and setting
			// changes take effect.
			showSanskrit = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_sanskr_key),"show").equals("show");
			hasMatches = false;
			hideDevanagari = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_hide_devanagari_key),"no").equals("yes");

			if(!hasSanskrit) showSanskrit = false;

			// With reopenCursor the row is queried again; the screen finishes when the text is
			// gone.
			if(reopenCursor){
				cursor = contentDb.getTextsForNums(textId);
				if(!cursor.moveToFirst()) finish();
			}

			int columnIndex = cursor.getColumnIndex(GitaDatabase.bookIdColumn);
			bookId = cursor.getInt(columnIndex);
			String book_song_flag = contentDb.getBookField(String.valueOf(bookId), GitaDatabase.isSongBookColumn);
			// Song books always show Sanskrit, whatever the preference.
			if(book_song_flag.equals("1")) showSanskrit = true;
			
			columnIndex = cursor.getColumnIndex(GitaDatabase.textNumsSongColumn);
			songNum = cursor.getInt(columnIndex);

			bookTitleShort = contentDb.getBookField(String.valueOf(bookId),GitaDatabase.bookTitleColumn);
			bookType = contentDb.getBookField(String.valueOf(bookId),GitaDatabase.bookTypeColumn);
			bookAbbrev = contentDb.getBookCode(bookId);

			columnIndex = cursor.getColumnIndex(GitaDatabase.textNumsChapterColumn);
			chapterNum = cursor.getInt(columnIndex);

			extraInfo = contentDb.getChapterTitle(bookId,songNum, chapterNum, levels);

			columnIndex = cursor.getColumnIndex(GitaDatabase.textIdKey);
			textExtraId = ((columnIndex==-1)? "" : cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(GitaDatabase.textNumsTxtNoColumn);
			textNumber = cursor.getString(columnIndex);
			// An empty text number falls back to the service1 column.
			if(textNumber.equals("")){
				textNumber = cursor.getString(cursor.getColumnIndex(GitaDatabase.service1Column));
			}

			textUrl = contentDb.buildTextUrl(textId);

			Typeface tf = Typeface.createFromAsset(getAssets(), "Sanskrit2003.ttf");

			if (!isLetterLayout) {
				compareCode = contentDb.getBookField(String.valueOf(bookId),GitaDatabase.compareCodeColumn);
				String[] parts = AppUtils.getVerseParts(activityContext, compareCode,
						String.valueOf(songNum),
						String.valueOf(chapterNum),
						levels);
				// A text counts as special when its number appears among the verse parts for this
				// book, song and chapter.
				int index = (parts!=null)? Arrays.asList(parts).indexOf(textNumber):-1;
				hasSpecialText = (index!=-1);

				sanskritView = (CABTextView) findViewById(R.id.textSanskrit);
				sanskritView.setTypeface(tf);

				if (hideDevanagari) sanskritView.setVisibility(View.GONE);
				Typeface tf1 = Typeface.createFromAsset(getAssets(),"gti.ttf");

				translitView.setTypeface(tf1);
				translationTopView.setTypeface(tf1);
				translationTopView.setVisibility(AppUtils.themeApplied ? View.VISIBLE : View.GONE);
				// The transliteration is drawn 30 percent larger, e.g. 17 becomes 22.
				translitView.setTextSize(Math.round(textSize * 1.3));
				int maxsongs = contentDb.getTextSizeTotal(bookId, songNum, levels > 3);


				int progressPos = cursor.getInt(cursor.getColumnIndex(GitaDatabase.textOffsetColumn));

				// The book bar's maximum is the total text size of the book or song and its
				// progress is this text's offset; a zero total leaves the bar hidden.
				if (maxsongs != 0)
				{
					readingProgress.setMax(maxsongs);
					readingProgress.setVisibility(View.VISIBLE);
					readingProgress.setProgress(progressPos);
				}
				// For books with more than two levels the chapter bar shows the position inside
				// the chapter and the book bar shows the chapter's span.
				if (levels > 2)
				{
					int cslength = contentDb.getSizeTotal(bookId, songNum, chapterNum, levels, false);
					if (cslength != 0)
					{
						chapterProgress.setMax(cslength);
						chapterProgress.setVisibility(View.VISIBLE);
						int offset = contentDb.getSizeTotal(bookId, songNum, chapterNum, levels, true);
						// Example: chapter start 5000, length 2000, text offset 5600 with size 300
						// give chapter progress 600 and secondary 900, and book progress 5000 with
						// secondary 7000.
						chapterProgress.setProgress(progressPos - offset);
						int textLength = cursor.getInt(cursor.getColumnIndex(GitaDatabase.songsTextSizeColumn));

						chapterProgress.setSecondaryProgress(progressPos - offset + textLength);
						readingProgress.setSecondaryProgress(offset + cslength);
						readingProgress.setProgress(offset);
					}
				}
				else
				{
					chapterProgress.setVisibility(View.GONE);
					int textLength = cursor.getInt(cursor.getColumnIndex(GitaDatabase.songsTextSizeColumn));
					readingProgress.setSecondaryProgress(progressPos + textLength);
				}
			} else {
				// The letter layout shows topics for English and a link to the English original
				// for other languages.
				TextView topic_number_view = (TextView)findViewById(R.id.ntopics);
				TextView topic_list_view = (TextView)findViewById(R.id.topiclist);
				Button eng_link = (Button)findViewById(R.id.showEL);

				if(contentDb.language.equals("eng")){
					eng_link.setVisibility(View.GONE); // Hide for English version of Lecture
					try {
						recordId = cursor.getString(cursor.getColumnIndex(GitaDatabase.textNumsTxtNoColumn));
						Cursor refs_cursor = contentDb.getLettersByTopic(recordId);
						if(refs_cursor.moveToFirst()){
							topic_number_view.setText(String.valueOf(refs_cursor.getCount())+" topics:");
							String topic_list = "";
							int i=1;
							do {
								String item = refs_cursor.getString(0);
								// Each topic row is numbered in bold and shows the first column,
								// ">" and the second column.
								topic_list +="<b>"+String.valueOf(i)+".</b> "+item+" > "+refs_cursor.getString(1)+"<br/>";
								i++;
							} while (refs_cursor.moveToNext());

							topic_list_view.setText(Html.fromHtml(topic_list));
							topic_list_view.setVisibility(View.VISIBLE);
						}else{
							topic_number_view.setText("0 topics");
							topic_list_view.setVisibility(View.GONE);
						}
						refs_cursor.close();
					} catch (Exception e) {
						topic_number_view.setVisibility(View.GONE);
						topic_list_view.setVisibility(View.GONE);
					}
				} else {
					engRefId = cursor.getString(cursor.getColumnIndex(GitaDatabase.service2Column));
					topic_number_view.setVisibility(View.GONE);
					topic_list_view.setVisibility(View.GONE);
					// An empty English reference hides the link.
					if(engRefId.equals("")){
						eng_link.setVisibility(View.GONE);
					}
					else {
						eng_link.setVisibility(View.VISIBLE);

						eng_link.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								GitaDatabase contentDb_eng = AppUtils.libraryManager.getDatabase("texts","eng");
								// The link needs the English database and a translation database;
								// otherwise the user is asked to install it.
								if (!contentDb.isTranslation() || contentDb_eng==null){
									Toast.makeText(activityContext,
											AppUtils.resources.getString(R.string.msg_pls_install_eng_db),
											Toast.LENGTH_LONG).show();
									return;
								}
								long goto_text_id = contentDb_eng.findTextRowId(engRefId);
								if(goto_text_id!=0){
									Intent old_intent = new Intent(activityContext, AppUtils.getDisplayActivityClass());
									old_intent.putExtra(PrefKeys.language, "eng");
									old_intent.putExtra(PrefKeys.dbTypePref, "texts");
									old_intent.putExtra(PrefKeys.rowId, goto_text_id);
									AppUtils.showLoadingDialog(activityContext);
									startActivity(old_intent);
								}else {
									Toast.makeText(activityContext,
											"No original found!",
											Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}
			}

			tf = Typeface.createFromAsset(getAssets(), "sanskr_style.ttf");
			TextView bar = (TextView) findViewById(R.id.harekrishna);
			bar.setTypeface(tf);
			String themeName = getResources().getResourceEntryName(theme_id);

			// Books with a colour structure tint the root and title bar with the song's colour,
			// but only under one named theme.
			if(contentDb.hasColorStructure(String.valueOf(bookId)) && themeName.equals("GitabaseOrange")){
				int color = Color.parseColor("#"+contentDb.getSongBgColor(String.valueOf(bookId),String.valueOf(songNum)));
				View lv = findViewById(R.id.root_layout);
				if(lv!=null) lv.setBackgroundColor(color);
				if(bar!=null) bar.setBackgroundColor(color);
			}

			if(isLetterLayout) {
				try {
					ImageView sp = (ImageView) findViewById(R.id.sp);
					Random rnd = new Random();
					int qnt_images = 24;
					// nextInt(24) + 1 picks one of the images 1 to 24 for the letter header.
					int rnd_number = rnd.nextInt(qnt_images)+1;
					String image_name = "sp"+rnd_number;

					AssetManager assetManager = getResources().getAssets();
					sp.setImageDrawable(Drawable.createFromResourceStream(
							getResources(),
							new TypedValue(),
							assetManager.open("img/sp/"+image_name+".jpg"),
							null));

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			textProgressBar = findViewById(R.id.text_progressbar);
			textProgressBar.setVisibility(View.VISIBLE);
			// The field reads and view filling continue in LoadTextTask; its onPostExecute hides
			// this progress bar.
			new LoadTextTask().execute();
		}
		catch (Exception e)
		{
			Toast.makeText(this, "Error2: " + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	private void updateVisibility() {
		// The letter layout has no Sanskrit block to toggle.
		if (isLetterLayout) return;
	
		// A hit in the transliteration keeps the Sanskrit block visible so the hit can be seen.
		if(hasCompareHits) showSanskrit = true;
		
		
		int sanskritVisibility = showSanskrit ? View.VISIBLE : View.GONE;
		// The Devanagari view stays hidden when the user chose to hide it, even if the block is
		// shown.
		if (!hideDevanagari) sanskritView.setVisibility(sanskritVisibility);
		translitView.setVisibility(sanskritVisibility);
		translationTopView.setVisibility( AppUtils.themeApplied ? sanskritVisibility : View.GONE );

		hideWbwButton.setVisibility(sanskritVisibility);
	}

	private void initViews(Bundle savedInstanceState)
	{
		try {
			// After recreation the saved bundle stands in for the intent extras, so all reads
			// below accept either.
			if (savedInstanceState == null) intentExtras = getIntent().getExtras();
			else intentExtras = savedInstanceState;

			language = intentExtras.getString(PrefKeys.language);
			dbType = intentExtras.getString(PrefKeys.dbTypePref);
			// Missing language or type fall back to the text currently selected in the library
			// manager.
			if (language == null) language = AppUtils.libraryManager.getCurrentText().language;
			if (dbType == null) dbType = AppUtils.libraryManager.getCurrentText().textsType;

			contentDb = AppUtils.libraryManager.getDatabase(dbType, language);
			// A missing or closed database throws, and the catch below shows the error and
			// finishes the screen.
			if (contentDb == null)
				throw new Exception("Failed to open the database:" + dbType + "," + language);
			else if (!contentDb.getDatabase().isOpen())
				throw new Exception("Error opening the database:" + dbType + "," + language);

			recordId = intentExtras.getString(PrefKeys.recordId);
			// The id is resolved only while textId is -1, i.e. on a new instance; a record id
			// takes priority over a row id.
			if (textId == -1)
				if (recordId != null) textId = contentDb.findTextRowId(recordId);
				else textId = intentExtras.getLong(PrefKeys.rowId);

			levels = intentExtras.getInt("Levels");

			cursor = contentDb.getTextsForNums(textId);
			// The cursor is left on the row, and loadTextData(false) below reads from it without
			// requerying.
			if (!cursor.moveToFirst()) finish();

			int columnIndex = cursor.getColumnIndex(GitaDatabase.bookIdColumn);
			bookId = cursor.getInt(columnIndex);
			
			hasSanskrit = contentDb.isBookFlagSet(bookId, GitaDatabase.hasSanskritFlag);
			// A levels value of 0 means the caller did not pass it, so it comes from the database.
			if (levels == 0) levels = contentDb.getBookLevelById(textId);

			search_offsets_text = intentExtras.getString("SearchOffsets");
			searchQuery = intentExtras.getString("SearchQuery");
			
			// Book ids 12 and 13 use the letter layout; the non-short-circuit | gives the same
			// result for these booleans.
			if (bookId == 12 | bookId == 13) isLetterLayout = true;
			
			setContentView(isLetterLayout ? R.layout.letter_disp_ics : R.layout.a_text_disp_old);
			
			scrollView = (PScrollView) findViewById(R.id.ScrollView02);
			
			searchCloseButton = (ImageView) findViewById(R.id.btn_search_close);
			if (searchCloseButton != null)
			{
				searchCloseButton.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						try
						{

							LinearLayout searchBar = (LinearLayout) findViewById(R.id.search_bar);
							if (searchBar != null) searchBar.setVisibility(View.GONE);

							// Closing search reloads the transliteration without search markup and
							// removes the current hit's background.
							if(hasCompareHits) {
								commentaryText = cursor.getString(cursor.getColumnIndex(GitaDatabase.translitTextColumn));
								applyTranslitText();
							}
							
							// Hide current search hit
							if(searchHits!=null && currentHitIndex>0) {
								SearchHit searchHit = searchHits.get(currentHitIndex - 1);
								if(searchHit != null) {
									CABTextView currTextView = viewForType(searchHit.locationCode);
									clearHighlight(currTextView, searchHit.startOffset, searchHit.endOffset, getSearchHighlightColor());
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			
			searchNextButton = (ImageView) findViewById(R.id.btn_search_next);
			if (searchNextButton != null)
			{
				searchNextButton.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						stepSearchHit(1);
					}
				});
			}
			
			searchPrevButton = (ImageView) findViewById(R.id.btn_search_prev);
			if (searchPrevButton != null)
			{
				searchPrevButton.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						stepSearchHit(-1);
					}
				});
			}
			
			clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			
			readingProgress = (ProgressBar) findViewById(R.id.reading_progressBar);
			chapterProgress = (ProgressBar) findViewById(R.id.reading_progressBar_ch);
			titleView = (AutoResizeTextView) findViewById(R.id.title);
			titleBar2 = (AutoResizeTextView) findViewById(R.id.titlebar2);

			titleView.setOnClickListener(new OnClickListener()
			{
				public void onClick(View view)
				{
					showTextPopup();
				}
			});

			titleBar2.setOnClickListener(new OnClickListener()
			{
				public void onClick(View view)
				{
					showTextPopup();
				}
			});

			prevButton = (ImageButton) findViewById(R.id.btnPrev);
			nextButton = (ImageButton) findViewById(R.id.btnNext);
			hideWbwButton = (ImageButton) findViewById(R.id.btn_hide_wbw);
			notesButton = (ImageButton) findViewById(R.id.btnShowNotes);
			refsLayout = (LinearLayout) findViewById(R.id.btnShowRefs);
			refsCountText = (TextView) findViewById(R.id.tvRefs);

			notesButton.setOnClickListener(new OnClickListener()
			{
				public void onClick(View view)
				{
					openAllNotes();
				}
			});
			nightDayButton = (ImageButton) findViewById(R.id.btnNightDayMode);
			changeFontButton = (ImageButton) findViewById(R.id.btnChangeFont);
			compareButton = (ImageButton) findViewById(R.id.btnCompare);

			nextButton.setVisibility(View.VISIBLE);

			prevButton.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					openAdjacentText(-1);
				}
			});

			nextButton.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					openAdjacentText(1);
				}
			});

			if (hideWbwButton != null)
			{
				hideWbwButton.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						toggleWbw();
					}
				});
				hideWbwButton.setImageDrawable(
						AppUtils.getThemeDrawable(
								activityContext,
								AppUtils.themeApplied ? R.attr.ic_collapse_wbw : R.attr.ic_expand_wbw));
			}

			if (nightDayButton != null)
			{
				nightDayButton.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						AppUtils.toggleDayNight(cDisplayText.this, analytics);
					}
				});
			}

			if (changeFontButton != null)
			{
				changeFontButton.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						toggleFont();
					}
				});
			}

			tagsButton = (ImageView) findViewById(R.id.edit_tags);
			headerIcon = (ImageView) findViewById(R.id.header_icon);
			
			if (!isLetterLayout)
			{
				translitView = (CABTextView) findViewById(R.id.textTranslit);
				translationTopView = (CABTextView) findViewById(R.id.textTransl1);

				View bottom_bar = findViewById(R.id.specialUnderline);

				nightDayButton = (ImageButton) findViewById(R.id.btnNightDayMode);
				RelativeLayout top_layout = (RelativeLayout) findViewById(R.id.text_toolbar);			
			}
			
			translationView = (CABTextView) findViewById(R.id.textTransl2);

			specialUnderline = findViewById(R.id.specialUnderline);
			specialPrevButton = (ImageButton)findViewById(R.id.btnPrev_sp);
			specialNextButton = (ImageButton)findViewById(R.id.btnNext_sp);

			translationView.setMovementMethod(LinkMovementMethod.getInstance());
			
			commentView = (CABTextView) findViewById(R.id.textComment);
			
			scrollPos = intentExtras.getInt("Scroll", 0);

			// The search bar and its views are set up only for a non-empty query; otherwise
			// searchBarLayout and searchCountView stay null.
			if (searchQuery != null && !searchQuery.equals(""))
			{
				searchBarLayout = (LinearLayout) findViewById(R.id.search_bar);
				searchBarLayout.setVisibility(View.VISIBLE);


				searchQueryView = (AutoResizeTextView) findViewById(R.id.search_query);
				if(searchQueryView!=null)
				searchQueryView.setOnClickListener(new OnClickListener()
				{
					public void onClick(View view)
					{
						// Search again
						AppUtils.showSearchDialog(activityContext, bookId,songNum, chapterNum, textNumber, levels, dbType, language,false, false);
					}
				});
				
				searchCountView = (AutoResizeTextView) findViewById(R.id.number_of_search_results);
				searchCountView.setOnClickListener(new OnClickListener()
				{
					public void onClick(View view)
					{
						// Tapping the count shows the smallest gap between neighbouring hits in
						// the same field.
						int computedMinDistance = computeMinDistance(search_offsets_text);

						Toast.makeText(activityContext, "Min distance = " + String.valueOf(computedMinDistance), Toast.LENGTH_LONG).show();
					}
				});
				searchQueryView.setText(searchQuery);
			}

			// Installed before any text is set, so it sees the layout passes that follow loading.
			setupScrollLayoutListener();
			
			// Resets the scroll view to the same focus mode onPrepareActionMode sets.
			scrollView.setDescendantFocusability(393216);
			// translitView and translationTopView exist only outside the letter layout, which is
			// why they are guarded here and elsewhere.
			if (!isLetterLayout)
			{
				translitView.setOnLongClickListener(new OnLongClickListener()
				{
					public boolean onLongClick(View v)
					{
						enableTextSelection();
						return true;
					}
				});
				
				translationTopView.setOnLongClickListener(new OnLongClickListener()
				{
					public boolean onLongClick(View v)
					{
						enableTextSelection();
						return true;
					}
				});
			}
			
			translationView.setOnLongClickListener(new OnLongClickListener()
			{
				public boolean onLongClick(View v)
				{
					enableTextSelection();
					return true;
				}
			});
			
			commentView.setOnLongClickListener(new OnLongClickListener()
			{
				public boolean onLongClick(View v)
				{
					enableTextSelection();
					return true;
				}
			});
			
			// A stored "yes" turns the bundled font off; the default "no" keeps it.
			String font_choice = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_font_key),"no");
			useDefaultFont = !font_choice.equals("yes");
			
			if (useDefaultFont)
			{
				Typeface tf = Typeface.createFromAsset(getAssets(),"gt.ttf");
				translationView.setTypeface(tf, Typeface.BOLD);
				commentView.setTypeface(tf);
			}

			relatedLabelView = (TextView) findViewById(R.id.textRelatedTextsLabel);
			
			if (!isLetterLayout)
			{
				refsCountView = (TextView) findViewById(R.id.textNumberOfRefs);
				refsCountView.setOnClickListener(new OnClickListener()
				{
					public void onClick(View view)
					{
						openReferences();
					}
				});

				refsLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openReferences();
					}
				});
			}

			// Size defaults to 17 and must parse as a float; a bad value makes initViews fail and
			// finish.
			String prefs_text_size = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_text_size),"17");
			textSize = Float.valueOf(prefs_text_size);
			
			tagsButton.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					addBookmark();
				}
			});
			// A long press on the tags button opens the saved bookmark for this book and, for
			// four-level books, this song.
			tagsButton.setOnLongClickListener(new OnLongClickListener()
			{
				public boolean onLongClick(View v)
				{
					int song_id = levels==4 ? songNum :0;
					AppUtils.openBookmark(activityContext, bookId, song_id, contentDb.textsType, contentDb.language, analytics,false);
					return false;
				}
			});
			
			headerIcon.setOnClickListener(new OnClickListener(){
				public void onClick(View view) {
					View v = findViewById(R.id.menu_positioning_strip);
					if(v==null) v = findViewById(R.id.harekrishna);
					showTextMenu(v);
				}
			});
		
			// The cursor was already positioned above, so the row is not queried again.
			loadTextData(false);			
			
			
			if (compareButton!=null)
			{
				// The compare button is only made visible for the book with compare code "BG".
				if(compareCode!=null && compareCode.equals("BG"))compareButton.setVisibility(View.VISIBLE);

				compareButton.setOnClickListener(new OnClickListener()
				{
					public void onClick(View view)
					{
						if(AppUtils.licenseChecker.checkFeature(6745636,activityContext,true)) showCompareMenu(false);
					}
				});
			}
			
			maybeShowDonateReminder();
			
		}
		catch (Exception e)
		{
			String error_msg = "Error1: " + e.getMessage();
			e.printStackTrace();
			Toast.makeText(this, error_msg, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private String buildShareText(boolean purpFlag)
	{
		// The citation is taken without chapter title and trimmed, since getCitation can leave a
		// trailing space.
		String res = this.bookAbbrev+" " + getCitation(true);
		res = res.trim();
		// Commentary selections get a purport label, in Russian for the Russian database and
		// English otherwise.
		if(purpFlag && !isLetterLayout)
		res +=AppUtils.resources.getString(language.equals("rus")?R.string.text_purp_rus:R.string.text_purp_eng);		
		return res;
	}

	private void shareViaApps(String proper_title, String description)
	{
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		
		PackageManager pm = getPackageManager();
		// Lists every app that accepts plain-text sends, then keeps only those whose package
		// contains the reader package name.
		List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);

		if (!resInfos.isEmpty())
		{
			System.out.println("Have package");
			for (ResolveInfo resInfo : resInfos)
			{
				String packageName = resInfo.activityInfo.packageName;
				Log.i("Package Name", packageName);
				if (packageName.contains(AppUtils.talkPackage))
				{
					Intent intent = new Intent();
					
					intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					description = AppUtils.applyDiacritics(description, contentDb.language);
					intent.putExtra(Intent.EXTRA_TEXT, description);
					intent.putExtra(Intent.EXTRA_SUBJECT, proper_title);
					intent.setPackage(packageName);
					
					targetedShareIntents.add(intent);
				}
			}
			if (!targetedShareIntents.isEmpty()) {
				System.out.println("Have Intent");
				// The first match becomes the chooser's target and the others its extra choices;
				// with no match nothing opens.
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to read");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] { }));
				startActivity(chooserIntent);
			} else {
				System.out.println("Do not Have Intent");
			}
			
		}
	}

	/**
	 * Reads the text fields and parses search hits off the main thread, then fills all views in
	 * onPostExecute on the main thread.
	 */
	private class LoadTextTask extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				hasRelatedTexts = false;
				// The cursor field is replaced with the by-id query, so later reads such as
				// toggleFont use this row.
				cursor = contentDb.getTextsById(textId);
				if (cursor.moveToFirst())
				{
					sourceCode = cursor.getString(cursor.getColumnIndex(GitaDatabase.sanskritColumn));

					// Decided before the transliteration is read because it picks the column.
					hasCompareHits = hasCompareHit();

					String field_for_translitteration = hasCompareHits ? GitaDatabase.translitSearchColumn
							: GitaDatabase.translitTextColumn;
					commentaryText = cursor.getString(cursor.getColumnIndex(field_for_translitteration));

					translitText = cursor.getString(cursor.getColumnIndex(GitaDatabase.transl1Column));
					// Italic runs are also made bold for display.
					translitText = translitText.replace("<i>", "<i><b>");
					translitText = translitText.replace("</i>", "</b></i>");

					translationText = passThrough(cursor.getString(cursor.getColumnIndex(GitaDatabase.translation2Column)), GitaDatabase.translation2Column);

					// Removes a line break followed by an em dash from the translation.
					translationText = translationText.replace("<br>&mdash;", "");

					commentHtml = passThrough(cursor.getString(cursor.getColumnIndex(GitaDatabase.commentTextColumn)), GitaDatabase.commentTextColumn);

					// Needs all field strings read first, because hit offsets point into them.
					if (search_offsets_text != null && !search_offsets_text.equals(""))
					{
						parseSearchHits();
					}
					
					if (contentDb.language.equals("eng"))
					{
						// For English texts of the first books, with background display on, the
						// status in service1 marks changes: "T" takes the translation from
						// service2 with changes bold and underlined, "P" marks commentary changes
						// bold and italic.
						if(showBackground & bookId<2){
							Cursor description_cursor = contentDb.getTextsForNums(textId);
							if(description_cursor.moveToFirst()) {
								String status = "";
								try{status=description_cursor.getString(description_cursor.getColumnIndex(GitaDatabase.service1Column));} catch(Exception e){};
								if(status.equals("T")|status.equals("TP")){
									String translit = description_cursor.getString(description_cursor.getColumnIndex(GitaDatabase.service2Column));
									translationText = translit.replace("<chg>","<b><u>").replace("</chg>","</u></b>");
								}
								if(status.equals("P")|status.equals("TP")){
									commentHtml = commentHtml.replace("<chg>","<b><i>").replace("</chg>","</i></b>");
								}
							}
						}
					}
					
					if(contentDb.isTextsType())
					{
						// Related lectures live in a book whose code is "L" plus this book's
						// upper-case code; a matching row sets hasRelatedTexts.
						String bookKey = contentDb.getBookCodeById(bookId).toUpperCase();
						bookKey = "L"+bookKey;
						lectureTypeId = contentDb.getBookIdByCode(bookKey);
						if(lectureTypeId!=-1){
							Cursor listCur = contentDb.getNums(lectureTypeId, songNum, chapterNum, textNumber,levels);
							if(listCur!=null && listCur.moveToFirst()) hasRelatedTexts = true;
						}
					}
					
					// The reference count uses the book type and the level-dependent key from
					// getChapterKey.
					String chapter_key = getChapterKey();
					relatedCount = contentDb.countTextRefs(bookType, chapter_key);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return 1;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer param)
		{
			super.onPostExecute(param);
			try
			{
				runOnUiThread(new Runnable() {
				public void run()
				{	
					titleView.setMinTextSize(10f);
					titleView.setText(getHeaderTitle());

					titleBar2.setMinTextSize(10f);
					titleBar2.setText(getCitation(false));

					if (!isLetterLayout)
					{
						// Each empty field hides its view; null fields leave the view as it was.
						if (sourceCode != null)
						{
							if (!sourceCode.equals(""))
							{
								sanskritView.setText(trimTrailingNewlines(Html.fromHtml(sourceCode)));
								sanskritView.setTextSize(textSize + 2);
							}
							else
							{
								sanskritView.setVisibility(View.GONE);
							}
						}
						if (commentaryText != null)
						{
							if (!commentaryText.equals(""))
							{
								applyTranslitText();
							}
							else
							{
								translitView.setVisibility(View.GONE);
								// No transliteration means the Sanskrit block is switched off
								// before updateVisibility runs.
								showSanskrit = false;
							}
						}
						if (translitText != null)
						{
							if (!translitText.equals(""))
							{
								Spannable purport = (Spannable) trimTrailingNewlines(Html.fromHtml(translitText));
								translationTopView.setText(purport, TextView.BufferType.SPANNABLE);
								
								translationTopView.setMovementMethod(LinkMovementMethod.getInstance());
								translationTopView.setTextSize(textSize);
								removeUrlUnderline(translationTopView);
							}
							else
							{
								translationTopView.setVisibility(View.GONE);
								translationTopView.setText("");
							}
						}
					}
					if (translationText != null)
					{
						if (!translationText.equals(""))
						{
							// With the system font the translation gets diacritic conversion
							// before rendering.
							if (!useDefaultFont) translationText = AppUtils.applyDiacritics(translationText, language);
							translationView.setText(trimTrailingNewlines(Html.fromHtml(translationText)));
							translationView.setTextSize(textSize);
							translationView.setLineSpacing(0, 1.05f);
						}
						else
						{
							translationView.setVisibility(View.GONE);
						}
					}
					
					if (specialUnderline != null)
					{
						// The special-text underline and its arrows show only for texts found in
						// the verse parts.
						specialUnderline.setVisibility(hasSpecialText?View.VISIBLE:View.GONE);
						specialPrevButton.setVisibility(hasSpecialText?View.VISIBLE:View.GONE);
						specialNextButton.setVisibility(hasSpecialText?View.VISIBLE:View.GONE);
						
						specialPrevButton.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								navigateSpecialText(-1);
							}
						});
						
						specialNextButton.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								navigateSpecialText(1);
							}
						});
					}

					// The commentary is rendered before the search highlights below, since
					// rendering replaces its text and would drop them.
					applyTextStyle();

					// Links are handled by LinkMovementHandler from here on.
					if(!isLetterLayout) translationTopView.setMovementMethod(new LinkMovementHandler());
					translationView.setMovementMethod(new LinkMovementHandler());

					if(language.equals("eng")){
						removeUrlUnderline(commentView);
					}

					commentView.clearFocus();
					if (!isLetterLayout)
						translationTopView.clearFocus();

					translationView.clearFocus();
					
					updateVisibility();
					
					if(searchOffsets!=null && searchQuery!=null){

						// Each hit takes four numbers; the counter reads "0/n" until the layout
						// listener steps to the first hit.
						total_search_hits = searchOffsets.length/4;
						if (searchCountView != null){
							searchCountView.setText(String.valueOf(currentHitIndex)+"/"+String.valueOf(total_search_hits));
						}
						highlightSearchHits();
					}

					if(relatedLabelView != null) {
						relatedLabelView.setVisibility(hasRelatedTexts ? View.VISIBLE: View.GONE);
						relatedLabelView.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								openChapterScreen();							
							}
						});
						// The label text is formatted with the text number.
						String label_relates_texts = String.format(AppUtils.resources.getString(R.string.txt_related_lectures_title),textNumber);
						relatedLabelView.setText(label_relates_texts);
					}

					pagedScroll.onTextLoaded();
					// hasMatches was set by loadComments inside applyTextStyle above.
					if(notesButton!=null) notesButton.setVisibility(hasMatches?View.VISIBLE:View.GONE);

					if (nightDayButton != null)
					{
						nightDayButton.setVisibility(View.VISIBLE);
					}

					// The font toggle is offered only for the Russian database.
					if(changeFontButton!=null &&  language.equals("rus")){
						changeFontButton.setVisibility(View.VISIBLE);
					}

					if(refsCountView!=null && refsLayout!=null) {
						// The references entry shows only when LoadTextTask counted references.
						refsLayout.setVisibility(relatedCount>0?View.VISIBLE:View.GONE);
						if (refsCountText != null) refsCountText.setText(String.valueOf(relatedCount));
					}


				}
			});
			}
			catch (Exception e)
			{
				String error_text = "Error4: " + e.getMessage();
				Toast.makeText(getApplicationContext(), error_text, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			
			// Runs even when filling the views failed, so the spinner never stays up.
			textProgressBar.setVisibility(View.GONE);
		}

	}

	private void addQuestionNote(MenuItem item)
	{
		// The menu item's title becomes the editor's title bar.
		if(AppUtils.licenseChecker.checkFeature(6745638,activityContext,true)) saveNote(3, item.getTitle().toString());
	}

	/**
	 * Saves a note of the given type for the current text, or opens the
	 * note editor for a type 3 note
	 */
	private void saveNote(int type, String title)
	{
		this.note_type = type;
		selectionType = 0;
		// A non-empty menu selection is taken from the commentary and saved as place 2.
		if (menuSelStart != menuSelEnd)
		{
			selectionType = 2;
			selectedText = commentView.getText().subSequence(menuSelStart, menuSelEnd).toString();
			selStart = menuSelStart;
			selEnd = menuSelEnd;
		}
		long bodyPos = scrollView.getScrollY();
		long nId;
		// Type 1 without a selection stores the whole translation with the current scroll; with
		// one it stores only the selected part.
		if (type == 1)
		{
			if (menuSelStart == menuSelEnd)
				nId = AppUtils.bookmarkStore.insertNoteDetailed(dbType, language, bookId, songNum, chapterNum, textNumber, textId, type, 0, 0, 0, bodyPos, translationView.getText().toString(), "", "", "");
			else
				nId = AppUtils.bookmarkStore.insertNoteDetailed(dbType, language, bookId, songNum, chapterNum, textNumber, textId, type, selectionType, selStart, selEnd, bodyPos, selectedText, "", "", "");
		}
		else if (type == 3)
		{
			// Type 3 defers to the note editor; onActivityResult stores the note, so nothing is
			// inserted here.
			Intent intent = new Intent(this, NoteEditor.class);
			intent.putExtra(PrefKeys.noteEditAction, 1);
			intent.putExtra(PrefKeys.noteEditTitleBar, title);
			intent.putExtra(PrefKeys.noteEditForTextSelection, false);
			startActivityForResult(intent, 101);
			nId = -1;
		}
		else if (type == 4)
		{
			nId = AppUtils.bookmarkStore.insertNoteDetailed(dbType, language, bookId, songNum, chapterNum, textNumber, textId, type, selectionType, selStart, selEnd, bodyPos, selectedText, "", "", "");
		}
		else
		{
			nId = -1;
		}
		// Only a stored note refreshes the spans and opens tag editing.
		if (nId != -1)
		{
			refreshViews();
			openTagEdit(nId);
		}
	}

	private String textOf(CABTextView view)
	{
		String res = "";
		if (view != null)
		{
			if (view.getVisibility() == View.VISIBLE)
			{
				res = String.valueOf(view.getText());
			}
			res = res.trim();
			// Text longer than 5 characters is preceded by a blank line; shorter text is returned
			// without it.
			if (res.length() > 5) res = "\n\n" + res;
		}
		
		return res;
	}

	private void addFavorite(boolean isSanskrit)
	{
		try
		{
			long bodyPos = scrollView.getScrollY();
			String verseTranslation = cursor.getString(cursor.getColumnIndex(GitaDatabase.translation2Column));
			// A Sanskrit favourite is type 7 with the transliteration and scroll 0; a text
			// favourite is type 1 with the raw translation HTML and the current scroll.
			long nId = AppUtils.bookmarkStore.insertNoteDetailed(dbType, language, bookId, songNum, chapterNum, textNumber, textId, isSanskrit ? 7 : 1, 0, 0, 0, isSanskrit ? 0L : bodyPos, isSanskrit ? commentaryText : verseTranslation, "", "", "");

			String event = isSanskrit? PrefKeys.addSanskritToFavs:PrefKeys.addTextToFavs;
			analytics.logEvent(event, null);
			if (nId != -1)
			{
				refreshViews();
				openTagEdit(nId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void copyWithRef(String  passedText, String info)
	{
		Bundle params =new Bundle();
		params.putString("text_url",textUrl);
		params.putString("hl_text", selectedText);
		analytics.logEvent(PrefKeys.highlightedTextCopyWithRef, params);

		// Copies the reference followed by the quoted selection, e.g. ref: "text".
		passedText = passedText+": \""+info+"\"";
		passedText = AppUtils.applyDiacritics(passedText,language);
		clipboard.setText(passedText);
	}

	private void removeUrlUnderline(TextView tv)
	{
		Spannable spans = (Spannable) tv.getText();
		URLSpan[] before = spans.getSpans(0, spans.length(), URLSpan.class);
		
		// Each URL span is replaced by a no-underline span with the same URL and range.
		for (URLSpan site : before)
		{
			int start = spans.getSpanStart(site);
			int end = spans.getSpanEnd(site);
			
			spans.removeSpan(site);
			URLSpanNoUnderline noLine = new URLSpanNoUnderline(site.getURL());
			spans.setSpan(noLine, start, end, 0);
		}
		
		tv.setText(spans);
	}

	private void openChapterDetails()
	{
		Intent intent = new Intent(this, cDisplayChapter.class);
		AppUtils.showLoadingDialog(activityContext);

		intent.putExtra(PrefKeys.bookId, String.valueOf(bookId));
		intent.putExtra(PrefKeys.songId, String.valueOf(songNum));

		intent.putExtra(PrefKeys.chapterNum, String.valueOf(chapterNum));
		// The chapter screen receives the text number so it can scroll to this text.
		intent.putExtra(PrefKeys.chapterScroll, textNumber);

		intent.putExtra(PrefKeys.chapterTitle, extraInfo);
		intent.putExtra(PrefKeys.chapterIntro, "");
		intent.putExtra(PrefKeys.levels, levels);

		intent.putExtra(PrefKeys.language, contentDb.language);
		intent.putExtra(PrefKeys.dbTypePref, contentDb.textsType);
		startActivity(intent);
	}

	/**
	 * Gets the pixel position in scroll corresponding
	 * to the character offset in TextView
	 */
	private int offsetToPixel(CABTextView myTextView, int offset)
	{
		int topOffset = 0;
		int topPixel = 0;

		if (offset != -1)
		{
			try
			{
				Layout _textLayout = myTextView.getLayout();
				int lineNumber = _textLayout!=null?_textLayout.getLineForOffset(offset):0;

				if (lineNumber > 0)
				{
					lineNumber = lineNumber - 2;
					topOffset = (lineNumber * myTextView.getLineHeight());
				}
				topPixel = myTextView.getTop() + topOffset;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return topPixel;
	}

	private void copyWithLink(String passedText, String info)
	{
		passedText = passedText +": \""+info+"\"\n"+textUrl;
		passedText = AppUtils.applyDiacritics(passedText,language);
		clipboard.setText(passedText);

		Bundle params =new Bundle();
		params.putString("text_url",textUrl);
		params.putString("hl_text", selectedText);
		analytics.logEvent(PrefKeys.highlightedTextCopyWithLink, params);
	}

	private void clearHighlight(TextView anyTextView, int start, int end, int color)
	{
		try {
			// The cast expects a SpannableString; other text types throw and are only logged.
			SpannableString spanString = (SpannableString) anyTextView.getText();

			BackgroundColorSpan[] toRemoveList = spanString.getSpans(start, end, BackgroundColorSpan.class);

			for (int i = 0; i < toRemoveList.length; i++)
			{
				BackgroundColorSpan highl_item_span = toRemoveList[i];

				// Only backgrounds of the given colour are removed, so note highlights overlapping
				// a search hit stay.
				if(highl_item_span.getBackgroundColor() == color) spanString.removeSpan(highl_item_span);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every background span, note highlights included; callers rebuild the notes with
	 * loadComments afterwards.
	 */
	private void clearAllHighlights(TextView anyTextView)
	{
		Spannable spanString = (Spannable) anyTextView.getText();
		BackgroundColorSpan[] spans = spanString.getSpans(0,spanString.length(), BackgroundColorSpan.class);
		for (BackgroundColorSpan span : spans)
		{
			spanString.removeSpan(span);
		}
		anyTextView.setText(spanString);
	}

	private long resolveCompareTextId(ComparableBook compareBook)
	{
		// The comparison database is opened by the book's source and code; a missing one gives -1.
		GitaDatabase books_DB = AppUtils.libraryManager.getDatabase(compareBook.bookSource, compareBook.bookCode);
		
		if(books_DB==null) return -1;
		
		try {
		
		long txtId_local = books_DB.findNumsId(String.valueOf(compareBook.recordId), String.valueOf(songNum), String.valueOf(chapterNum), textNumber, "");
		// An exact match on song, chapter and text number wins.
		if (txtId_local != 0) return txtId_local;


			// A single text number is tried 1 to 9 numbers ahead, e.g. "12" tries 13 through 21; a
			// non-numeric number throws and ends as -1.
			if (!textNumber.contains("-"))
			{
				int step = 1;
				do
				{
					String newVerse =String.valueOf(Integer.valueOf(textNumber) + step);
					txtId_local = books_DB.findNumsId(String.valueOf(compareBook.recordId), String.valueOf(songNum), String.valueOf(chapterNum), newVerse, "");
				} while (++step < 10 && txtId_local == 0);

				if (txtId_local != 0) return txtId_local;
				return -1;
			}
			else
			{
				// A range such as "12-14" is looked up by its first number.
				int dash_index = textNumber.indexOf("-");
				String newTextNumber = textNumber.substring(0, dash_index);
				txtId_local = books_DB.findNumsId(String.valueOf(compareBook.recordId), String.valueOf(songNum), String.valueOf(chapterNum), newTextNumber, "");
				if (txtId_local != 0) return txtId_local;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return -1;
	}

	/**
	 * Returns the smallest gap between neighbouring hit groups in the same field, measured from
	 * the end of one hit to the start of the next.
	 */
	private int computeMinDistance(String s)
	{
		if(s!=null) searchOffsets=s.split(" ");
		int numbRecords = searchOffsets.length/4;
		int minDist = 10000000;
		// A single hit has no pair, so the 10000000 placeholder is returned.
		if(numbRecords==1) return 10000000;

		int i = 0;
		while(i<numbRecords){
			int j = i*4;
			int toEnd = Integer.valueOf(searchOffsets[j+2])+Integer.valueOf(searchOffsets[j+3]);
			i++;
			if(i<numbRecords){
				int k=i*4;
				if(Integer.valueOf(searchOffsets[k])==Integer.valueOf(searchOffsets[j])){
					// Example: groups (6, _, 10, 4) and (6, _, 30, 5) give 30 − (10 + 4) = 16.
					int distance = (Integer.valueOf(searchOffsets[k+2])-toEnd);
					if(distance<minDist) minDist =distance;
				}
			}
		}
		return minDist;
	}

	public void applyMatchSpans(Cursor cursor, Spannable textTemplate, Spannable compareTemplate)
	{
		try {

			int startPos = cursor.getInt(cursor.getColumnIndex(UserDataHelper.startPosColumn));
			int noteId = cursor.getInt(cursor.getColumnIndex(UserDataHelper.noteIdColumn));
			int endPos = cursor.getInt(cursor.getColumnIndex(UserDataHelper.endPosColumn));
			int type = cursor.getInt(cursor.getColumnIndex(UserDataHelper.typeColumn));
			int place = cursor.getInt(cursor.getColumnIndex(UserDataHelper.placeColumn));

			// The colour depends on the note type; each note gets both a background span and a
			// NoteSpan for taps.
			int spanColor = highlightColorFor(type);
			// Notes with an empty range, such as whole-text bookmarks, get no span.
			boolean goOn = startPos!=endPos;
			if(goOn){
				if (place == 1 /* translation */) {
					textTemplate.setSpan(new BackgroundColorSpan(spanColor), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textTemplate.setSpan(new NoteSpan(noteId), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (place == 2 /* commentary */) {
					compareTemplate.setSpan(new BackgroundColorSpan(spanColor), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					compareTemplate.setSpan(new NoteSpan(noteId), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}catch(Exception e){
			ErrorReporter.reportError(e);
		}

	}

	public int highlightColorFor(int type)
	{
		try {
			TypedArray typedArray = null;
			int theme = AppUtils.getThemeStyle(activityContext);
			// Types 1 and 4 share the highlight colour, 2 uses the question colour, 3 the note
			// colour; any other type gets 0, which is transparent.
			switch(type){
				case 3:{
					typedArray = getTheme().obtainStyledAttributes(theme, new int[]{R.attr.dt_text_highlight_color_note});
					break;
				}
				case 2:{
					typedArray = getTheme().obtainStyledAttributes(theme, new int[]{R.attr.dt_text_highlight_color_quest});
					break;
				}
				case 4:{
					typedArray = getTheme().obtainStyledAttributes(theme, new int[]{R.attr.dt_text_highlight_color_highl});
					break;
				}
				case 1:{
					typedArray = getTheme().obtainStyledAttributes(theme, new int[]{R.attr.dt_text_highlight_color_highl});
					break;
				}
			}
			return typedArray!=null?typedArray.getColor(0, 0):0;
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Builds the menu for the text view.
	 * @param anchor - view that will be anchored to the menu
	 */
	@SuppressLint("RestrictedApi")
    private void showTextMenu(View anchor)
	{
		try
		{
			int themeId = AppUtils.getThemeStyle(activityContext);
			int popupTheme = AppUtils.getThemeResourceId(
					activityContext,
					themeId,
					R.attr.mainMenuStyle_txt);
			Context wrapper = new ContextThemeWrapper(activityContext, popupTheme);

			// The popup's menu is built with the activity context and shown below through
			// MenuPopupHelper with the themed wrapper and forced icons.
			PopupMenu popup = new ContextMenuPopup(activityContext, anchor,Gravity.BOTTOM);
			popup.inflate(R.menu.text_display_menu);

			popup.getMenu().findItem(R.id.tmenu_show_sanskrit).setVisible(hasSanskrit);

			boolean miui_always_show = AppUtils.prefs
					.getString(AppUtils.resources.getString(R.string.pr_always_show_miui_key), "no")
					.equals("yes");
			// The selection items are shown when the preference forces them or the device check
			// reports true.
			boolean use_miui_selection = miui_always_show ? true : AppUtils.isMiuiDevice();

			popup.getMenu().findItem(R.id.tmenu_miui_text_selection).setVisible(use_miui_selection);

			MenuItem night_day_item = popup.getMenu().findItem(R.id.tmenu_nightmode);
			AppUtils.updateThemeMenuItem(cDisplayText.this,night_day_item);

			if (!hasSanskrit)
			{
				MenuItem addSItem = popup.getMenu().findItem(R.id.tmenu_add_sanskrit);
				addSItem.setVisible(false);
			}

			// The paged scroll item is titled with the action it will take, enable or disable.
			boolean isPagedScroll = pagedScroll.isPagedScroll();
			int pagedScroll_header = isPagedScroll? R.string.tmenu_paged_scroll_disable : R.string.tmenu_paged_scroll_enable;
			MenuItem item = popup.getMenu().findItem(R.id.tmenu_paged_scroll);
			item.setTitle(AppUtils.resources.getString(pagedScroll_header));

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					int id = item.getItemId();
					Intent intent;
					switch (id) {
						case R.id.tmenu_settings:
							intent = new Intent();
							intent.setClass(activityContext, PreferencesActivity.class);
							startActivity(intent);
							return true;
						case R.id.tmenu_old_design:
							openOldDesign();
							return true;
						case R.id.tmenu_read_aloud:
							readAloud();
							return true;
						case R.id.tmenu_report_err:
							showReportDialog();
							return true;
						case R.id.tmenu_font_inc:
							changeFontSize(1);
							return true;
						case R.id.tmenu_font_dec:
							changeFontSize(-1);
							return true;
						case R.id.tmenu_translate:
							showCompareMenu(true);
							return true;
						case R.id.tmenu_compare:
							showCompareMenu(false);
							return true;
						case R.id.tmenu_addqnote:
							addQuestionNote(item);
							return true;
						case R.id.tmenu_add_sanskrit:
							addFavorite(true);
							return true;
						case R.id.tmenu_addfav:
							addFavorite(false);
							return true;
						case R.id.tmenu_goto_bookmark:
							AppUtils.openBookmark(activityContext, bookId, songNum, contentDb.textsType, contentDb.language, analytics,false);
							return true;
						case R.id.tmenu_home:
							intent = new Intent(activityContext, cCentral.class);
							intent.putExtra(PrefKeys.firstTab, 0);
							startActivity(intent);
							return true;
						case R.id.tmenu_goto_topics:
							intent = new Intent(activityContext, cCentral.class);
							intent.putExtra(PrefKeys.firstTab, 4);
							startActivity(intent);
							return true;
						case R.id.tmenu_chapter:
							openChapterDetails();
							return true;
						case R.id.tmenu_paged_scroll:
							pagedScroll.togglePagedScroll();
							return true;
						case R.id.tmenu_nightmode:
							AppUtils.toggleDayNight(cDisplayText.this, analytics);
							return true;
						case R.id.tmenu_show_sanskrit:
							toggleSanskrit();
							return true;
						case R.id.tmenu_search:
							AppUtils.showSearchDialog(activityContext,bookId, songNum, chapterNum, textNumber, levels, dbType, language,false,false);
							return true;
						case R.id.tmenu_copytext:
							copyText();
							return true;
						case R.id.tmenu_allnotes:
							openAllNotes();
							return true;
						case R.id.tmenu_get_url:
							clipboard.setText(textUrl);
							Toast.makeText(activityContext,
									AppUtils.resources.getString(R.string.msg_url_copied),
									Toast.LENGTH_LONG).show();

							Intent browserIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(textUrl));
							startActivity(browserIntent);

							return true;
						// The go-up items of the submenus reopen the main menu at the same anchor.
						case R.id.tsub_menu_go_up:
						case R.id.tsub_menu_go_up2:
							showTextMenu(anchor);
							break;
						case R.id.miui_menu_comment:
						case R.id.miui_menu_copywithlink:
						case R.id.miui_menu_copywithref:
						case R.id.miui_menu_google:
						case R.id.miui_menu_highl:
						case R.id.miui_menu_share:
							// The selection items share the handling of the selection action menu.
							return handleContextAction(id);
						default:
							break;
					}
					
					return false;
				}
			});

			MenuPopupHelper menuPopupHelper = new MenuPopupHelper(wrapper, (MenuBuilder) popup.getMenu(), anchor);
			menuPopupHelper.setForceShowIcon(true);
			menuPopupHelper.setGravity(Gravity.START);
			menuPopupHelper.show();
		}
		catch (Exception e)
		{
			Toast.makeText(this, "Error showing menu:" + e.getMessage(), Toast.LENGTH_LONG).show();		
			e.printStackTrace();
		}
	}

	/**
	 * Clickable span laid over a note's range; a tap opens a dialog to tag, copy, edit tags of or
	 * delete that note.
	 */
	private class NoteSpan extends ClickableSpan
	{
		private final long noteId;

		private NoteSpan(int id)
		{
			noteId = id;
		}

		@Override
		public void onClick(View wid)
		{
			try
			{
				String tagsList = AppUtils.bookmarkStore.getTagNames(noteId);
				int theme = AppUtils.getThemeStyle(activityContext);
				int themeId = AppUtils.getThemeResourceId(
						cDisplayText.this,
						theme,
						R.attr.myAlertDialogTheme);
				AlertDialog.Builder noteContextDialog = new AlertDialog.Builder(new ContextThemeWrapper(cDisplayText.this, themeId));
				
				// The custom title shows the note type's icon and title, its tags or a no-tags
				// message and, except for highlights, the note text.
				View dTitle = getLayoutInflater().inflate(R.layout.text_note_popupmenu_title,null);
				if(dTitle!=null){
					Cursor noteCur = AppUtils.bookmarkStore.queryNoteById(noteId);
					if(noteCur.moveToFirst()){
						int type = noteCur.getInt(noteCur.getColumnIndex(UserDataHelper.typeColumn));
						
						ImageView titleIcon = (ImageView)dTitle.findViewById(R.id.header_icon);
						titleIcon.setImageResource(AppUtils.getIconForType(type));

						AutoResizeTextView titleBar1 = (AutoResizeTextView)dTitle.findViewById(R.id.titlebar1);
						titleBar1.setText(AppUtils.bookmarkStore.getNoteTypeTitle(noteCur));
						
						TextView titleBar2 = (AutoResizeTextView)dTitle.findViewById(R.id.titlebar2);
						if(tagsList.equals("")) {
							titleBar2.setText(AppUtils.resources.getString(R.string.no_tag_defined));
						}else{
							titleBar2.setText("#: "+tagsList);
						}

						// Highlights (type 4) have no comment, so the note text row stays hidden
						// for them.
						if(type!=4){
							TextView noteTextView = (TextView)dTitle.findViewById(R.id.title3);
							noteTextView.setVisibility(View.VISIBLE);
							noteTextView.setText(noteCur.getString(noteCur.getColumnIndex(UserDataHelper.commentColumn)));
							noteTextView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									String name_text = bookAbbrev + " "+ getCitation(true);
									name_text = name_text.trim();
									Intent i = new Intent(activityContext, DisplayNoteActivity.class);
									i.putExtra(PrefKeys.displayNoteId, noteId);
									i.putExtra(PrefKeys.displayNoteTextNoAbbrev, name_text);
									startActivity(i);
								}
							});
						}
					}
					noteCur.close();
				}

				noteContextDialog.setCustomTitle(dTitle);
				// Array positions map to 0 tag chooser, 1 copy, 2 edit tags, 3 delete.
				int items_id = R.array.text_note_popupmenu_items;
				noteContextDialog.setItems(AppUtils.resources.getStringArray(items_id), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
							case 3 :
								final Cursor current_note_cursor = AppUtils.bookmarkStore.queryNoteById(noteId);
								if(current_note_cursor.moveToFirst()){
									int ntype = current_note_cursor.getInt(current_note_cursor.getColumnIndex(UserDataHelper.typeColumn));
									// Highlights are deleted at once; other notes ask for
									// confirmation first.
									if(ntype==4){
										deleteNoteAndRefresh(current_note_cursor);
									} else {
										AlertDialog.Builder adb = new AlertDialog.Builder(activityContext);
										adb.setTitle(AppUtils.resources.getString(R.string.prompt_note_deletion));
										adb.setPositiveButton(AppUtils.resources.getString(android.R.string.yes), new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialogA, int whichA)
											{
												deleteNoteAndRefresh(current_note_cursor);
											}
										});

										adb.setNegativeButton(AppUtils.resources.getString(android.R.string.no), new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialogA, int whichA)
											{
											}
										});

										TextView tv2 = new TextView(activityContext);
										tv2.setGravity(Gravity.CENTER);
										tv2.setText("\n"+AppUtils.resources.getString(R.string.prompt_are_u_sure));
										adb.setView(tv2);
										adb.create().show();
									}
								}
								// The cursor is closed before the confirmation can be answered, so
								// deleteNoteAndRefresh queries the note again when it finds it
								// closed.
								current_note_cursor.close();
								break;
							case 1 :
								Cursor copy_note_cursor = AppUtils.bookmarkStore.queryNoteById(noteId);
								if(copy_note_cursor.moveToFirst()){

									String notetext = copy_note_cursor.getString(copy_note_cursor.getColumnIndex(UserDataHelper.noteColumn));
									String titleString = getHeaderTitle() +" "+getCitation(false);
									// Copies the note text in quotes, followed by the title and
									// citation.
									clipboard.setText("\""+notetext +"\"\n"+titleString);
									copy_note_cursor.close();
								}
								break;
							case 2:
								editTag();
								break;
							case 0:
								AppUtils.openTagChooser(activityContext,noteId);
								break;
						}
					}
				});
				
				AlertDialog popUpDialog = noteContextDialog.create();
				popUpDialog.show();
				AppUtils.styleDialogTitle(popUpDialog);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(activityContext, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		// Set default Style without underlining
		@Override
		public void updateDrawState(TextPaint ds)
		{
			super.updateDrawState(ds);
			
			ds.setUnderlineText(false);
		}
		
		private void editTag()
		{
			if(!AppUtils.licenseChecker.checkFeature(6745639,activityContext,true)) return;
			Intent intent = new Intent(activityContext, TagEdit.class);
			intent.putExtra(PrefKeys.tagEditNoteId, noteId);
			intent.putExtra(PrefKeys.tagEditTagsMode, 1);
			startActivity(intent);									
		}

		private void deleteNoteAndRefresh(Cursor noteCur)
		{
			try {
				// A closed cursor is replaced by a fresh query for the same note.
				if(noteCur.isClosed()) noteCur = AppUtils.bookmarkStore.queryNoteById(noteId);

                if(!noteCur.moveToFirst()) {
                    noteCur.close();
                    return;
                }

                int place_column_id = noteCur.getColumnIndex(UserDataHelper.placeColumn);
                // The place is read before deletion so the right view can be cleared.
                int place = noteCur.getInt(place_column_id);
                noteCur.close();
                AppUtils.bookmarkStore.deleteNote(noteId);
                if (place == 1 /* translation */) {
                    clearAllHighlights(translationView);
                }

                if (place == 2 /* commentary */) {
                    clearAllHighlights(commentView);
                }

                // Re-renders the commentary and reapplies the remaining notes through
                // loadComments.
                applyTextStyle();

            } catch (Exception e) {
                    e.printStackTrace();
            }
		}
	}

	public void openTagEdit(long noteId)
	{
		// Tag editing opens only when this feature is unlocked.
		if (AppUtils.licenseChecker.checkFeature(6745628, activityContext, true))
		{
			Intent intent = new Intent(this, TagEdit.class);
			intent.putExtra(PrefKeys.tagEditNoteId, noteId);
			startActivity(intent);
		}
	}

	private void addBookmark()
	{
		long bodyPos = scrollView.getScrollY();
		// One bookmark per book and, for four-level books, per song; upsert moves it to this text
		// and scroll position.
		AppUtils.bookmarkStore.upsertBookmark(bookId, levels == 4 ? songNum : 0, getCitation(false), textId, bodyPos, language, dbType);
		Toast.makeText(this, AppUtils.resources.getString(R.string.message_Bookmarked), Toast.LENGTH_LONG).show();		
	}

	private CharSequence trimTrailingNewlines(CharSequence source)
	{
		try{
			// Removes trailing line breaks left by Html.fromHtml; an empty sequence throws on
			// charAt(-1) and is returned unchanged.
			while (source.charAt(source.length() - 1) == '\n') {
				source = source.subSequence(0, source.length() - 1);
			}
		}catch(Exception e){}
		return source;
	}

	private void applyQuoteStyle(Spannable text, int bgColor, int foColor, float strip_width, float gap_width)
	{
		int spanStart, spanEnd, spanFlags;

		int textLength = text.length();
		QuoteSpan[] spans = text.getSpans(0, textLength, QuoteSpan.class);

		for (QuoteSpan spanPrimary : spans)
		{
			spanStart = text.getSpanStart(spanPrimary);
			spanEnd = text.getSpanEnd(spanPrimary);
			spanFlags = text.getSpanFlags(spanPrimary);

			// Each quote span is replaced by QuoteSpanDrawer with the same range and flags.
			text.removeSpan(spanPrimary);
			QuoteSpanDrawer quoteStyle = new QuoteSpanDrawer( bgColor, foColor, strip_width, gap_width);
			text.setSpan(quoteStyle, spanStart, spanEnd, spanFlags);
		}
	}

	/**
	 * Gets the citation of the current text, e.g. chapter and text number
	 * @param noExtraInfo true to omit the chapter title
	 */
	private String getCitation(boolean noExtraInfo)
	{
		String res;
		try
		{
			// Books above two levels cite "chapter.text" or, with four levels,
			// "song.chapter.text", followed by the chapter title or translation.
			if (levels > 2)
			{
				if (isLetterLayout)
				{
					// Letters are cited by their translation text on one line.
					res = Html.fromHtml(translationText).toString().replace("\n", " ");
				}
				else
				{
					String info;
					// Chapter 0 has no title, so the translation follows the number instead.
					if (chapterNum > 0) info = extraInfo;
					else info = translationText;
					if (noExtraInfo) info = "";
					// Text numbers starting "0." always cite with the translation.
					if (textNumber.length() > 2 && textNumber.substring(0, 2).equals("0.")) info = translationText;
					// Books of type "TLKS" are cited by their preview title in English and by the
					// translation otherwise, e.g. chapter 2 text 13 with no extra info gives "2.13
					// " with a trailing space.
					res = bookType.equals("TLKS") ? (language.equals("eng") ? getAlternativeTitle() : translationText)
							: levels == 4 ? songNum + "." + chapterNum + "." + textNumber + " " + info
							: chapterNum + "." + textNumber + " " + info;
				}
			}
			else
			{
				// Two-level books give a localized "text" label and number with Sanskrit, or a
				// chapter label, number and translation without.
				res = hasSanskrit ? getString(R.string.str_text) + " " + textNumber
						: getString(R.string.txt_chapter) + " " + textNumber + " : " + translationText;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = "";
		}
		// Line breaks are stripped because the citation is used in one-line titles and shares.
		return res.replace("\n", "").replace("\r", "");
	}

	private void openCompareResult(ComparableBook compareBook)
	{
		if (compareBook != null)
		{
			// A text that cannot be matched in the other book shows a not-found message instead of
			// opening.
			long compareTextId = resolveCompareTextId(compareBook);
			if (compareTextId == -1)
			{
				Toast.makeText(activityContext, R.string.msg_text404, Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(activityContext, AppUtils.getDisplayActivityClass());
			intent.putExtra(PrefKeys.language, compareBook.bookCode);
			intent.putExtra(PrefKeys.dbTypePref, compareBook.bookSource);
			intent.putExtra(PrefKeys.rowId, compareTextId);
			// The current scroll is passed so the other book can open at a similar place.
			intent.putExtra(PrefKeys.scroll, scrollView.getScrollY());
			AppUtils.showLoadingDialog(activityContext);
			startActivity(intent);
		}
	}

	@SuppressLint("NewApi")
	class SelectionCallback implements ActionMode.Callback
	{
		private CABTextView textView;
		private boolean translate;
				
		public SelectionCallback(CABTextView viewWithCallback, boolean b)
		{
			this.textView = viewWithCallback;
			this.translate = b;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			int start = textView.getSelectionStart();
			int end = textView.getSelectionEnd();
			
			// Select-all is left to the system.
			if (item.getItemId() == android.R.id.selectAll)
			{
				return false;
			}
			
			// The scroll view takes focus back before an item runs.
			scrollView.setFocusable(true);
			scrollView.setFocusableInTouchMode(true);
			scrollView.requestFocusFromTouch();

			selectionType = 1;
			selectedText = textView.getText().subSequence(start, end).toString();

			if (translate) selectionType = 2;
			selStart = start;
			selEnd = end;
			// The selection and scroll are stored first because the note editor path finishes in
			// onActivityResult.
			scrollPos = scrollView.getScrollY();
			
			long nId;

			String full_sel_text = buildShareText(translate);

			Bundle params =new Bundle();
			switch(item.getItemId()){
				case R.id.cab_menu_comment:
					Intent noteIntent = new Intent(getApplicationContext(), NoteEditor.class);
					noteIntent.putExtra(PrefKeys.noteEditAction, 1);
					noteIntent.putExtra(PrefKeys.noteEditTitleBar, AppUtils.resources.getString(R.string.title_add_note));
					noteIntent.putExtra(PrefKeys.noteEditForTextSelection, true);

					if(!AppUtils.licenseChecker.checkFeature(6745627,activityContext,true)) return false;
					startActivityForResult(noteIntent, 101);
					nId = -1;
					break;
				case R.id.cab_menu_copywithlink:
					copyWithLink(full_sel_text, selectedText);
					return true;
				case R.id.cab_menu_copywithref:
					copyWithRef(full_sel_text, selectedText);
					return true;
				case R.id.cab_menu_fav:
					if(!AppUtils.licenseChecker.checkFeature(6745626,activityContext,true)) return false;
					UserDataHelper store = AppUtils.bookmarkStore;
					// Favourite saves the selection as a type 4 highlight, then redraws spans and
					// opens tagging.
					nId = store.insertNoteDetailed(dbType, language, bookId, songNum, chapterNum, textNumber, textId, 4, selectionType, start, end, scrollPos, selectedText, "", "", "");
					params.putString("text_url",textUrl);
					params.putString("hl_text",selectedText);
					break;
				case R.id.cab_menu_search:
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.google.com/search?q="+AppUtils.applyDiacritics(selectedText,language)));
					startActivity(browserIntent);
					nId = -1;
					break;
				case R.id.cab_menu_share:
					shareText(full_sel_text, selectedText);
					nId = -1;
					break;
				default: 					
					// Any other item copies the plain selection to the clipboard.
					clipboard.setText(selectedText);
					return true;
			}

			if(nId!=-1){
				refreshViews();
				openTagEdit(nId);
			}
			
			// Returns false after the note, favourite, search and share items, so those are
			// reported as not handled.
			return false;
		}

		@Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			try {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.text_selection_menu, menu);
				menu.findItem(R.id.cab_menu_share);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;			
		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			// Waits on window focus in the text view and resets the scroll view's focus mode while
			// the selection bar is prepared.
			textView.setWindowFocusWait(true);
			scrollView.setDescendantFocusability(393216);
			return true;
		}
	}

	private void changeFontSize(int sign)
	{
		// Uses the same step preference as the volume keys; the new size is stored and the text
		// reloaded.
		float change_step = Float.valueOf(AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_change_font_size_step_text_key),"1"));
		textSize = (textSize +change_step*sign);
		AppUtils.prefs.edit().putString(AppUtils.resources.getString(R.string.pr_text_size), String.valueOf(textSize)).commit();
		Toast.makeText(activityContext, String.valueOf(textSize), Toast.LENGTH_SHORT).show();		
		loadTextData(true);		
	}

	private String buildLink(String textUrl)
	{
		// Replaces the last slash with '#', e.g. "x/y/12" becomes "x/y#12".
		int index = textUrl.lastIndexOf("/");
		return textUrl.substring(0,index)+"#"+textUrl.substring(index+1);
	}

	private void shareText(String subject, String text)
	{
		// Sends the text through the system share chooser.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		
		String titleOfShare = AppUtils.resources.getString(R.string.share_title);
		startActivity(Intent.createChooser(sendIntent, titleOfShare));
	}

	public void openAdjacentText(int addNum)
	{
		try
		{
			int id_column = 0;
			try
			{
				// The row id comes from the _ID column, or column 0 when the cursor has none.
				id_column = cursor.getColumnIndex(BaseColumns._ID);
				id_column = (id_column != -1) ? id_column : 0;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The finally block runs even if reading the column index failed; the neighbour is
				// the row id plus the step, e.g. 345 with −1 opens 344.
				int new_position = Integer.parseInt(cursor.getString(id_column))+addNum;

				// Search state is cleared so the neighbouring text opens without search hits.
				search_offsets_text = "";
				searchOffsets = null;
				searchQuery = null;
				if(cursor!=null) cursor.close();
				Intent intent = new Intent(activityContext, cDisplayText.class);

				// CLEAR_TOP reuses the screen stack rather than piling up a new screen for each
				// step.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(PrefKeys.rowId, (long)new_position);
				intent.putExtra(PrefKeys.scroll, 1);
				intent.putExtra(PrefKeys.language, language);
				intent.putExtra(PrefKeys.dbTypePref, dbType);

				startActivity(intent);		
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Refresh all views to reflect the changes after
	 * adding or deleting bookmarks or highlights
	 */
	private void refreshViews() {
		try
		{
			// Clears all backgrounds, search hits included, then reapplies the note spans from the
			// store.
			clearAllHighlights(translationView);
			clearAllHighlights(commentView);
			loadComments();
		}
		catch (Exception e)
		{
			Toast.makeText(this, "Error9: " + e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Shows the dialog asking for the donation
	 */
	private void showDonateDialog()
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(activityContext);
		adb.setTitle(activityContext.getResources().getString(R.string.title_dlg_donate));
		adb.setMessage(AppUtils.resources.getString(R.string.msg_support_reminder));
		// The support button asks the license checker to request account permission.
		adb.setPositiveButton(AppUtils.resources.getString(R.string.btn_support), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
				if(AppUtils.licenseChecker!=null){
					AppUtils.licenseChecker.requestAccountsPermission(activityContext);
				}
			}
		});
		adb.setNegativeButton(AppUtils.resources.getString(R.string.btn_remind_later), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		adb.show();
	}
}

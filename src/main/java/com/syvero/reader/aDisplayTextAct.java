/*
 * Hosts a pager of text pages, each an aDisplayTextFragment supplied by DisplayTextPagerAdapter,
 * with a toolbar, reading progress bars and a navigation drawer around them. onCreate reads
 * deep-link path segments or intent extras into the activity-scoped aDisplayTextActVM and then
 * builds the drawer and the pager. Each page selection goes through onPageSelected, which feeds
 * pageLiveData for reading-time statistics and updateReadingState for the toolbar and progress
 * bars. Drawer, menu and volume-key actions mostly find the current page's fragment through
 * getCurrentFragment and delegate to it, doing nothing when it is null. currentPage and startTime
 * are shared by the page listener, onPageChanged and onDestroy to time how long a page was read.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvero.reader.adapter.DisplayTextPagerAdapter;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.UiUtils;
import com.syvero.reader.viewmodel.aDisplayTextActVM;
import com.syvero.reader.viewmodel.aDisplayTextFragVM;
import com.syvero.reader.webview.WebViewPager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;

import java.util.List;

public class aDisplayTextAct extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * ButterKnife.bind(this) in onCreate fills these fields after setContentView, so they are null
	 * before that call.
	 */
	@BindView(R.id.m_appbar)
	AppBarLayout m_appbar;
	@BindView(R.id.rlContentLayout)
	CoordinatorLayout m_content_layout;
	@BindView(R.id.toolbar)
	Toolbar m_toolbar;
	@BindView(R.id.vp)
	WebViewPager m_vp;
	@BindView(R.id.drawer_layout)
	DrawerLayout m_drawer;
	@BindView(R.id.navigation_view)
	NavigationView mNavigationView;
	@BindView(R.id.read_progress)
	ProgressBar mReadingProgressBar;
	@BindView(R.id.read_progress_ch)
	ProgressBar mReadingProgressBar_ch;
	@BindView(R.id.read_progress_root)
	ConstraintLayout read_progress_root;
	@BindView(R.id.tvOrnam)
	TextView m_tvOrnam;

	/**
	 * Views of the navigation header. It is a non-static inner class so its click handlers can
	 * reach the activity's drawer, view model and analytics. setupNavigationHeader binds it to
	 * header view 0, and onResume and updateReadingState then read its views.
	 */
	class Drawer {
		@BindView(R.id.btnSanskrit)
		ImageButton btnSanskrit;
		@BindView(R.id.btn_gotobkmk)
		ImageView btnGotoBookmark;
		@BindView(R.id.btnChapterDrwr)
		ImageButton btnChapter;
		@BindView(R.id.btnShareDrwr)
		ImageView btnShare;
		@BindView(R.id.btnNightMode)
		ImageButton btnNightMode;
		@BindView(R.id.tvDrawerHeadTitle)
		TextView title;
		@BindView(R.id.tvDrawerHeadSubtitle)
		AutoResizeTextView subtitle;

		/**
		 * Rechecks verse visibility on the current page and its neighbours through
		 * refreshAdjacentPages, then closes the drawer.
		 */
		@OnClick(R.id.btnSanskrit)
		public void showSanskrit() {
			refreshAdjacentPages();
			m_drawer.closeDrawer(Gravity.LEFT);
		}

		@OnClick(R.id.btnChapterDrwr)
		public void openChapter() {
			try {
				m_drawer.closeDrawer(Gravity.LEFT);
				aDisplayTextFragment fragment = getCurrentFragment();
				// A position.position above 2 opens cDisplayChapter with the current page's
				// chapter details. Otherwise aDisplayBookActivity opens at the book level; a value
				// of 2, for example, takes the else branch.
				if (viewModel.position.position > 2) {
					Intent intent = new Intent(aDisplayTextAct.this, cDisplayChapter.class);
					// Ids travel as strings here, unlike the integer extras sent to the book
					// activity below.
					intent.putExtra(PrefKeys.bookId, String.valueOf(viewModel.position.id));
					intent.putExtra(PrefKeys.songId, String.valueOf(viewModel.verseIndex));
					intent.putExtra(PrefKeys.chapterNum, String.valueOf(fragment.viewModel.location.page));
					intent.putExtra(PrefKeys.scrollToTextNum, fragment.viewModel.location.chapterNo);
					intent.putExtra(PrefKeys.chapterTitle, fragment.viewModel.location.pageText);
					intent.putExtra(PrefKeys.chapterIntro, "");
					intent.putExtra(PrefKeys.levels, viewModel.levels);
					intent.putExtra(PrefKeys.language, viewModel.database.language);
					intent.putExtra(PrefKeys.dbTypePref, viewModel.database.textsType);
					// The loading dialog is shown before startActivity, so it is already up while
					// the next screen starts.
					AppUtils.showLoadingDialog(context);
					startActivity(intent);
				} else {
					Intent intent = new Intent(aDisplayTextAct.this, aDisplayBookActivity.class);
					intent.putExtra(PrefKeys.bookId, String.valueOf(viewModel.position.id));
					intent.putExtra(PrefKeys.scrollToTextNum, fragment.viewModel.location.chapterNo);
					intent.putExtra(PrefKeys.bookTitle, viewModel.position.title);
					intent.putExtra(PrefKeys.levels, viewModel.position.position);
					intent.putExtra(PrefKeys.language, viewModel.database.language);
					intent.putExtra(PrefKeys.dbTypePref, viewModel.database.textsType);
					try {
						AppUtils.showLoadingDialog(aDisplayTextAct.this);
						startActivity(intent);
					} catch (Exception e) {
						String errorMessage = "Error: "+e.getMessage();
						Toast.makeText(aDisplayTextAct.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e){
				ErrorReporter.reportError(e);
			}
		}

		@OnClick(R.id.btnNightMode)
		public void switchNightMode() {
			m_drawer.closeDrawer(Gravity.LEFT);
			AppUtils.toggleDayNight(aDisplayTextAct.this, analytics);
		}

		@OnClick(R.id.btn_gotobkmk)
		public void openBookmark() {
			m_drawer.closeDrawer(Gravity.LEFT);
			// The verse index is sent only at level 4. Any other level passes 0.
			int verseIndex = viewModel.levels == 4 ? viewModel.verseIndex : 0;
			AppUtils.openBookmark(aDisplayTextAct.this, viewModel.position.id, verseIndex, viewModel.database.textsType, viewModel.database.language, analytics, false);
		}

		@OnClick(R.id.btnShareDrwr)
		public void share() {
			m_drawer.closeDrawer(Gravity.LEFT);
			aDisplayTextFragment fragment = getCurrentFragment();
			// Sharing is delegated to the visible page and is skipped when no cached fragment is
			// found.
			if (fragment != null) fragment.shareAppText();
		}

		@OnClick(R.id.btnTopicDrwr)
		public void openTopics()
		{
			m_drawer.closeDrawer(Gravity.LEFT);
			// openTopics and openLib both start cCentral and differ only in the firstTab extra, 4
			// or 0.
			Intent intent = new Intent(aDisplayTextAct.this, cCentral.class);
			intent.putExtra(PrefKeys.firstTab, 4);
			startActivity(intent);
		}

		@OnClick(R.id.btnLibDrwr)
		public void openLib()
		{
			m_drawer.closeDrawer(Gravity.LEFT);
			Intent intent = new Intent(aDisplayTextAct.this, cCentral.class);
			intent.putExtra(PrefKeys.firstTab, 0);
			startActivity(intent);
		}
	}

	/**
	 * Holds the selected page index. Once setupPager observes it, each setValue runs onPageChanged
	 * to report the time spent on the page being left.
	 */
	MutableLiveData<Integer> pageLiveData = new MutableLiveData<>();
	aDisplayTextActVM viewModel;
	Drawer drawerViews;

	/**
	 * Index of the page being timed. onPageSelected updates it only after pageLiveData.setValue,
	 * so onPageChanged still sees the previous page.
	 */
	private int currentPage;
	/**
	 * Moment the timed page was entered. onPageChanged resets it, and onDestroy measures the final
	 * page against it.
	 */
	private long startTime;
	/**
	 * Stays -1 until updateReadingState computes a percentage.
	 */
	private int progressPercent = -1;
	/**
	 * Set once the end-of-book snackbar has been shown, so repeated drags on the last page show it
	 * only once.
	 */
	private boolean endReachedShown = false;
	private Context context;
	public ClipboardManager clipboardManager;

	/////////////  Firebase ////////////
	private FirebaseAnalytics analytics;

	public CoordinatorLayout getRootLayout()
	{
		return m_content_layout;
	}

	public int getToolbarHeight() { return m_appbar.getHeight(); }

	/** Shows the toolbar title and progress of the page whose fragment view model this is. */
	public void bindViewModel(aDisplayTextFragVM fragViewModel) { updateReadingState(fragViewModel); }

	/** Makes the current page the text the reading entry is saved for. */
	public void prepareSaveReading() {
		// Maps the pager index to its verse id. The bounds check skips the update when the ids are
		// missing or the index lies past the end of the list.
		int page = m_vp.getCurrentItem();
		if (viewModel.getVerseIds() != null && page < viewModel.getVerseIds().size())
			viewModel.textRowId = viewModel.getVerseIds().get(page);
	}

	/** Rebuilds the pages (e.g. after the word-by-word setting changed), staying on the current one. */
	public void reloadText() {
		// A new adapter starts the ViewPager at its first page, so the index is read first and
		// restored afterwards.
		int page = m_vp.getCurrentItem();
		m_vp.setAdapter(new DisplayTextPagerAdapter(getSupportFragmentManager(), viewModel));
		m_vp.setCurrentItem(page);
	}

	/**
	 * For example, progressPercent 15 is returned when totalCount is 300. When totalCount is 0 the
	 * result is -1, whatever value was stored.
	 */
	public int getReadingProgress() { return viewModel.position.totalCount == 0 ? -1 : progressPercent; }


	@Override
	public void onBackPressed() {
		// Back presses are handled in order: close the open drawer, then end a text-selection
		// action mode, and only then leave the screen.
		try {
			DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			if (drawer == null)
				super.onBackPressed();
			else if (drawer.isDrawerOpen(Gravity.START))
				drawer.closeDrawer(Gravity.START);
			else {
				aDisplayTextFragment fragment = getCurrentFragment();
				if (fragment != null) {
					ActionMode am = fragment.getActionMode();
					if (am != null && am.getMenu() != null) {
						am.finish();
						// Clears the fragment's stored mode so the next back press no longer
						// treats it as open.
						fragment.setActionMode(null);
					} else
						super.onBackPressed();
				} else
					super.onBackPressed();
			}
		} catch(Exception e){
			ErrorReporter.reportError(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try {
			// The theme is applied before super.onCreate and setContentView so the inflated views
			// use it.
			AppUtils.applyThemeFromPrefs(this);
			super.onCreate(savedInstanceState);
			// The view model is scoped to this activity and survives configuration changes, so its
			// parsed arguments do not depend on the recreated views.
			viewModel = ViewModelProviders.of(this).get(aDisplayTextActVM.class);
			setContentView(R.layout.text_display_act);
			ButterKnife.bind(this);
			context = this;
			clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Binds the drawer header and calls setSupportActionBar. setupDrawer relies on this,
			// because its toggle is attached to the toolbar.
			setupNavigationHeader();

			Uri uri = null;
			List<String> segments = null;
			Bundle bundle = null;
			try {
				// A data URI marks a deep link and its path segments are used. Otherwise the
				// intent extras are passed on, so exactly one of segments and bundle is non-null
				// when this succeeds.
				uri = getIntent().getData();
				if (uri != null)
					segments = uri.getPathSegments();
				else
					bundle = getIntent().getExtras();
			} catch(Exception e){
				AppUtils.showErrorDialog(this, "WNJU", e);
			}

			if (segments != null && segments.size()>0) {
				// When the last segment is a page or media file, the link is handed to an external
				// viewer and this screen closes without building anything.
				if (isHtmlOrMediaFile(segments.get(segments.size()-1))) {
					openUrl(uri);
					finish();
					return;
				} else
					try { YandexMetrica.reportEvent("0_DEEP_LINK_OPEN"); } catch (Exception e) { ErrorReporter.reportError(e); }
			}
			try {
				// If arguments cannot be turned into a text position, the link is likewise opened
				// externally and the activity finishes.
				viewModel.readArguments(bundle, segments);
			} catch(Exception e)
			{
				openUrl(uri);
				finish();
				return;
			}

			// The drawer and pager need the view model state loaded by readArguments, so they are
			// built only after it.
			setupDrawer();
			setupPager();

			updateMenuItems();
			applyToolbarColor();

			analytics = FirebaseAnalytics.getInstance(this);
			showDonateReminder();
		} catch (Exception ex) {
			AppUtils.showErrorDialog(this, "JP51", ex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.text_share, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		long now = System.currentTimeMillis();
		// Reads of 8 s or less are not reported. For a 20500 ms stay the duration sent is 20
		// seconds, after integer division.
		if (now - startTime > 8000) {
			aDisplayTextFragment fragment = null;
			try {
				fragment = ((DisplayTextPagerAdapter) m_vp.getAdapter()).getCachedFragment(currentPage);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// No statistics are sent when the last timed page has no cached fragment.
			if (fragment == null) return;
			int duration = (int) ((now - startTime) / 1000);
			try { YandexMetrica.reportEvent(fragment.viewModel.getStatsKey(), fragment.viewModel.buildDurationJson(duration)); } catch (Exception e) { ErrorReporter.reportError(e); }
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar bookmark action asks the visible page for its scroll position.
		if (item.getItemId() == R.id.tmenu_bookmark) {
			aDisplayTextFragment fragment = getCurrentFragment();
			if (fragment != null) fragment.requestScrollPosition();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// In reading mode, the reading position is saved whenever the screen leaves the
		// foreground.
		if (viewModel.hasReading()) {
			aDisplayTextFragment fragment = getCurrentFragment();
			if (fragment != null) fragment.addToReading(false);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try {
			// Refreshes the toolbar and progress bars from the visible page, since they may be
			// stale after returning.
			aDisplayTextFragment fragment = getCurrentFragment();
			if (fragment != null)
				updateReadingState(fragment.viewModel);

			// Marks the start of this reading session with the current time.
			if (viewModel.hasReading())
				viewModel.startRowId = System.currentTimeMillis();

			// The drawer buttons depend on the position: btnSanskrit shows only when it is locked,
			// and the bookmark button only when it has a tag.
			drawerViews.btnSanskrit.setVisibility(viewModel.position.locked ? View.VISIBLE : View.INVISIBLE);
			drawerViews.btnGotoBookmark.setVisibility(!viewModel.position.hasTag() ? View.INVISIBLE : View.VISIBLE);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public String getShareSubject()
	{
		// Joins toolbar title and subtitle with a newline. Both are CharSequence values turned
		// into text by concatenation.
		return m_toolbar.getTitle() + "\n" + m_toolbar.getSubtitle();
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		aDisplayTextFragment fragment = getCurrentFragment();
		// Page-specific items go to the current fragment and are skipped when it is null. Paged
		// scroll, font size and settings are handled by the activity itself.
		switch (item.getItemId()) {
			case R.id.tmenu_report_err:
				if (fragment != null) fragment.showReportErrorDialog();
				break;
			case R.id.tmenu_paged_scroll:
				togglePagedScroll();
				break;
			case R.id.tmenu_search:
				if (fragment != null) fragment.openBookDetails();
				break;
			case R.id.tmenu_browse:
				if (fragment != null) fragment.openTextAct();
				break;
			case R.id.tmenu_allnotes:
				if (fragment != null) fragment.openTextNotesList();
				break;
			case R.id.tmenu_addfav:
				if (fragment != null) fragment.addPlainBookmark();
				break;
			case R.id.tmenu_add_sanskrit:
				if (fragment != null) fragment.addTranslatedBookmark();
				break;
			case R.id.tmenu_preview_html:
				if (fragment != null) fragment.previewHtml();
				break;
			case R.id.tmenu_addqnote:
				if (fragment != null) fragment.addQuestionNote();
				break;
			case R.id.tmenu_copytext:
				if (fragment != null) fragment.copySelectedText();
				break;
			case R.id.tmenu_copy_html:
				if (fragment != null) fragment.copyPreviewHtml();
				break;
			case R.id.tmenu_font_dec:
				// The menu steps one unit in either direction, scaled in changeFontSize by the
				// step preference and its sign factor.
				changeFontSize(-1);
				break;
			case R.id.tmenu_font_inc:
				changeFontSize(1);
				break;
			case R.id.tmenu_old_design:
				if (fragment != null) fragment.switchToTextActivity();
				break;
			case R.id.tmenu_add_to_reading:
				if (fragment != null) {
					analytics.logEvent(PrefKeys.readingAddedToList, null);
					fragment.addToReadingNow();
				}
				break;
			case R.id.tmenu_get_url:
				if (fragment != null) fragment.copyUrl();
				break;
			case R.id.tmenu_compare:
				if (fragment != null) fragment.showCompareDialog();
				break;
			case R.id.tmenu_bookmark:
				if (fragment != null) fragment.requestScrollPosition();
				break;
			case R.id.tmenu_font_type:
				if (fragment != null) fragment.toggleFontPreference();
				break;
			case R.id.tmenu_add_picture:
				if (fragment != null) fragment.sendPictureEmail();
				break;
			case R.id.tmenu_translate:
				if (fragment != null) fragment.showTranslateDialog();
				break;
			case R.id.tmenu_read_aloud:
				if (fragment != null) fragment.shareWithPurport();
				break;
			case R.id.tmenu_settings:
				Intent intent = new Intent();
				intent.setClass(this, PreferencesActivity.class);
				startActivity(intent);
				break;
		}

		// The drawer is closed after any item, including unknown ids, and the selection is always
		// reported as handled.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
		return true;
	}

	public void updateReadingState(aDisplayTextFragVM fragViewModel)
	{
		try {
			// A page without a location or title cannot fill the toolbar, so the whole screen is
			// closed instead.
			if (fragViewModel.location==null || fragViewModel.location.title == null) {
				finish();
				return;
			}
			// Titles of kinds above 2 get an HTML-entity marker glyph in front of the title text.
			m_toolbar.setTitle(((fragViewModel.location.kind > 2 ? Html.fromHtml("&#x25BE;") : "") + fragViewModel.location.title));
			m_toolbar.setTitleTextAppearance(this, R.style.disptext_toolbar_title);
			// Title and subtitle use different bundled fonts. setToolbarTypeface is called once
			// with true and once with false, applying each font to its line.
			UiUtils.setToolbarTypeface(this, R.id.toolbar, Typeface.createFromAsset(getAssets(), "slide-text-bold.ttf"), true);

			m_toolbar.setSubtitle(fragViewModel.location.fullText);
			Typeface subtitleFont = Typeface.createFromAsset(getAssets(), "slide-text.ttf");
			m_toolbar.setSubtitleTextAppearance(this, R.style.disptext_toolbar_title);
			UiUtils.setToolbarTypeface(this, R.id.toolbar, subtitleFont, false);
			drawerViews.title.setText(fragViewModel.location.title);
			drawerViews.subtitle.setText(fragViewModel.location.fullText);

			// Below position 4 the bar spans totalCount. At position 4 and above it spans
			// matchCount instead.
			int readingProgressMax = viewModel.position.position < 4 ? viewModel.position.totalCount : viewModel.matchCount;
			if (viewModel.position.totalCount != 0) {
				mReadingProgressBar.setMax(readingProgressMax);
				mReadingProgressBar.setVisibility(View.VISIBLE);
				mReadingProgressBar.setProgress(fragViewModel.location.parentId);
				// Integer percentage of totalCount. For example, parentId 45 of 300 gives 4500 /
				// 300 = 15.
				progressPercent = 100 * fragViewModel.location.parentId / viewModel.position.totalCount;
			} else
				read_progress_root.setVisibility(View.GONE);

			String doubleProgressPref = AppUtils.prefs.getString(getString(R.string.pr_double_text_progress_key), "no");
			// When the position is marked visible or the double-progress preference is "no", only
			// the chapter bar is shown. It carries the book-wide progress, and its secondary
			// progress marks parentId plus sortOrder.
			if (viewModel.position.visible || doubleProgressPref.equals("no")) {
				mReadingProgressBar.setVisibility(View.GONE);
				mReadingProgressBar_ch.setVisibility(View.VISIBLE);
				mReadingProgressBar_ch.setMax(readingProgressMax);
				mReadingProgressBar_ch.setProgress(fragViewModel.location.parentId);
				mReadingProgressBar_ch.setSecondaryProgress(fragViewModel.location.parentId + fragViewModel.location.sortOrder);
			}
			else
			{
				// Kinds up to 2 keep just the main bar, with the same secondary mark.
				if (fragViewModel.location.kind <= 2) {
					mReadingProgressBar_ch.setVisibility(View.GONE);
					mReadingProgressBar.setSecondaryProgress(fragViewModel.location.parentId + fragViewModel.location.sortOrder);
				}
				else {
					// When the chapter size is unknown (0) or covers the whole range, the chapter
					// bar is left as it is.
					if (fragViewModel.chapterSize == 0 || fragViewModel.chapterSize == readingProgressMax)
					{
					} else {
						// Chapter-relative progress. For example, with chapterStart 100,
						// chapterSize 40, parentId 115 and sortOrder 3, the chapter bar shows 15
						// of 40 with a secondary mark at 18. The main bar then shows 100, with a
						// secondary mark at 140, marking the chapter's span.
						int chapterCompleted = fragViewModel.location.parentId - fragViewModel.chapterStart;
						mReadingProgressBar_ch.setMax(fragViewModel.chapterSize);
						mReadingProgressBar_ch.setVisibility(View.VISIBLE);
						mReadingProgressBar_ch.setProgress(chapterCompleted);
						mReadingProgressBar_ch.setSecondaryProgress(chapterCompleted + fragViewModel.location.sortOrder);
						mReadingProgressBar.setSecondaryProgress(fragViewModel.chapterStart + fragViewModel.chapterSize);
						mReadingProgressBar.setProgress(fragViewModel.chapterStart);
					}
				}
			}
			// A single-page pager has nothing to track, so both bars are hidden whatever was
			// decided above.
			if (m_vp.getAdapter().getCount()==1) {
				mReadingProgressBar.setVisibility(View.GONE);
				mReadingProgressBar_ch.setVisibility(View.GONE);
			}
		} catch(Exception ex)
		{
			AppUtils.showErrorDialog(this, "HF7Y", ex);
		}
	}

	private void updateMenuItems()
	{
		try {
			// The translated-bookmark item appears only when the view model reports a note.
			if (viewModel.hasNote)
				mNavigationView.getMenu().findItem(R.id.tmenu_add_sanskrit).setVisible(true);
			else
				mNavigationView.getMenu().findItem(R.id.tmenu_add_sanskrit).setVisible(false);

			// Unless developer mode is on, the HTML preview and HTML copy items are hidden.
			String devMode = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_developer_mode_key), "no");
			if (devMode.equals("no")) {
				mNavigationView.getMenu().findItem(R.id.tmenu_preview_html).setVisible(false);
				mNavigationView.getMenu().findItem(R.id.tmenu_copy_html).setVisible(false);
			}
		} catch (Exception e)
		{
			ErrorReporter.reportError(e);
		}
	}

	private aDisplayTextFragment getCurrentFragment()
	{
		try {
			// Looks up only fragments the adapter has cached. It returns null for an uncached page
			// or on any failure, and every caller checks for null.
			int page = m_vp.getCurrentItem();
			return ((DisplayTextPagerAdapter) m_vp.getAdapter()).getCachedFragment(page);
		} catch(Exception e) {
			ErrorReporter.reportError(e);
			return null;
		}
	}

	private void showFinishedDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.txt_reading_mode);
		builder.setMessage(R.string.msg_reading_finished_prompt);
		// The dialog cannot be cancelled by back or outside touch, so the reader must answer yes
		// or no.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.btn_YES, (dialogInterface, i) -> {
			try {
				Bundle eventParams = new Bundle();
				eventParams.putString(PrefKeys.bookTitle, viewModel.position.title);
				eventParams.putInt(PrefKeys.songNo, viewModel.verseIndex);
				// Analytics failures are reported but do not stop the reading from being finished
				// below.
				analytics.logEvent(PrefKeys.readingFinished, eventParams);
			} catch(Exception e)
			{
				ErrorReporter.reportError(e);
			}
			// The fragment is looked up when the button is pressed, not when the dialog was built.
			aDisplayTextFragment fragment = getCurrentFragment();
			if (fragment != null) {
				fragment.finishReading();
			}
		});
		builder.setNegativeButton(R.string.btn_NO, (dialogInterface, i) -> dialogInterface.dismiss());
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showDonateReminder()
	{
		// The reminder is skipped once the flag has been set, which happens whenever it is shown
		// below.
		if (AppUtils.needsRestart) return;

		if (!AppUtils.isNetworkAvailable()) return;

		try {
			// No reminder is shown when anything is already unlocked.
			if (AppUtils.licenseChecker.hasAnyUnlocked()) return;

			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			// The default 0 makes the reminder due on the first check. The period is 2 × 604800000
			// = 1209600000 ms.
			long lastShowTime = preferences.getLong(PrefKeys.lastRemindTime, 0);
			long now = System.currentTimeMillis();

			// remind at most once every two weeks
			if (lastShowTime + 2 * 604800000l < now) {
				// The time is stored before the dialog appears, so a dismissed dialog still counts
				// as shown for the next two weeks.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong(PrefKeys.lastRemindTime, now);
				editor.commit();

				AppUtils.needsRestart = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getResources().getString(R.string.title_dlg_donate));
				builder.setMessage(AppUtils.resources.getString(R.string.msg_support_reminder));
				builder.setPositiveButton(AppUtils.resources.getString(R.string.btn_support), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (AppUtils.licenseChecker != null)
							AppUtils.licenseChecker.requestAccountsPermission(context);
					}
				});
				// "Remind later" only closes the dialog. The saved time already postpones the next
				// reminder.
				builder.setNegativeButton(AppUtils.resources.getString(R.string.btn_remind_later), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void applyToolbarColor()
	{
		try {
			// Tapping the toolbar rechecks verse visibility on the current page and its
			// neighbours.
			m_toolbar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					refreshAdjacentPages();
				}
			});
			// noteText holds a hex color without the leading '#'. For example, "3366CC" is parsed
			// as #3366CC and, with theme 2 enabled, scaled by 0.8 before it is applied.
			if (!viewModel.noteText.isEmpty()) {
				float factor = AppUtils.isTheme2Enabled() ? 0.8f : 1f;
				int oldColor = Color.parseColor("#" + viewModel.noteText);
				int toolbarColor = UiUtils.scaleColor(oldColor, factor);
				// The same color is applied to the toolbar, navigation bar, ornament strip and
				// both progress bars so they match.
				m_toolbar.setBackgroundColor(toolbarColor);
				AppUtils.applyNavBarColor(this, toolbarColor);
				if (m_tvOrnam != null)
					m_tvOrnam.setBackgroundColor(toolbarColor);
				if (mReadingProgressBar != null)
					mReadingProgressBar.setBackgroundColor(toolbarColor);
				if (mReadingProgressBar_ch != null)
					mReadingProgressBar_ch.setBackgroundColor(toolbarColor);
			}
			else
			{
				// Without a page color, the navigation bar follows the theme instead.
				AppUtils.applyNavigationBarTheme(this);
			}
		} catch (Exception ex)
		{
			AppUtils.showErrorDialog(this, "0QGZ", ex);
		}
	}

	private void setupDrawer()
	{
		// A null tint list keeps the drawer icons in their own colors.
		mNavigationView.setItemIconTintList(null);
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, m_drawer, m_toolbar, 0, 0);
		// The default hamburger indicator is replaced by a custom home icon, whose click listener
		// opens the drawer.
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String fixText = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_fix_text_menu_key), "no");
				if (fixText.equals("yes"))
					Snackbar.make(m_content_layout, "", Snackbar.LENGTH_SHORT).show();
				m_drawer.openDrawer(Gravity.START);
			}
		});
		mDrawerToggle.setHomeAsUpIndicator(R.drawable.text_mmenu_icon);
		mNavigationView.setNavigationItemSelectedListener(this);

		// In reading mode, the toolbar text is recolored.
		if (viewModel.hasReading()) tintToolbarText();
	}

	private void setupPager()
	{
		DisplayTextPagerAdapter adapter = new DisplayTextPagerAdapter(getSupportFragmentManager(), viewModel);
		m_vp.setAdapter(adapter);
		// The pager opens at the index chosen by the view model, and timing starts from that
		// moment.
		currentPage = viewModel.getCurrentIndex();
		m_vp.setCurrentItem(currentPage);
		startTime = System.currentTimeMillis();
		// The value is set before observe, so the observer receives it once the activity is
		// started. Because startTime was just set, that first call reports nothing and only resets
		// the timer.
		pageLiveData.setValue(currentPage);
		pageLiveData.observe(this, this::onPageChanged);

		m_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Leaving the last page re-arms the end-of-book snackbar.
				if ((currentPage != viewModel.getVerseIds().size()-1))
					endReachedShown = false;
			}

			@Override
			public void onPageSelected(int position) {
				try {
					// setValue runs onPageChanged synchronously while currentPage still names the
					// page being left, so the time is charged to that page.
					pageLiveData.setValue(position);
					aDisplayTextFragment fragment = null;
					try {
						fragment = ((DisplayTextPagerAdapter) m_vp.getAdapter()).getCachedFragment(position);
					} catch(Exception e) {
						e.printStackTrace();
					}
					// If the new page has no cached fragment yet, currentPage and the toolbar are
					// left unchanged.
					if (fragment == null) return;
					currentPage = position;
					updateReadingState(fragment.viewModel);

					aDisplayTextFragment f = getCurrentFragment();
					if (f != null)
						f.onViewReady();

					// At position 4, swiping to a page with a different bookId updates the verse
					// index and recolors the toolbar for it.
					if (viewModel.position.position == 4) {
						int sloka = fragment.viewModel.location.bookId;
						if (viewModel.verseIndex != sloka) {
							viewModel.setVerseIndex(sloka);
							applyToolbarColor();
						}
					}
				} catch (Exception e) {
					ErrorReporter.reportError(e);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Dragging on the last page in reading mode offers to finish the reading each
				// time. Otherwise the end-of-book snackbar is shown once.
				if ((state == ViewPager.SCROLL_STATE_DRAGGING) && currentPage == viewModel.getVerseIds().size()-1)
				{
					if (viewModel.hasReading())
						showFinishedDialog();
					else if (!endReachedShown) {
						Snackbar.make(getRootLayout(), getString(R.string.msg_reached_end_of_book), Snackbar.LENGTH_SHORT).show();
						endReachedShown = true;
					}
				}
			}
		});
	}

	private void togglePagedScroll() {
		try {
			// The flag is persisted under "PSModeEnabled" and pushed to the visible page and its
			// two neighbours.
			viewModel.psModeEnabled = !viewModel.psModeEnabled;
			AppUtils.prefs.edit().putBoolean("PSModeEnabled", viewModel.psModeEnabled).commit();
			int count = ((DisplayTextPagerAdapter) m_vp.getAdapter()).getCount();
			int currentPage = m_vp.getCurrentItem();

			updateFragmentAt(currentPage);
			// The neighbour checks keep the indices inside 0..count-1.
			if (currentPage > 0) updateFragmentAt(currentPage - 1);
			if (currentPage < count - 1) updateFragmentAt(currentPage + 1);
		} catch (Exception e)
		{
			ErrorReporter.reportError(e);
		}
	}

	private void refreshAdjacentPages()
	{
		try {
			int count = ((DisplayTextPagerAdapter) m_vp.getAdapter()).getCount();
			int currentPage = m_vp.getCurrentItem();
			refreshPage(currentPage);

			if (currentPage > 0)
				refreshPage(currentPage - 1);
			// The pre-decrement makes this test currentPage < count - 1. For example, with 10
			// pages and page 9, 9 < 9 fails and no next page is refreshed.
			if (currentPage < --count)
				refreshPage(currentPage + 1);
		} catch (Exception e)
		{
			ErrorReporter.reportError(e);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action;
		int keyCode;

		try {
			action = event.getAction();
			keyCode = event.getKeyCode();

			// The preference "volume" leaves the keys to the system. Any other mode consumes both
			// volume keys.
			String useVolumeKey = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_use_volume_key), "pagefont");
			if (useVolumeKey.equals("volume")) return super.dispatchKeyEvent(event);

			// A step that is not a number throws NumberFormatException. That is caught below, and
			// the event then falls through to the default dispatch.
			float amount = Float.valueOf(AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_change_font_size_step_text_key), "1"));
			String pr_pr_volume_key = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_volume_key), "no");
			// Any value other than "no" sets the factor to -5, which inverts the direction of both
			// keys.
			int factor = pr_pr_volume_key.equals("no") ? 5 : -5;

			switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_UP:
					// Volume up acts on key release and volume down on key press. Both actions of
					// both keys are consumed so the system volume stays unchanged.
					if (action == KeyEvent.ACTION_UP)
						handleVolumeKey(useVolumeKey, amount, factor, -1);
					return true;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (action == KeyEvent.ACTION_DOWN)
						handleVolumeKey(useVolumeKey, amount, factor, 1);
					return true;
				default:
			}
		} catch (Resources.NotFoundException e) {
			ErrorReporter.reportError(e);
		} catch (NumberFormatException e) {
			ErrorReporter.reportError(e);
		}

		// Other keys, and any failure while reading preferences, use the default dispatch.
		return super.dispatchKeyEvent(event);
	}

	public void tintToolbarText()
	{
		if (m_toolbar != null) {
			int reading = getResources().getColor(R.color.yellow_reading_ttb);
			m_toolbar.setTitleTextColor(reading);
			m_toolbar.setSubtitleTextColor(reading);
		}
	}

	public void setupNavigationHeader()
	{
		try {
			// The header is a separate view hierarchy, so the Drawer holder is bound against it
			// rather than the activity.
			drawerViews = new Drawer();

			View header = mNavigationView.getHeaderView(0);

			ButterKnife.bind(drawerViews, header);
			// The toolbar becomes the support action bar before setupDrawer attaches its toggle to
			// it.
			setSupportActionBar(m_toolbar);
			Typeface tf = Typeface.createFromAsset(getAssets(), "sanskr_style.ttf");
			m_tvOrnam.setTypeface(tf);
		} catch (Exception e)
		{
			ErrorReporter.reportError(e);
		}
	}

	public void resetAdjacentPages()
	{
		try {
			// Only the two neighbours are reset, not the current page. The pre-decrement keeps the
			// next index at most count - 1.
			int count = ((DisplayTextPagerAdapter) m_vp.getAdapter()).getCount();
			int currentPage = m_vp.getCurrentItem();
			if (currentPage > 0) {
				resetPage(currentPage - 1);
			}
			if (currentPage < --count) {
				resetPage(currentPage + 1);
			}
		} catch(Exception e)
		{
			ErrorReporter.reportError(e);
		}
	}

	public void showSiblingText(int direction)
	{
		if (m_vp != null) {
			currentPage = m_vp.getCurrentItem();
			try {
				// On the last page in reading mode, the finish prompt is shown, and the arrow
				// scroll is still posted.
				if (currentPage == viewModel.getVerseIds().size() - 1 && viewModel.hasReading())
					showFinishedDialog();

				// The scroll runs on the UI thread, so a positive direction moves right and any
				// other moves left from any caller thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_vp.arrowScroll(direction > 0 ? View.FOCUS_RIGHT : View.FOCUS_LEFT);
					}
				});
			} catch (Exception e)
			{
				ErrorReporter.reportError(e);
			}
		}
	}

	private void onPageChanged(Integer newPageNo)
	{
		// Uses currentPage, not newPageNo, because the time belongs to the page just left.
		aDisplayTextFragment fragment = ((DisplayTextPagerAdapter) m_vp.getAdapter()).getCachedFragment(currentPage);
		if (fragment == null) return;
		long now = System.currentTimeMillis();

		// Stays under 8 s are not reported, but the timer is still reset for the next page.
		if (now - startTime > 8000) {
			int duration = (int) ((now - startTime) / 1000);
			try { YandexMetrica.reportEvent(fragment.viewModel.getStatsKey(), fragment.viewModel.buildDurationJson(duration)); } catch (Exception e) { ErrorReporter.reportError(e); }
		}
		// This line is not reached when no fragment is cached, so the earlier start time keeps
		// counting.
		startTime = now;
	}

	private void changeFontSize(int direction)
	{
		float amount = Float.valueOf(AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_change_font_size_step_text_key), "1"));
		String pr_pr_volume_key = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_volume_key), "no");
		// With the step "1" and the volume preference "no", the change is direction × 1 × 5: +5 to
		// grow and -5 to shrink.
		int factor = pr_pr_volume_key.equals("no") ? 5 : -5;
		changeTextSize(direction * amount * factor);
	}

	private void applyFontSize(int direction)
	{
		// Forwards the scaled direction to the current fragment's scrollPage. handleVolumeKey uses
		// this in paged-scroll mode.
		int currentPage = m_vp.getCurrentItem();
		aDisplayTextFragment fragment = getCurrentFragment();
		if (fragment != null)
			fragment.scrollPage(direction);
	}

	private void updateFragmentAt(int position)
	{
		// Unlike getCurrentFragment, this goes through the adapter's getItem for the given index.
		aDisplayTextFragment fragment = ((DisplayTextPagerAdapter) m_vp.getAdapter()).getItem(position);
		if (fragment != null) fragment.updatePageControls();
	}

	private void refreshPage(int position)
	{
		try {
			// Failures for one page are reported without stopping the refresh of the other pages.
			aDisplayTextFragment fragment = ((DisplayTextPagerAdapter) m_vp.getAdapter()).getItem(position);
			if (fragment != null) fragment.checkVerseVisibility();
		} catch (Exception e)
		{
			ErrorReporter.reportError(e);
		}
	}

	private void resetPage(int position)
	{
		try {
			aDisplayTextFragment fragment = ((DisplayTextPagerAdapter) m_vp.getAdapter()).getItem(position);
			if (fragment != null) fragment.sendWbwClick();
		} catch (Exception e)
		{
			ErrorReporter.reportError(e);
		}
	}

	public void showTextAt(int position)
	{
		// Scrolls with animation to the requested page, which then goes through onPageSelected.
		m_vp.setCurrentItem(position, true);
	}

	private void openUrl(Uri uri)
	{
		try {
			// Rewrites the host written without the www prefix to its www-prefixed form and opens
			// the result in an external viewer. Any failure is only printed.
			String newUri = uri.toString().replace("//textsite.example", "//www.textsite.example");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newUri)));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isHtmlOrMediaFile(String fileName)
	{
		// A missing name counts as a file, so the link is opened externally. Matching ignores
		// case, so "Index.HTM" also matches.
		if (fileName == null) return true;
		if (fileName.toLowerCase().endsWith(".html")) return true;
		if (fileName.toLowerCase().endsWith(".htm")) return true;
		if (fileName.toLowerCase().endsWith(".php")) return true;
		if (fileName.toLowerCase().endsWith(".mp3")) return true;
		if (fileName.toLowerCase().endsWith(".mp4")) return true;
		return false;
	}

	private void handleVolumeKey(String useVolumeKey, float amount, int factor, int direction)
	{
		// In "text" mode the keys page through the texts, and in paged-scroll "pagefont" mode they
		// scroll the page. Otherwise they resize the text. For example, volume up with factor 5
		// and step 1 gives -1 × -1 × 1 × 5 = +5.
		if (useVolumeKey.equals("text"))
			showSiblingText(direction * factor);
		else if (viewModel.psModeEnabled && useVolumeKey.equals("pagefont"))
			applyFontSize(direction * factor);
		else
			changeTextSize(direction * -1 * amount * factor);
	}

	private void changeTextSize(float amount)
	{
		try {
			// The compound assignment narrows the float sum back to the integer size. For example,
			// 20 + 7.5 stores 27, and that value is shown, saved and applied to the current page.
			viewModel.textSize += amount;
			Toast.makeText(aDisplayTextAct.this, String.valueOf(viewModel.textSize), Toast.LENGTH_SHORT).show();
			AppUtils.prefs.edit().putInt(AppUtils.resources.getString(R.string.pr_text_size2), viewModel.textSize).commit();
			int currentPage = m_vp.getCurrentItem();
			aDisplayTextFragment fragment = getCurrentFragment();
			if (fragment != null)
				fragment.updateTextSize();
		} catch (Resources.NotFoundException e) {
			ErrorReporter.reportError(e);
		}
	}
}

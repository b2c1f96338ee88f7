/*
 * Runs the main tabbed screen for the currently selected text database. It has a Books tab and
 * user list tabs for quotes, questions, notes and tags, plus a Words tab that is added only when
 * the text's language is "eng" and isTextsType() is true. onCreate makes sure a database is open,
 * wires the header views, and then calls setupTabs to build the tabs. Tab positions 0 to 5 are
 * shared keys for tabCodeAt, tabNameAt, tabHelpIds, tabReviewToggles and tabTitles, so their order
 * must stay in step with the order setupTabs adds tabs. Picking another text, language or the help
 * text relaunches this activity with FLAG_ACTIVITY_CLEAR_TOP so the tabs are rebuilt. The header
 * popup menu dispatches to settings, sharing, backup and restore, update checks, font size and
 * list modes, and buildSearchIndex fills a search table on a worker thread.
 */
package com.syvero.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.reader.adapter.FileListAdapter;
import com.syvero.reader.model.WB_Data;
import com.syvero.reader.net.KeyCache;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.UiUtils;
import com.syvero.reader.userlists.NotesList;
import com.syvero.reader.userlists.QuestionsList;
import com.syvero.reader.userlists.QuotesList;
import com.syvero.reader.userlists.RootTagsList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Each tab's content is a child activity started from an Intent, so
 * getLocalActivityManager().getActivity(tabId) reaches those children through the id strings
 * passed to addTab.
 */
public class cCentral extends TabActivity {

	/**
	 * Index selected once the tabs are built. setupTabs reads it from the "FirstTab" intent extra,
	 * and it stays 0 (Books) when there are no extras.
	 */
	private int startTab = 0;

	private Context context;
	/**
	 * Runs parallel to the tab positions. addTab appends each tab id, updateTabTitle overwrites an
	 * entry with a mode-specific label, and onTabChanged shows the current tab's entry as the
	 * subtitle. It is saved and restored under "TabTitles".
	 */
	public ArrayList<String> tabTitles;
	/**
	 * Cursor over the rows still to be indexed. buildSearchIndex opens it, and its worker thread
	 * reads it row by row.
	 */
	private Cursor searchCursor;
	private GitaDatabase database;
	private FirebaseAnalytics analytics;

	private List<String> databaseNames, languageList;
	public TextView titleText, subtitleText;
	private TextView languageCode;
	private View ttbStrip, langChangeLayout, changeTypeLayout, reviewView;
	private ImageView headerIcon, helpIcon;
	private ConstraintLayout libHeader;
	/**
	 * Static, so every instance writes the same slot when setupTabs runs. Every listener in this
	 * class reads the current tab from it.
	 */
	public static TabHost tabHost;

	/**
	 * A single shared slot for the "please wait" dialog. checkAppUpdate, the about dialog's update
	 * button, shareApp and the review OK handler each replace it. messageHandler (arg1 1),
	 * ShareResultHandler and SubmitReviewTask dismiss whichever dialog is stored.
	 */
	private ProgressDialog progressDialog, indexProgressDialog;
	/**
	 * indexPosition and indexStartId drive the indexing loop. tabReviewToggles holds one 0/1 mode
	 * flag for each of tabs 2 and 3: entry 0 is the questions tab and entry 1 is the notes tab.
	 */
	private int indexPosition, indexStartId, tabReviewToggles[];

	/**
	 * Help text for each tab position, read by showHelpVideoDialog with tabHost.getCurrentTab().
	 * Its order must match the order in which setupTabs adds the tabs.
	 */
	private int[] tabHelpIds = {
			R.string.tab_Books_Help,
			R.string.tab_Quotes_Help,
			R.string.tab_Questions_Help,
			R.string.tab_Notes_Help,
			R.string.tab_Tags_Help,
			R.string.tab_Words_Help
	};

	/**
	 * Receives messages from UpdateChecker. When arg1 is 1 it closes progressDialog, and when arg1
	 * is 2 it posts the "latest version installed" toast on the main looper. Other values do
	 * nothing, and exceptions are printed rather than propagated.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Message completeMessage = obtainMessage();
				if (msg.arg1 == 1) {
					progressDialog.dismiss();
				}
				if (msg.arg1 == 2) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							String txt = AppUtils.resources.getString(R.string.msg_latest_version_installed);
							Toast.makeText(cCentral.this.context, txt, Toast.LENGTH_LONG).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		try {
			// The theme is applied before super.onCreate so the window is created with it.
			AppUtils.applyThemeFromPrefs(this);
			super.onCreate(savedInstanceState);
			context = this;
			// Both list-mode toggles start at 0, the normal (non-add) mode.
			tabReviewToggles = new int[]{0, 0};

			tabTitles = new ArrayList<String>();

			// Android requires requestWindowFeature to be called before setContentView and throws
			// otherwise.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.hometabs);

			// When no database is open yet, the library is scanned with an empty path argument and
			// its updates refreshed, so that getDatabase below has a chance to return one.
			if (AppUtils.getDatabase() == null) {
				AppUtils app = (AppUtils) getApplication();
				AppUtils.libraryManager.scanDirectory("", true);
				AppUtils.libraryManager.refreshUpdates();
			}

			fetchLinks();

			ttbStrip = findViewById(R.id.ttb_strip);

			titleText = (TextView) findViewById(R.id.title);
			subtitleText = (TextView) findViewById(R.id.other_title);
			libHeader = (ConstraintLayout) findViewById(R.id.lib_header);

			Bundle b = getIntent().getExtras();
			// The update-check extra starts an app update check, with a progress dialog, as soon
			// as the screen opens. A missing bundle counts as false.
			boolean checkNowSelected = b != null ? b.getBoolean(PrefKeys.checkAppUpdateNow) : false;
			if (checkNowSelected) {
				checkAppUpdate();
			}

			GitaDatabase ddb = AppUtils.getDatabase();
			// Without a database, the toast names the requested text type and language, and
			// onCreate returns before any tab or header listener is set up.
			if (ddb == null) {
				String message = String.format(AppUtils.resources.getString(R.string.msg_errorOpeningDatabase), TextDbManager.textType, TextDbManager.language);
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				return;
			} else {
				titleText.setText(ddb.textsType);

				titleText.setOnClickListener(arg0 -> {
					// Tapping the title changes the text database only on the Books tab (position
					// 0).
					if (tabHost.getCurrentTab() == 0) {
						changeDatabase();
					}
				});

				subtitleText.setOnClickListener(arg0 -> {
					// Toggles the questions/notes tab between its two list modes
					int currentTabVal = tabHost.getCurrentTab();
					// Only positions 2 (questions) and 3 (notes) have a toggle, and subtracting 2
					// maps them to indices 0 and 1. Example: on tab 3 the flag at index 1 flips
					// from 0 to 1. The notes child then gets noteType 6 and the title
					// R.string.tab_Notes_m, and the help icon becomes the orange plus.
					if (currentTabVal > 1 && currentTabVal < 4) {
						tabReviewToggles[currentTabVal-2] = tabReviewToggles[currentTabVal-2] == 0 ? 1 : 0;

						int tabIdToSearch = currentTabVal == 3 ? R.string.tab_Notes : R.string.tab_Questions;
						String tabToSearch = AppUtils.resources.getString(tabIdToSearch);
						// The child is looked up by its tab id. If it is null (the tab has not
						// been created yet), only the flag and the icon change.
						UserNotesActivity localActivity = (UserNotesActivity) getLocalActivityManager().getActivity(tabToSearch);
						if (localActivity != null) {
							localActivity.noteType = resolveTabLabel(tabIdToSearch, tabReviewToggles[currentTabVal-2], 1);
							updateTabTitle(currentTabVal, localActivity, AppUtils.resources.getString(resolveTabLabel(tabIdToSearch, tabReviewToggles[currentTabVal-2], 2)));
						}
						helpIcon.setImageDrawable(AppUtils.resources.getDrawable(tabReviewToggles[currentTabVal-2] == 1 ? R.drawable.ic_plus_orange : R.drawable.ic_menu_help));
					}
				});

				// helpIcon is assigned here, after the subtitle listener above refers to it. This
				// works because that listener only runs on a later click.
				helpIcon = (ImageView) findViewById(R.id.helpicon);
				headerIcon = (ImageView) findViewById(R.id.header_icon);

				changeTypeLayout = findViewById(R.id.layout_change_type);
				changeTypeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeDatabase();
					}
				});
				langChangeLayout = findViewById(R.id.layout_change_lang);
		        languageCode = (TextView) findViewById(R.id.language_code);
		        // Shows the language code of the current text beside the language switcher.
		        languageCode.setText(AppUtils.libraryManager.getCurrentText().language);

				// The icon starts as the search icon to match the Books tab. onTabChanged swaps it
				// as tabs change.
				Drawable icon = AppUtils.resources.getDrawable(R.drawable.ic_action_search);
				helpIcon.setImageDrawable(icon);

				headerIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showTabMenu(ttbStrip);
					}
				});

				// Tabs are built only when a database was found.
				setupTabs();
			}

		} catch (Throwable e) {
			// Any failure during creation, including Errors, is shown as a toast and reported
			// instead of crashing the activity.
			Toast.makeText(this, "Error14: " + e.getMessage(), Toast.LENGTH_LONG).show();
			ErrorReporter.reportError(e);

		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the menu key opens the header popup instead of the system options menu, and
		// returning false leaves the event unconsumed. Other menu and back events get the default
		// handling. Every other key is reported as handled by returning true.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
			findViewById(R.id.reading_progressBar);
			showTabMenu(ttbStrip);
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved list replaces the one built in onCreate, so labels set by updateTabTitle
		// survive recreation. This relies on onSaveInstanceState having stored the list.
		tabTitles = savedInstanceState.getStringArrayList("TabTitles");
	}

	public void onResume() {
		super.onResume();
		try {
			// Reselects the current tab and reapplies the theme each time the screen returns to
			// the foreground. Any failure is reported without stopping the resume.
			int currentTab = tabHost.getCurrentTab();
			tabHost.setCurrentTab(currentTab);
			UiUtils.applyTheme(this);

		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putStringArrayList("TabTitles", tabTitles);
	}

	// Runs the license and update check at most once every two weeks
	private void autoCheckUpdates() {
		long lastTime = getPreferences(Activity.MODE_PRIVATE).getLong("lastUpdateTime", 0);
		// 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms, which still fits in an int before it is
		// widened to long. Example: with lastUpdateTime unset (0), the check runs on the first
		// launch that has a network.
		long twoweeks = 14 * 24 * 60 * 60 * 1000;
		if (lastTime + twoweeks < System.currentTimeMillis() && AppUtils.isNetworkAvailable()) {
			AppUtils.licenseChecker.startCheck();
			// The time is saved before the sync and update check start, so a check that fails
			// later is not retried until the next two-week window.
			long current = System.currentTimeMillis();
			SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
			SharedPreferences.Editor prefEdit = prefs.edit();
			prefEdit.putLong("lastUpdateTime", current);
			prefEdit.commit();
			// A non-forced backup with no restore path.
			syncUserData(false, "");

			// This local handler only obtains a message and does nothing with it, so the periodic
			// check shows no progress dialog or toast.
			Handler messageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Message completeMessage = obtainMessage();
				}
			};

			new UpdateChecker(context, messageHandler).checkThread.start();
		}
	}

	private void fetchLinks() {
		try {
			String url = AppUtils.mirrorUrl + "get_links.php";
			// The JSON comes from a KeyCache entry keyed "get_links.php". An empty string means
			// nothing is available, and parsing is skipped.
			KeyCache cache = new KeyCache("get_links.php", url);
			String json = cache.getCachedKey();
			WB_Data wbData;

			if (!json.equals("")) {
				Gson gson = new Gson();
				wbData = gson.fromJson(json, WB_Data.class);
			}

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * TabHost starts contentIntent as a child activity under the given id, which is why other
	 * methods pass the same string to getLocalActivityManager().getActivity. The id is appended to
	 * tabTitles only after addTab succeeds, so list indices line up with tab positions.
	 */
	private void addTab(String id, String title, Intent contentIntent) {
		try {
			View tabIndicator = createTabIndicator(tabHost.getContext(), title);
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(id).setIndicator(tabIndicator).setContent(contentIntent);
			tabHost.addTab(tabSpec);
			tabTitles.add(id);
		} catch (Exception e) {

			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps a tab position to a one-letter code used in menu resource names and font-size keys, for
	 * example position 2 gives "q". A position outside 0..5 throws inside the try, and the default
	 * "l" is returned.
	 */
	private String tabCodeAt(int position) {
		String tabCode = "l";
		String[] tabCodes = {"l", "f", "q", "n", "t", "d"};

		try {
			tabCode = tabCodes[position];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tabCode;
	}

	/**
	 * Returns the localized id string for a tab position, the same string setupTabs used as that
	 * tab's id, so it can locate the child activity. Positions out of range return "".
	 */
	private String tabNameAt(int position) {
		String tabName = "";

		int[] tabCodes = {R.string.tab_Books, R.string.tab_Quotes, R.string.tab_Questions, R.string.tab_Notes, R.string.tab_Tags, R.string.tab_Words};

		try {
			tabName = AppUtils.resources.getString(tabCodes[position]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tabName;
	}

	private void showAboutDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			Date buildDate = BuildInfo.buildDate;
			SimpleDateFormat simpleFormat = new SimpleDateFormat("dd/MM/yyyy");

			String appNameStr = getResources().getString(R.string.about_appname);
			String font = getResources().getString(R.string.about_appname_energy);

			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The version line joins the license checker's deviceKey, the package versionCode and
			// a nickname resource.
			String version = getString(R.string.about_version) + " " + AppUtils.licenseChecker.deviceKey + " - " + packageInfo.versionCode + " (" + AppUtils.resources.getString(R.string.app_version_nickname) + ")";
			String buildDateString = getString(R.string.build_date) + ": " + simpleFormat.format(buildDate);
			String dbVersion = getResources().getString(R.string.about_db_version) + " " + AppUtils.libraryManager.getCurrentText().getDbVersion();
			String dbPath = getResources().getString(R.string.about_db_path) + ": " + AppUtils.libraryManager.getCurrentText().getDbPath();

			String glories = getResources().getString(R.string.about_glories);

			builder.setTitle(getString(R.string.about_app_title));
			// OK only closes the dialog.
			builder.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			builder.setNegativeButton(AppUtils.resources.getString(R.string.btn_check_updates), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// This progress dialog is closed when UpdateChecker sends arg1 1 to
					// messageHandler.
					progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.msg_PleaseWait));
					new UpdateChecker(context, messageHandler).checkThread.start();

				}
			});

			builder.setNeutralButton(AppUtils.resources.getString(R.string.btn_show_version_history), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The page name gets the "-rus" suffix when libraryManager.hasRussian() is
					// true.
					String lang = AppUtils.libraryManager.hasRussian() ? "-rus" : "";
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(AppUtils.serverUrl + "/whats-new" + lang + ".html"));
					startActivity(intent);
				}
			});

			TextView textView = new TextView(this);
			textView.setGravity(Gravity.CENTER);
			String usersGuide = AppUtils.resources.getString(R.string.str_users_guide);
			// The dialog body is one HTML string rendered by Html.fromHtml. It holds the app name,
			// version, build date, database version and path, and links, and the movement method
			// set below handles taps on it.
			textView.setText(Html
					.fromHtml("<br/><div align=\"center\"> <font color=\"#3a587a\"><font size=\"14pt\">"
							+ appNameStr
							+ "</font><br>"
							+ version
							+ "<br>"
							+ buildDateString
							+ "<br><br>"
							+ dbVersion
							+ "<br>"
							+ dbPath
							+ "</font> <br/><br/><big><font color=\"#d9813e\">"
							+ glories
							+ "</font></big><br><br><a href='"
							+ AppUtils.serverUrl
							+ "' style='color:#ffffff;'>Gitabase Reader Website</a>"
							+ "<br/><br/>"
							+ "<a href='http://facebook.com/bookreader'>Like Gitabase on Facebook!</a>"
							+ "<br/><br/>"

							+ "<a href='"
							+ AppUtils.serverUrl
							+ "/help/index.html'>"
							+ usersGuide
							+ "</a>"
							+ "<br/><br/>"
							+ font + "</div>"));
			textView.setMovementMethod(new LinkMovementHandler());

			builder.setView(textView);

			final AlertDialog ad = builder.create();

			// The title colour is set through the created dialog's window, before it is shown.
			ad.getWindow().setTitleColor(AppUtils.resources.getColor(R.color.display_text_selection_highlight));

			ad.show();

			// AlertDialog.getButton returns null until the dialog is shown, so the text sizes are
			// set only after show().
			final Button positiveButton = ad.getButton(Dialog.BUTTON_POSITIVE);
			positiveButton.setTextSize(12);

			final Button negativeButton = ad.getButton(Dialog.BUTTON_NEGATIVE);
			negativeButton.setTextSize(12);

			final Button neutralButton = ad.getButton(Dialog.BUTTON_NEUTRAL);
			neutralButton.setTextSize(12);
		} catch (Exception e) {
			Toast.makeText(this, "Error19: " + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	@SuppressLint("RestrictedApi")
	private void showTabMenu(View source) {
		try {
			int curTab = tabHost.getCurrentTab();
			// The menu resource is found by name from the tab code, for example "tabs_menu_f" on
			// tab 1, so each tab has its own menu file.
			int menuId = getResources().getIdentifier("tabs_menu_" + tabCodeAt(curTab), "menu", getPackageName());
			PopupMenu popup = new PopupMenu(context, source);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(menuId, popup.getMenu());
			// Items are adjusted only when present, because each tab's menu has a different set.
			MenuItem item = popup.getMenu().findItem(R.id.tmenu_nightmode);
			if (item != null) {
				AppUtils.updateThemeMenuItem(this, item);
			}
			// The paged-scroll item offers the opposite of the stored PSModeEnabled value.
			boolean psMode = AppUtils.prefs.getBoolean("PSModeEnabled", false);
			item = popup.getMenu().findItem(R.id.tmenu_paged_scroll);
			if (item != null) {
				item.setTitle(AppUtils.resources.getString(psMode ? R.string.tmenu_paged_scroll_disable : R.string.tmenu_paged_scroll_enable));
			}
			MenuItem downloadBooksLink = popup.getMenu().findItem(R.id.mmenu_download_books);
			if (downloadBooksLink != null) {
				downloadBooksLink.setTitle(Html.fromHtml("<b>" + getString(R.string.mmenu_download_books) + "</b>"));
			}

			MenuItem addDictLink = popup.getMenu().findItem(R.id.mmenu_add_functions);
			if (addDictLink != null) {
				addDictLink.setTitle(Html.fromHtml("<b>" + getString(R.string.mmenu_add_functions) + "</b>"));
			}
			MenuItem docsLink = popup.getMenu().findItem(R.id.mmenu_docs);
			if (docsLink != null) {
				// Braces in the title string mark the bold part: "{" becomes "<b>" and "}" becomes
				// "</b>".
				String title = getString(R.string.mmenu_docs).replace("{", "<b>").replace("}", "</b>");
				docsLink.setTitle(Html.fromHtml(title));
			}
			// The docs entry is hidden when libraryManager.hasRussian() is false.
			if(!AppUtils.libraryManager.hasRussian()) {
				docsLink.setVisible(false);
			}

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Each handled id returns true, and any other id returns false.
					switch (item.getItemId()) {
						case R.id.mmenu_share_rus:
							shareApp("rus");
							return true;
						case R.id.mmenu_share_eng:
							shareApp("eng");
							return true;
						// Section subtitle entries just open the menu again, so tapping a header
						// keeps a menu on screen.
						case R.id.mmenu_share_subtitle:
							showTabMenu(ttbStrip);
							return true;
						case R.id.mmenu_create_user_index:
							AppUtils.bookmarkStore.rebuildIndexes(context);
							return true;

						case R.id.mmenu_feedback_subtitle:
							showTabMenu(ttbStrip);
							return true;
						case R.id.mmenu_utils_subtitle:
							showTabMenu(ttbStrip);
							return true;
						case R.id.mmenu_about_subtitle:
							showTabMenu(ttbStrip);
							return true;
						case R.id.mmenu_update_subtitle:
							showTabMenu(ttbStrip);
							return true;
						case R.id.mmenu_utils_default_gitabase:
							chooseDefaultGitabase();
							return true;
						case R.id.mmenu_about:
							showAboutDialog();
							return true;

						case R.id.mmenu_qrcode:
						case R.id.mmenu_qrcode2:
							Intent intent = new Intent(context, QRCodeActivity.class);
							startActivity(intent);
							return true;

						case R.id.mmenu_add_functions:
							showPromo();
							return true;

						case R.id.mmenu_add_feat_question:
							String featureLang = !AppUtils.libraryManager.hasRussian() ? "eng" : "rus";
							Intent featureIntent = new Intent(android.content.Intent.ACTION_VIEW,
									Uri.parse("http://www.bookreader.example/help/term_desc.php?hid=6&lang=" + featureLang));
							startActivity(featureIntent);
							return true;

						case R.id.mmenu_download_books:
							Intent downloadableLangs = new Intent(context, ShowDownloadableLangs.class);
							startActivity(downloadableLangs);
							return true;


						case R.id.mmenu_other_links:
							Intent openLinks = new Intent(context, UsefulApps.class);
							startActivity(openLinks);
							return true;

						case R.id.mmenu_contact_developer:
							sendFeedbackEmail();
							return true;
						case R.id.mmenu_donate:
							openDonatePage();
							return true;
						case R.id.mmenu_docs:
							AppUtils.openWelcomeHelp(context);
							return true;
						case R.id.mmenu_submit_review:
							submitReview();
							return true;
						case R.id.mmenu_settings:
							openSettings();
							return true;
						case R.id.mmenu_clear_search_history:
							// Clearing stores an empty string under "GBSearchHistory" rather than
							// removing the key.
							AppUtils.prefs.edit().putString("GBSearchHistory", "").commit();
							return true;
						case R.id.mmenu_drop_index:
							AppUtils.getDatabase().deleteIndexes();
							return true;
						case R.id.mmenu_create_index:
							buildSearchIndex(context);
							return true;


						// curTab was captured when the menu was built. changeFontSize re-reads the
						// current tab itself.
						case R.id.tmenu_font_inc: changeFontSize(1, curTab);
							return true;
						case R.id.tmenu_font_dec: changeFontSize(-1, curTab);
							return true;

						case R.id.mmenu_open_gitabase_folder:
							// Tries to open the library folder in another app using the
							// "resource/folder" type. If no activity resolves the intent, a toast
							// names the folder instead.
							Uri uri = Uri.parse(AppUtils.libraryManager.getDirPath());
							Intent openGbFolderIntent = new Intent(Intent.ACTION_VIEW);
							openGbFolderIntent.setDataAndType(uri, "resource/folder");
							if(openGbFolderIntent.resolveActivityInfo(getPackageManager(), 0) != null) {
								startActivity(openGbFolderIntent);
							} else {
								Toast.makeText(context, "Failed to find application to open directory <" + AppUtils.libraryManager.getDirPath() + "> ", Toast.LENGTH_LONG).show();
							}
							return true;

						case R.id.mmenu_restore_notes:
							showRestoreDialog();
							return true;
						case R.id.mmenu_backup_notes:
							syncUserData(true, "");
							return true;
						case R.id.mmenu_database_update_check:
							try {
								// Opens the details screen for the current text's language and
								// type. Any exception is shown to the user.
								GitaDatabase dbCheckUpdatesDatabase  = AppUtils.libraryManager.getCurrentText();
								if(dbCheckUpdatesDatabase != null) {
									Intent dbCheckTrasnslIntent = new Intent(context, ShowFileDetails.class);
									dbCheckTrasnslIntent.putExtra(PrefKeys.dbLangPref, dbCheckUpdatesDatabase.language);
									dbCheckTrasnslIntent.putExtra(PrefKeys.dbType, dbCheckUpdatesDatabase.textsType);
									dbCheckTrasnslIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(dbCheckTrasnslIntent);
								}
							} catch(Exception ex) {
								ErrorReporter.reportErrorToUser(ex, context);
							}
							return true;
						case R.id.mmenu_app_update_forceupdate:
							// The forced check calls checkForUpdate directly instead of starting
							// checkThread, and opens no progress dialog.
							new UpdateChecker(context, messageHandler).checkForUpdate();
							return true;
						case R.id.mmenu_app_update_check:
							checkAppUpdate();
							return true;
						case R.id.mmenu_app_version_history:
							String lang = AppUtils.libraryManager.hasRussian() ? "-rus" : "";
							intent = new Intent(android.content.Intent.ACTION_VIEW,
									Uri.parse("http://www.bookreader.example/whats-new" + lang + ".html"));
							startActivity(intent);
							return true;

						case R.id.tmenu_nightmode:
							// The analytics instance is fetched on demand and kept in the field
							// for toggleDayNight.
							analytics = FirebaseAnalytics.getInstance(context);
							AppUtils.toggleDayNight(cCentral.this, analytics);
							return true;
						case R.id.tmenu_paged_scroll:
							togglePagedScroll(curTab);
							return true;
						case R.id.tabmenu_add_topic:
							// The tags child, looked up under the tab id for R.string.tab_Tags, is
							// asked to show its add-subtopic dialog.
							UserNotesActivity localActivity = (RootTagsList) getLocalActivityManager().getActivity(AppUtils.resources.getString(R.string.tab_Tags));
							if (localActivity != null) {
								localActivity.showAddSubtopicDialog();
							}
							return true;

						case R.id.tabmenu_show_all_favs:
							// The three quote-list entries set favShowMode on the Quotes child
							// (10, 40 or 30), then reload it and set the subtitle through
							// updateTabTitle. This mode shows the plain tab label.
							UserNotesActivity favsActivity = (UserNotesActivity) getLocalActivityManager().getActivity(AppUtils.resources.getString(R.string.tab_Quotes));
							if (favsActivity != null) {
								favsActivity.favShowMode = 10;
								updateTabTitle(curTab, favsActivity, AppUtils.resources.getString(R.string.tab_Quotes));
							}
							return true;
						case R.id.tabmenu_show_quotes:
							UserNotesActivity quotesActivity = (UserNotesActivity) getLocalActivityManager().getActivity(AppUtils.resources.getString(R.string.tab_Quotes));
							if (quotesActivity != null) {
								quotesActivity.favShowMode = 40;
								updateTabTitle(curTab, quotesActivity, AppUtils.resources.getString(R.string.tab_Quotes_q));
							}
							return true;
						case R.id.tabmenu_show_favs:
							UserNotesActivity userNoteActivity = (UserNotesActivity) getLocalActivityManager().getActivity(AppUtils.resources.getString(R.string.tab_Quotes));
							if (userNoteActivity != null) {
								userNoteActivity.favShowMode = 30;
								updateTabTitle(curTab, userNoteActivity, AppUtils.resources.getString(R.string.tab_Quotes_t));
							}
							return true;
						case R.id.tabmenu_add_question:
							// Calls loadItems on the questions child, the same call the help icon
							// makes when tab 2 is in add mode.
							QuestionsList userNotesActivity = (QuestionsList) getLocalActivityManager().getActivity(AppUtils.resources.getString(R.string.tab_Questions));
							if (userNotesActivity != null) {
								userNotesActivity.loadItems();
							}
							return true;
						case R.id.tabmenu_add_note:
							NotesList notesActivity = (NotesList) getLocalActivityManager().getActivity(AppUtils.resources.getString(R.string.tab_Notes));
							if (notesActivity != null) {
								notesActivity.loadItems();
							}
							return true;
						default: return false;
					}

				}

			});

			int theme = AppUtils.getThemeStyle(context);
			// The theme attribute mainMenuStyle is resolved for the current theme. The PopupMenu
			// only inflates and holds the items, and MenuPopupHelper shows them with icons at the
			// start edge.
			int attrId = AppUtils.getThemeResourceId(context, theme, R.attr.mainMenuStyle);
			ContextThemeWrapper ctw = new ContextThemeWrapper(context, attrId);
			// Shows the popup menu themed and with icons
			MenuPopupHelper helper = new MenuPopupHelper(ctw,
					(MenuBuilder) popup.getMenu(), source);
			helper.setForceShowIcon(true);
			helper.setGravity(Gravity.START);
			helper.show();
		} catch (Exception e) {
			Toast.makeText(this, "Error showing menu:" + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	private void chooseLanguage() {
		// With more than two languages the user picks one from a list. With two or fewer, the
		// other language is chosen without asking.
		languageList = AppUtils.libraryManager.listLanguages();
		if (languageList.size() > 2) {
			int theme = AppUtils.getThemeStyle(context);
			int attrId = AppUtils.getThemeResourceId(this, theme, R.attr.myAlertDialogTheme);

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, attrId));
			builder.setTitle(AppUtils.resources.getString(R.string.title_choose_lang));
			builder.setItems(languageList.toArray(new CharSequence[languageList.size()]), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On success the activity relaunches with FLAG_ACTIVITY_CLEAR_TOP and
					// "PREF_READING_LIB" is reset to 0. On failure a toast is shown.
					if (AppUtils.libraryManager.selectText(AppUtils.getDatabase().textsType, languageList.get(which), 2)) {
						Intent intentToOpen = new Intent(context, cCentral.class);
						intentToOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						AppUtils.prefs.edit().putInt("PREF_READING_LIB", 0).commit();
						startActivity(intentToOpen);
					} else {
						Toast.makeText(context, "This database is not available", Toast.LENGTH_LONG).show();;
					}
				}
			});

			AlertDialog alert = builder.create();
			alert.setOnShowListener(AppUtils.dialogShowListener);
			alert.show();

			AppUtils.styleDialogTitle(alert);
		} else {
			String otherlang = "";
			// Keeps the last language that differs from the current database's. If the only
			// installed language is the current one, otherlang stays "" and that value is passed
			// to selectText.
			for (int i=0;i<languageList.size();i++) {
				if (!languageList.get(i).equals(AppUtils.getDatabase().language)) {
					otherlang = languageList.get(i);
				}
			}
			if (AppUtils.libraryManager.selectText(AppUtils.getDatabase().textsType, otherlang, 1)) {
				Intent intentToOpen = new Intent(this, cCentral.class);
				intentToOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentToOpen);
			} else {
				Toast.makeText(context, "Translation database is not available", Toast.LENGTH_LONG).show();;
			}
		}
	}

	/**
	 * getActiveNetworkInfo returns null when no network is active. The resulting exception is
	 * caught and treated as offline, as is any other failure.
	 */
	private boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			return networkInfo.isConnectedOrConnecting();
		} catch (Exception e) {
			return false;
		}
	}

	private void openDonatePage() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.bookreader.example/donate.html")));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Error in donate function: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void sendFeedbackEmail() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		// The "message/rfc822" type asks the chooser for email-capable apps.
		sharingIntent.setType("message/rfc822");
		sharingIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "team@bookreader.example" });
		String contactSubject = "";
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, contactSubject);
		String device = android.os.Build.MANUFACTURER + " & " + android.os.Build.MODEL;
		String emailBody = "";
		// The body lists account, app, device and library details. If gathering any of them
		// throws, a toast shows the error and the email still opens with an empty body.
		try {
			String systemInfo = "\n\n\n////// System Information //////";
			systemInfo += "\nGitabase Reader User ID: " + AppUtils.licenseChecker.productId;
			systemInfo += "\nApplication version: " + AppUtils.licenseChecker.deviceKey;
			systemInfo += "\nAndroid version: " + android.os.Build.VERSION.SDK_INT;
			systemInfo += "\nDevice: " + device;
			systemInfo += "\nInstalled Gitabase Packs: " + AppUtils.libraryManager.listTypes().toString();
			systemInfo += "\nPack Language(s): " + AppUtils.libraryManager.listLanguages().toString();
			systemInfo += "\nGitabase Folder: " + AppUtils.libraryManager.getDirPath();
			systemInfo += "\nNumber of user tags/bookmarks: " + AppUtils.bookmarkStore.countRows(UserDataHelper.tagsTable) +"/"+ AppUtils.bookmarkStore.countRows(UserDataHelper.noteTable);
			systemInfo += "\n";
			emailBody = systemInfo;

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);

		try {
			startActivity(Intent.createChooser(sharingIntent, AppUtils.resources.getString(R.string.send_email_label)));
		} catch (android.content.ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	private void submitReview() {
		// Without a network, the review dialog is never shown.
		if (!isNetworkAvailable()) {
			Toast.makeText(this, getString(R.string.err_noINet), Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_rate_and_review));
		builder.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// reviewView is inflated below before the dialog is shown, so it is set by the
				// time OK is tapped. An empty comment shows a toast and sends nothing, although
				// the dialog still closes.
				EditText commentView = (EditText)reviewView.findViewById(R.id.comment);
				String comment = commentView.getText().toString();
				if(comment.equals("")) {
					Toast.makeText(cCentral.this.context, cCentral.this.context.getString(R.string.msg_please_provide_comment), Toast.LENGTH_SHORT).show();
					return;
				}
				RatingBar rateView = (RatingBar)reviewView.findViewById(R.id.rating);
				String rating = String.valueOf(rateView.getRating());
				cCentral.this.progressDialog = ProgressDialog.show(cCentral.this.context, "", getResources().getString(R.string.msg_PleaseWait));
				// The user key joins productId and clientTag with a colon.
				String userKey = AppUtils.licenseChecker.productId + ":" + AppUtils.licenseChecker.clientTag;
				new SubmitReviewTask(userKey, comment, rating).execute();
			}
		});

		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		LayoutInflater factory = getLayoutInflater();
		reviewView = factory.inflate(R.layout.review, null);

		builder.setView(reviewView);
		builder.show();
	}

	/**
	 * Posts user, comment and rating as form values on a background thread. The progress dialog
	 * opened by the OK handler is closed in onPostExecute.
	 */
	private class SubmitReviewTask extends AsyncTask<Void, Void, Integer> {

		private String userId;
		private String comment;
		private String rating;

		public SubmitReviewTask(String userId, String comment, String rating) {
			this.userId = userId;
			this.comment = comment;
			this.rating = rating;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try{
				HashMap<String,String> postValues = new HashMap<String,String>();
				postValues.put("user", userId);
				postValues.put("comment", comment);
				postValues.put("rating", rating);
				AppUtils.httpPost(AppUtils.serverUrl + "/upd/review.php", postValues);

			} catch(Exception e) {
				e.printStackTrace();
			}

			// The result is always 1, and exceptions from the post are only printed.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				AppUtils.showMessageDialog(context, AppUtils.resources.getString(R.string.mmenu_submit_review), AppUtils.resources.getString(R.string.submited_review_success));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void openSettings() {
		Intent settingsActivity = new Intent();
		settingsActivity.setClass(this, PreferencesActivity.class);
		startActivity(settingsActivity);
	}

	private void showPromo() {
		// Delegates entirely to licenseChecker.requestAccountsPermission.
		AppUtils.licenseChecker.requestAccountsPermission(context);
	}

	private void chooseDefaultGitabase() {
		List<String> dbTypes = AppUtils.libraryManager.listTextKeys();
		if (dbTypes.size() == 0) {
			// Nothing found yet: load the account, then rescan the last used folder
			AppUtils.loadAccount(this);
			AppUtils.initAccountAndVersion(this);
			String dataFormat = AppUtils.prefs.getString("PREF_LastUSED_GitabaseFolder", "");
			AppUtils.libraryManager.scanDirectory(dataFormat, false);
			dbTypes = AppUtils.libraryManager.listTextKeys();
		}
		// If the rescan still finds no text keys, no dialog is shown.
		if (dbTypes.size() == 0) {
			return;
		}
		// The list is sorted first, and then the "always ask" entry is inserted at index 0. That
		// keeps the entry at the top and shifts every real key by one.
		Collections.sort(dbTypes);
		dbTypes.add(0, AppUtils.resources.getString(R.string.txt_default_gb_always_ask));
		int theme = AppUtils.getThemeStyle(this);
		int attrId = AppUtils.getThemeResourceId(this, theme, R.attr.myAlertDialogTheme);

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, attrId));
		builder.setTitle(getResources().getString(R.string.title_pls_select_gitabase));
		final List<String> gitabaseList = dbTypes;
		builder.setItems(dbTypes.toArray(new CharSequence[dbTypes.size()]), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String selection = gitabaseList.get(which);
				// Index 0 is stored as an empty string in "PREF_DEFAULT_GITABASE". Any other index
				// stores the chosen key itself.
				if (which == 0) selection = "";    // always ask option
				AppUtils.prefs.edit().putString("PREF_DEFAULT_GITABASE", selection).commit();
				String messageSelect = which == 0 ? AppUtils.resources.getString(R.string.txt_default_gb_always_ask) : selection;
				AppUtils.showMessageDialog(context, AppUtils.resources.getString(R.string.title_sharing_to_gitabase),
						AppUtils.resources.getString(R.string.msg_default_gitabase_changed) + " " +messageSelect);
			}
		});

		AlertDialog alert = builder.create();
		alert.setOnShowListener(AppUtils.dialogShowListener);
		alert.show();

		AppUtils.styleDialogTitle(alert);
	}

	private void showHelpVideoDialog() {
		try {
			final Dialog helpDialog = new Dialog(this);
			helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			helpDialog.setContentView(R.layout.helpdialog);
			TextView title = (TextView) helpDialog.findViewById(R.id.title);
			TextView text = (TextView) helpDialog.findViewById(R.id.text);
			// The help text is picked by tab position from tabHelpIds, which has six entries, one
			// per possible tab.
			String helpText = AppUtils.resources.getString(tabHelpIds[tabHost.getCurrentTab()]);
			title.setText(AppUtils.resources.getString(R.string.HelpTitle));
			text.setText(helpText);
			Button dialogButton = (Button) helpDialog.findViewById(R.id.dialogButtonOK);
			// if button is clicked, close the custom dialog
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					helpDialog.dismiss();
				}
			});
			Button videoButton = (Button) helpDialog.findViewById(R.id.dialogButtonShowVideo);
			// The video button calls openHelp, which selects the help text and relaunches this
			// screen.
			videoButton.setOnClickListener(v -> openHelp(context));
			helpDialog.show();
		} catch(Throwable e) {
			Toast.makeText(this, "Error17: "+e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * With type 1 it returns the noteType value for UserNotesActivity: notes give 3 (toggle 0) or
	 * 6 (toggle 1), and questions give 2 or 5. Any other type returns a title string resource, for
	 * example R.string.tab_Questions_m for questions with toggle 1.
	 */
	private int resolveTabLabel(int codeId, int toggle, int type) {
		if(type == 1) {
			if(codeId == R.string.tab_Notes) {
				return toggle == 0 ? 3 : 6;
			} else {
				return toggle == 0 ? 2 : 5;
			}
		}

		if(codeId == R.string.tab_Notes) {
			return toggle == 0 ? R.string.tab_Notes : R.string.tab_Notes_m;
		} else {
			return toggle == 0 ? R.string.tab_Questions : R.string.tab_Questions_m;
		}
	}

	private void shareApp(String lang) {
		if (!isNetworkAvailable()) {
			Toast.makeText(this, getString(R.string.err_noINet), Toast.LENGTH_SHORT).show();
			return;
		}

		// Closed by ShareResultHandler.onResult once the share text arrives.
		progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.msg_PleaseWait));
		// Sends the language code and the stored account id. ShareTextTask passes the returned
		// text to the handler.
		List<org.apache.http.message.BasicNameValuePair> urlParams = new ArrayList<org.apache.http.message.BasicNameValuePair>(2);
		urlParams.add(new org.apache.http.message.BasicNameValuePair("lang", lang));
		String uid = AppUtils.loadStoredAccount();
		urlParams.add(new org.apache.http.message.BasicNameValuePair("uid", uid));
		ShareResultHandler sharedResultHandler = new ShareResultHandler(lang);
		String url = AppUtils.serverUrl + "/upd/get_share_text.php";

		new ShareTextTask(context, url, urlParams, sharedResultHandler).execute();
	}

	/**
	 * The text field holds the language code from shareApp, so the subject resource is looked up
	 * by name, for example "share_app_subject_eng".
	 */
	private class ShareResultHandler extends ResultCallback {

		private String text;

		public ShareResultHandler(String text) {
			this.text = text;
		}

		@Override
		public void onResult(String result) {
			// The response string becomes the email body, and the chooser lists apps that accept
			// the message type.
			progressDialog.dismiss();
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("message/rfc822");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, AppUtils.getStringResourceByName(context, "share_app_subject_"+text));
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, result);
			try {
				startActivity(Intent.createChooser(sharingIntent, AppUtils.resources.getString(R.string.send_email_label)));
			} catch (android.content.ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
		}

	}

	private void setupTabs() {
		try {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				// Falls back to tab 0 when the extra is missing.
				startTab = b.getInt("FirstTab", 0);
			}
			tabHost = getTabHost();

			// Tabs are added in a fixed order: Books, Quotes, Questions, Notes and Tags at
			// positions 0 to 4. Each id is a localized tab string, the same one tabNameAt returns.
			addTab(AppUtils.resources.getString(R.string.tab_Books), AppUtils.resources.getString(R.string.tab_Books_title),
					new Intent().setClass(this, cLibraryAct.class));
			String titleTab = AppUtils.resources.getString(R.string.tab_Quotes);
			String tabText = AppUtils.resources.getString(R.string.tab_Quotes_title);
			Intent listIntent = new Intent().setClass(this, QuotesList.class);
			addTab(titleTab, tabText, new Intent().setClass(this, QuotesList.class));

			String questionsText = AppUtils.resources.getString(R.string.tab_Questions);
			String questionText = AppUtils.resources.getString(R.string.tab_Questions_title);

			addTab(questionsText, questionText, new Intent().setClass(this, QuestionsList.class));
			String userNotesLabel = AppUtils.resources.getString(R.string.tab_Notes);
			String userNotesTitle = AppUtils.resources.getString(R.string.tab_Notes_title);
			addTab(userNotesLabel, userNotesTitle, new Intent().setClass(this, NotesList.class));
			addTab(AppUtils.resources.getString(R.string.tab_Tags), AppUtils.resources.getString(R.string.tab_Tags_title), new Intent().setClass(this, RootTagsList.class));

			// Words becomes position 5 only for "eng" texts where isTextsType() is true. Otherwise
			// the host has five tabs.
			if (AppUtils.getDatabase().language.equals("eng")) {
				if (AppUtils.getDatabase().isTextsType()) {
					addTab(AppUtils.resources.getString(R.string.tab_Words), AppUtils.resources.getString(R.string.tab_Words_title), new Intent().setClass(this, WordsList.class));
				}
			}
			// Runs each time the tabs are built, but the stored two-week timestamp limits the
			// actual check.
			autoCheckUpdates();

			langChangeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseLanguage();
				}
			});

			helpIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					int curTab = tabHost.getCurrentTab();
					// On tab 0 the icon opens search for the current text and language. On tabs 2
					// and 3 it loads the add view when that tab's toggle is 1 and shows help
					// otherwise. Tabs 1 and 4 show help, and tab 5 does nothing.
					if (curTab == 0) {
						AppUtils.showSearchDialog(context, -1, -1, -1,
								"", -1, AppUtils.getDatabase().textsType, AppUtils.getDatabase().language, false, false);
					} else if (curTab > 1 && curTab < 4) {
						// On the questions and notes tabs the icon can be the "add" button
						if(tabReviewToggles[curTab-2] == 1) {
							if(curTab == 2) {
								QuestionsList userNotesActivity = (QuestionsList) getLocalActivityManager().getActivity(AppUtils.resources.getString(R.string.tab_Questions));
								if (userNotesActivity != null) {
									userNotesActivity.loadItems();
								}
							} else {
								NotesList userNotesActivity = (NotesList) getLocalActivityManager().getActivity(AppUtils.resources.getString(R.string.tab_Notes));
								if (userNotesActivity != null) {
									userNotesActivity.loadItems();
								}
							}
						} else {
							showHelpVideoDialog();
						}
					}

					if (curTab == 1 || curTab == 4) {
						showHelpVideoDialog();
					}
				}
			});

			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				public void onTabChanged(String tabId) {
					try {
						int curTab = tabHost.getCurrentTab();
						// The Books tab is recognised by its id. It shows the library header and
						// the search icon, while other tabs show the subtitle from tabTitles and
						// the help icon. Tabs 2 and 3 show the orange plus when their toggle is
						// set.
						boolean searchMode = tabId.equals(AppUtils.resources.getString(R.string.tab_Books));
						Drawable helpIconDrawable = AppUtils.resources.getDrawable(searchMode ? R.drawable.ic_action_search : R.drawable.ic_menu_help);
						helpIcon.setImageDrawable(helpIconDrawable);

						// Toggle titles based on view.
						libHeader.setVisibility(searchMode ? View.VISIBLE : View.GONE);
						subtitleText.setVisibility(searchMode ? View.GONE : View.VISIBLE);

						titleText.setText(AppUtils.getDatabase().textsType);
						subtitleText.setText(tabTitles.get(curTab));
						if (curTab > 1 && curTab < 4) {
							int iconId = tabReviewToggles[curTab-2] == 1 ? R.drawable.ic_plus_orange : R.drawable.ic_menu_help;
							Drawable addIcon = AppUtils.resources.getDrawable(iconId);
							helpIcon.setImageDrawable(addIcon);
						}
					} catch (Exception e) {
						Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Set after the listener is attached, so a non-zero start tab goes through
			// onTabChanged.
			tabHost.setCurrentTab(startTab);

		} catch (Throwable e) {
			Toast.makeText(this, "Error16: " + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}

	private View createTabIndicator(Context context, String strLabel) {
		View tabView = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tvw = (TextView) tabView.findViewById(R.id.tabsText);
		// The typeface is loaded from the "indian.ttf" asset again for every tab.
		Typeface face = Typeface.createFromAsset(getAssets(), "indian.ttf");
		tvw.setText(strLabel);
		tvw.setTypeface(face);
		return tabView;
	}

	/**
	 * Static so any context can call it. It selects the help text in "rus" when hasRussian() is
	 * true and "eng" otherwise, and does nothing when that selection fails.
	 */
	public static void openHelp(Context context) {
		String defaultLang = AppUtils.libraryManager.hasRussian() ? "rus" : "eng";
		if (AppUtils.libraryManager.selectText("help", defaultLang, 1)) {
			Intent intentToOpen = new Intent(context, cCentral.class);
			intentToOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intentToOpen);
		}

	}

	private void changeDatabase() {
		// Chooses by the number of installed text types. With one, a dialog offers the download
		// screen. With two, it switches straight to the other. With more, it lists them.
		databaseNames = AppUtils.libraryManager.listTypes();

		Collections.sort(databaseNames);
		if (databaseNames.size() == 1) {
			int theme = AppUtils.getThemeStyle(context);
			int attrId = AppUtils.getThemeResourceId(this, theme, R.attr.myAlertDialogTheme);
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, attrId));
			builder.setTitle(context.getResources().getString(R.string.title_change_db));
			builder.setPositiveButton(AppUtils.resources.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent downloadableLangs = new Intent(context, ShowDownloadableLangs.class);
					startActivity(downloadableLangs);
				}
			});

			builder.setNegativeButton(AppUtils.resources.getString(android.R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Negative button clicked
				}
			});

			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setText(AppUtils.resources.getString(R.string.msg_only_one_gitabase));
			builder.setView(textView);
			AlertDialog ad = builder.create();
			ad.show();

			AppUtils.styleDialogTitle(ad);

		} else if (databaseNames.size() == 2) {

			String firstLanguage = "";
			// Keeps whichever of the two entries differs from the current type. firstLanguage
			// therefore ends up holding a type name, which is passed as the first argument of
			// selectText.
			for (int i = 0; i < 2; i++) {
				if (!databaseNames.get(i).equals(AppUtils.getDatabase().textsType)) {
					firstLanguage = databaseNames.get(i);
				}
			}

			if (AppUtils.libraryManager.selectText(firstLanguage, AppUtils.getDatabase().language, 2)) {
				Intent intentToOpen = new Intent(this, cCentral.class);
				intentToOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				AppUtils.prefs.edit().putInt("PREF_READING_LIB", 0).commit();
				startActivity(intentToOpen);
			} else {
				Toast.makeText(context, "Unexpected error", Toast.LENGTH_LONG).show();;
			}

		} else {
			int theme = AppUtils.getThemeStyle(context);
			int attrId = AppUtils.getThemeResourceId(this, theme, R.attr.myAlertDialogTheme);
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, attrId));
			builder.setTitle(context.getResources().getString(R.string.title_change_db));
			// The item index maps into the sorted databaseNames field that switchDatabase reads.
			builder.setItems(databaseNames.toArray(new CharSequence[databaseNames.size()]), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switchDatabase(which);
				}
			});

			AlertDialog alert = builder.create();
			alert.setOnShowListener(AppUtils.dialogShowListener);
			alert.show();

			AppUtils.styleDialogTitle(alert);
		}
	}

	private void showRestoreDialog() {
		try {
			final Dialog fileDialog = new Dialog(this);
			fileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			fileDialog.setCancelable(true);
			fileDialog.setContentView(R.layout.dialog_select_file);
			TextView subtitle = (TextView) fileDialog.findViewById(R.id.subtitle);
			RecyclerView recycler = (RecyclerView) fileDialog.findViewById(R.id.recycler);
			// The feature check runs after the dialog is built but before it is shown. When the
			// check fails, the method returns and nothing appears.
			if (!AppUtils.licenseChecker.checkFeature(6745631, this, true)) {
				return;
			}
			AppUtils.bookmarkStore.prepareBackupDirectory(context);
			String backupFolder = AppUtils.bookmarkStore.getBackupDirectory();
			subtitle.setText(context.getString(R.string.str_folder_contents) + backupFolder + ":");
			// Picking a file asks for confirmation of the restore and closes the file dialog.
			recycler.setAdapter(new FileListAdapter(context, listBackupFiles(backupFolder), fileName -> {
				confirmRestore(fileName);
				fileDialog.dismiss();
			}));
			recycler.setLayoutManager(new LinearLayoutManager(context));
			((Button) fileDialog.findViewById(R.id.btn_cancel)).setOnClickListener(v -> fileDialog.dismiss());
			fileDialog.show();
		} catch (Exception e) {
			AppUtils.showMessageDialog(context, getString(R.string.title_error), "" + e);
			e.printStackTrace();
		}
	}

	private void checkAppUpdate() {
		// Closed by messageHandler when the checker sends arg1 1.
		progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.msg_PleaseWait));
		new UpdateChecker(context, messageHandler).checkThread.start();
	}

	private void togglePagedScroll(int tab) {
		int currentTab = tabHost.getCurrentTab();
		if (!AppUtils.licenseChecker.checkFeature(6745641, context, true)) {
			return;
		}
		tabCodeAt(currentTab);
		String tabName = tabNameAt(currentTab);
		// The stored PSModeEnabled flag is inverted. After that, tab 4 reloads its tags and tabs 1
		// to 3 reload their list, while tabs 0 and 5 only get the preference change.
		boolean psMode = !AppUtils.prefs.getBoolean("PSModeEnabled", false);
		AppUtils.prefs.edit().putBoolean("PSModeEnabled", psMode).commit();
		if (currentTab != 1 && currentTab != 2 && currentTab != 3) {
			if (currentTab == 4) {
				TagList tagsActivity = (TagList) getLocalActivityManager().getActivity(tabName);
				if (tagsActivity != null) {
					tagsActivity.reloadTags();
				}
			}
		} else {
			UserNotesActivity listActivity = (UserNotesActivity) getLocalActivityManager().getActivity(tabName);
			if (listActivity != null) {
				listActivity.reloadList();
			}
		}
	}

	/**
	 * Keeps files whose whole absolute path matches ".*\.db", so "notes.db" is kept and
	 * "notes.db.bak" is not. The path field holds the modified time formatted as dd/MM/yyyy HH:mm.
	 * The order comes from FileItem's own comparison. If listFiles returns null, the loop throws
	 * and showRestoreDialog's catch shows the error.
	 */
	private ArrayList<FileListAdapter.FileItem> listBackupFiles(String folder) {
		ArrayList fileItems = new ArrayList<>();
		File[] files = new File(folder).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.getAbsolutePath().matches(".*\\.db");
			}
		});
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		for (int i = 0; i < files.length; i++) {
			String absolutePath = files[i].getAbsolutePath();
			File file = new File(absolutePath);
			FileListAdapter.FileItem fileItem = new FileListAdapter.FileItem();
			fileItem.name = file.getName();
			fileItem.path = dateFormat.format(new Date(file.lastModified()));
			fileItem.sizeText = AppUtils.formatFileSize(file.length());
			fileItem.timestamp = file.lastModified();
			fileItems.add(fileItem);
		}
		Collections.sort(fileItems);
		return fileItems;
	}

	private void confirmRestore(String fileName) {
		// Once the user confirms, OldBookList.restoreBackup runs with the chosen name and a
		// restore event is logged. A failure shows the exception message as a toast.
		UiUtils.showConfirmDialog(context, getString(R.string.title_restore_notes), "\n" + fileName + "\n\n" + getString(R.string.str_restore_warning),
				() -> {
			try {
				OldBookList.restoreBackup(fileName);
				analytics = FirebaseAnalytics.getInstance(context);
				analytics.logEvent(PrefKeys.restoreNotesEvent, null);
			} catch (Exception e) {
				String message = "Error: " + e.getMessage();
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void updateTabTitle(int tab, UserNotesActivity listActivity, String title) {
		// The list always reloads. An empty title leaves both the subtitle and tabTitles
		// unchanged.
		listActivity.reloadList();
		if (!title.equals("")) {
			subtitleText.setText(title);
			tabTitles.set(tab, title);
		}
	}

	private void changeFontSize(int delta, int tab) {
		int currentTab = tabHost.getCurrentTab();
		String tabCode = tabCodeAt(currentTab);
		String tabName = tabNameAt(currentTab);
		// Each tab keeps its own key. Tab 2 uses the user-list prefix plus "Q", tab 0 uses the
		// book-list prefix plus the text type, and tab 4 uses the bare user-list prefix.
		String sizeKey = AppUtils.resources.getString(R.string.pr_user_list_size) + tabCode.toUpperCase();
		if (currentTab == 0) {
			sizeKey = AppUtils.resources.getString(R.string.pr_book_list_size) + AppUtils.getDatabase().textsType;
		}
		if (currentTab == 4) {
			sizeKey = AppUtils.resources.getString(R.string.pr_user_list_size);
		}
		// The size is stored as a string. Example: with nothing stored, "18" parses to 18.0,
		// adding 1 gives 19.0, and "19.0" is saved.
		String newSize = String.valueOf(Float.valueOf(AppUtils.prefs.getString(sizeKey, "18")).floatValue() + delta);
		AppUtils.prefs.edit().putString(sizeKey, newSize).commit();
		// Only the visible tab is refreshed. The Books tab asks the library child to change its
		// font, and tabs 1 to 4 reload their list. Tab 5 only gets the new preference.
		if (currentTab != 0) {
			if (currentTab != 1 && currentTab != 2 && currentTab != 3) {
				if (currentTab == 4) {
					UserNotesActivity tagsActivity = (RootTagsList) getLocalActivityManager().getActivity(tabName);
					if (tagsActivity != null) {
						tagsActivity.reloadList();
					}
				}
			} else {
				UserNotesActivity listActivity = (UserNotesActivity) getLocalActivityManager().getActivity(tabName);
				if (listActivity != null) {
					listActivity.reloadList();
				}
			}
		} else {
			cLibraryAct libraryActivity = (cLibraryAct) getLocalActivityManager().getActivity(tabName);
			if (libraryActivity != null) {
				libraryActivity.changeFontSize(delta);
			}
		}
	}

	private void switchDatabase(int which) {
		// which must index the same sorted databaseNames that the dialog displayed.
		if (AppUtils.libraryManager.selectText(databaseNames.get(which), AppUtils.getDatabase().language, 2)) {
			Intent intentToOpen = new Intent(this, cCentral.class);
			intentToOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			AppUtils.prefs.edit().putInt("PREF_READING_LIB", 0).commit();
			startActivity(intentToOpen);
		} else {
			Toast.makeText(context, "This database is not available", Toast.LENGTH_LONG).show();;
		}
	}

	public void syncUserData(boolean force, String restorePath) {
		try
		{
			// The bookmark store is created with the application context if it does not exist yet.
			// backupDatabase then runs with force set to true from the menu and false from the
			// periodic check.
			if (AppUtils.bookmarkStore == null) {
				AppUtils.bookmarkStore = new UserDataHelper(AppUtils.appContext);
			}
			AppUtils.bookmarkStore.backupDatabase(force, restorePath, context);
		}
		catch(Exception ex) {
			ErrorReporter.reportError(ex);
			AppUtils.showMessageDialog(context, getString(R.string.title_error), ""+ex);
		}
	}

	public void buildSearchIndex(Context context) {
		// Rows are numbered from 1 when no index table exists yet.
		indexStartId = 1;
		try {
			database = AppUtils.getDatabase();
			database.createIndexes();
			String qStr = "select * from " + GitaDatabase.textsTable + " txts  LEFT JOIN " + GitaDatabase.textNumsTable + " nums on nums._id=txts._id ";
			if (database.tableExists("textindex")) {
				// Only rows beyond the already counted ones are indexed
				String countQuery = "select * from textindex";
				searchCursor = database.getDatabase().rawQuery(countQuery, null);
				searchCursor.moveToLast();
				int count = searchCursor.getCount();
				indexStartId = count + 1;
				qStr = "select * from " + GitaDatabase.textsTable + " txts  LEFT JOIN " + GitaDatabase.textNumsTable
						+ " nums on nums._id=txts._id  where nums._id>" + count;
			}
			database.createTextIndex();
			searchCursor = database.getDatabase().rawQuery(qStr, null);
			// The horizontal dialog's maximum is the number of rows left to index, so progress
			// reads rows processed out of rows selected.
			indexProgressDialog = new ProgressDialog(context);
			indexProgressDialog.setCancelable(true);
			indexProgressDialog.setMessage(AppUtils.resources.getString(R.string.text_searchresult_indexing));
			indexProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			indexProgressDialog.setProgress(0);
			int count = searchCursor.getCount();
			indexProgressDialog.setMax(count);
			indexProgressDialog.show();
		} catch(Throwable ex) {
			// A failure while preparing shows a toast through the app context and returns before
			// the worker starts.
			String t = ex.getMessage();
			Toast.makeText(AppUtils.appContext, t, Toast.LENGTH_LONG).show();
			ex.printStackTrace();
			return;
		}

		indexPosition = 0;

		// The worker walks the cursor by indexPosition and inserts one textindex row per text
		// using currentId. currentId advances only after a successful insert, so a failed row
		// leaves no id gap. Per-row errors post a toast to the main looper and the loop continues.
		Thread indexThread = new Thread(new Runnable() {
			public void run() {
				int currentId = indexStartId;
				while (indexPosition < searchCursor.getCount()) {
					if (searchCursor.moveToPosition(indexPosition)) {
						try {
							ContentValues vals = new ContentValues();
							vals.put(GitaDatabase.textIndexRowId, currentId);
							vals.put(GitaDatabase.textsBookIdColumn, searchCursor.getString(searchCursor.getColumnIndex(GitaDatabase.textNumsBookIdColumn)));
							vals.put(GitaDatabase.textsSongColumn, searchCursor.getString(searchCursor.getColumnIndex(GitaDatabase.textNumsSongColumn)));
							vals.put(GitaDatabase.textIndexChapterColumn, searchCursor.getString(searchCursor.getColumnIndex(GitaDatabase.textNumsChapterColumn)));
							vals.put(GitaDatabase.textIndexTxtNoColumn, searchCursor.getString(searchCursor.getColumnIndex(GitaDatabase.textNumsTxtNoColumn)));
							// For "rus" texts the three searchable columns are lowercased before
							// being stored. Other languages keep the original case.
							if (database.language.equals("rus")) {
								vals.put(GitaDatabase.translitColumn, searchCursor.getString(searchCursor.getColumnIndex(GitaDatabase.translitSearchColumn)).toLowerCase());
								vals.put(GitaDatabase.transl2IndexColumn, searchCursor.getString(searchCursor.getColumnIndex(GitaDatabase.translation2Column)).toLowerCase());
								vals.put(GitaDatabase.commentColumn, searchCursor.getString(searchCursor.getColumnIndex(GitaDatabase.commentTextColumn)).toLowerCase());
							} else {
								vals.put(GitaDatabase.translitColumn, searchCursor.getString(searchCursor.getColumnIndex(GitaDatabase.translitSearchColumn)));
								vals.put(GitaDatabase.transl2IndexColumn, searchCursor.getString(searchCursor.getColumnIndex(GitaDatabase.translation2Column)));
								vals.put(GitaDatabase.commentColumn, searchCursor.getString(searchCursor.getColumnIndex(GitaDatabase.commentTextColumn)));
							}
							SQLiteDatabase dataBase = database.getDatabase();
							dataBase.insert("textindex", null, vals);
							currentId++;
						} catch(Throwable ex) {
							String t = ex.getMessage();
							new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(AppUtils.appContext, t, Toast.LENGTH_LONG).show());
							ex.printStackTrace();
						}
					}
					indexPosition++;
					// Progress follows indexPosition, including rows that failed or could not be
					// positioned.
					indexProgressDialog.setProgress(indexPosition);
				}
				// The dialog closes once every selected row has been visited.
				if (indexPosition >= searchCursor.getCount() && indexProgressDialog != null) {
					indexProgressDialog.dismiss();
				}

			}
		});

		indexThread.start();
	}
}

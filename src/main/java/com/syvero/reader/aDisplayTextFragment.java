/*
 * Shows one text record in a web view, hosted either by the single-text reader activity or by the
 * side-by-side compare activity, and turns taps, text selections and menu commands into notes,
 * bookmarks, reading-list entries, shares, searches and comparisons. onCreate sets the mode from
 * the host activity's class and loads the page model from the fragment arguments. onCreateView
 * inflates one of two web view layouts and wires the search bar. onViewCreated builds and loads
 * the HTML, and the page-loaded listener then restores scroll position and highlights. Page work
 * goes through one WebViewController by posting JavaScript calls, and answers from the page come
 * back through listeners and value callbacks.
 */
package com.syvero.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import androidx.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.widget.PopupMenu;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syvero.reader.compare.ComparableBook;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.model.ContentItem;
import com.syvero.reader.userlists.TextNotesList;
import com.syvero.reader.viewmodel.CommonViewModel;
import com.syvero.reader.viewmodel.aCompareItemsVM;
import com.syvero.reader.viewmodel.aDisplayTextActVM;
import com.syvero.reader.viewmodel.aDisplayTextFragVM;
import com.syvero.reader.webview.ActionSelectListener;
import com.syvero.reader.webview.CustomActionWebView;
import com.syvero.reader.webview.CustomActionWebView_Std;
import com.syvero.reader.webview.ReturnJsValueListener;
import com.syvero.reader.webview.VerseToolbarClickListener;
import com.syvero.reader.webview.WebViewController;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instances are created through newInstance, so getArguments in onCreate carries the row id,
 * language and database type of the text to show. Shared reading state such as text size, scroll
 * target, search state and the pending reading entry lives in the host activity's view model, not
 * here.
 */
public class aDisplayTextFragment extends Fragment {

	/**
	 * True when the host is aCompareItemsAct. It is set once in onCreate and decides which parent
	 * view model is used: getTextActVM returns null in compare mode and getCompareVM returns null
	 * otherwise.
	 */
	private boolean compareMode = false;
	/**
	 * Captured in onCreate and reused by dialogs, intents, toasts and clipboard calls throughout
	 * the fragment.
	 */
	Context context;

    /**
     * The cast is unchecked, so callers assume the host is the single-text reader activity.
     */
    private aDisplayTextAct getTextActivity() {
        return (aDisplayTextAct) getActivity();
    }

    /**
     * The host's root layout, used as the anchor for snackbars.
     */
    private CoordinatorLayout getCoordinatorLayout() {
        aDisplayTextAct a = getTextActivity();
        return a.getRootLayout();
    }

    /**
     * Height of the host toolbar, passed along with the page scroll offset when a reading position
     * is saved.
     */
    private int getToolbarHeight() {
        aDisplayTextAct a = getTextActivity();
        return a.getToolbarHeight();
    }

    /**
     * Maps the design preference to a layout variant: 1 picks the standard web view layout and 2
     * the other one. 'xwalk' forces 2 and 'android' forces 1. Any other value, including the
     * default 'recommended', gives 1 when SDK_INT is above 30 and 2 otherwise. For example, SDK 33
     * with 'recommended' gives 1, and SDK 29 with 'recommended' gives 2.
     */
    private int getLayoutVariant() {
		String setting = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_new_design_key), "recommended");
		if (setting.equals("xwalk")) return 2;
		if (setting.equals("android")) return 1;
		if (Build.VERSION.SDK_INT > 30) return 1; // use the standard WebView on Android 12 and later
		return 2;
	}

	private void loadPage() {
		if ((viewModel.translation != null) && (!viewModel.translation.equals(""))) {
			setupWebView();
			CommonViewModel VM = compareMode ? getCompareVM() : getTextActVM();
			String htmlCode = viewModel.buildPage(VM);
			webController.loadDataWithBaseURL("file:///android_asset/", htmlCode, "text/html", "utf-8", null);
		}
		updateTextSize();
	}

	/**
	 * View model scoped to this fragment. It holds the loaded text parts, their location, the
	 * search state and the note and reading helpers.
	 */
	public aDisplayTextFragVM viewModel;
	/**
	 * Wraps whichever web view the inflated layout provides. onCreateView attaches the web view
	 * before loadPage configures it and loads content.
	 */
	private WebViewController webController = new WebViewController();

	/**
	 * Bound by ButterKnife. Only the field matching the inflated layout variant is handed to
	 * webController.
	 */
	public CustomActionWebView_Std webview_std;
	public CustomActionWebView webview_x;

    /**
     * Views bound by ButterKnife from the inflated layout. The page-controls row is shown only in
     * paged mode, and the search bar only when this page is the text a search opened.
     */
    ConstraintLayout mScrollConstraint;
	ImageView m_btnPrevPage;
	ImageView m_btnNextPage;
	ImageView m_btnClosePage;
	LinearLayout m_pageControls;
	LinearLayout m_searchBar;
	AutoResizeTextView m_srchQuery;
	AutoResizeTextView m_srchResults;
	ImageView m_srchBtnNext;
	ImageView m_srchBtnPrev;
    ImageView m_srchBtnClose;
	/**
	 * Wires the previous and next arrows to the page script's webviewScrollPage with -1 or 1. The
	 * feature check runs inside the posted runnable, so a refused check drops the scroll. The
	 * close button finishes the host activity. Only onCreateView calls this, and only outside
	 * compare mode.
	 */
	private void setupPageButtons() {
		try {
			m_btnPrevPage.setOnClickListener(view -> {
				webController.post(new Runnable() {@Override public void run() {
					if (!AppUtils.licenseChecker.checkFeature(6745641, getContext(), true)) return;
					webController.evaluateJavascript("javascript: webviewScrollPage(-1);", null);
				}});
			});
			m_btnNextPage.setOnClickListener(view -> {
				webController.post(new Runnable() {@Override public void run() {
					if (!AppUtils.licenseChecker.checkFeature(6745641, getContext(), true)) return;
					webController.evaluateJavascript("javascript: webviewScrollPage(1);", null);
				}});
			});
			m_btnClosePage.setOnClickListener(view -> {
				getTextActivity().finish();
			});
		} catch(Exception e) { ErrorReporter.reportError(e); }
	}

	/**
	 * Seconds spent reading. addToReading measures them from the host's readingStartTime, and
	 * saveNote later receives them inside the asynchronous getScroll callback. The value is 0 when
	 * no start time was recorded.
	 */
	private long readingSeconds;
    /**
     * Registers every callback the page can trigger and applies the web settings. loadPage calls
     * it before loading the HTML, so the page-loaded listener is in place for that load. Any
     * exception here shows an error dialog with its own code instead of propagating.
     */
    private void setupWebView() {
		try {
			webController.setOverScrollMode(2);
			webController.setActionMenu(R.menu.text_selection_menu, getActivity());
			webController.setPageLoadListener(() -> onPageLoaded());
			// The page reports verse visibility with the type 'VerseVisible'. A value of 'true'
			// toggles the Sanskrit block in place; any other value opens the verse popup. Other
			// types are ignored.
			webController.setJsValueListener(new ReturnJsValueListener() {
				@Override public void onValueReturned(String type, String value) {
					if (type.equals("VerseVisible")) {
                        webController.post(new Runnable() {@Override public void run() {
                            if (value.equals("true")) {
                                webController.evaluateJavascript("toggleSanskrit();", null);
                            } else {
                                webController.evaluateJavascript("showVersePopup();", null);
                            }
                        }});
					}
				}
			});
			webController.setActionSelectListener(new ActionSelectListener() {
				// Handles a command from the selection action menu. content is the selected HTML
				// and filename names the block it came from. 'verseTransl2' marks the translation
				// and sets verseType to 1; any other block sets 2 and asks purportLabel for the
				// purport reference instead of the translation one.
				@Override public void onActionSelected(int cmd, String content, String filename) {
					String originalContent = content;
                    // The raw selection is kept for analytics bundles and for notes saved later
                    // from the note editor's result.
                    highlightText = originalContent;
					verseType = filename.equals("verseTransl2") ? 1 : 2;

                    String reference = viewModel.purportLabel(!filename.equals("verseTransl2"));
                    // Reset here so that, after the switch, only a note created by this command
                    // leads to the tag editor and the highlight step.
                    lastNoteId = -1;

					// A null selection becomes empty text. Literal backslash-n sequences become
					// <br/>, which Html.fromHtml then turns into line breaks. content2 is the
					// plain text used by the search, copy and reference commands.
					content = (content == null) ? "" : content;
					content = content.replace("\\n", "<br/>");
					String content2 = Html.fromHtml(content).toString();

					switch (cmd) {
						case R.id.cab_menu_search_gitabase: if (isTextNotEmpty(content2)) sendToSRReceiver(content2); break;
						case R.id.cab_menu_search_book: if (isTextNotEmpty(content2)) saveSearchHistory(content2); break;
						case R.id.cab_menu_search:
							// The web search uses the plain text after diacritics are applied for
							// dbLang; no empty-text check is made here.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + AppUtils.applyDiacritics(Html.fromHtml(content).toString(), dbLang)));
							startActivity(intent); break;

						case R.id.cab_menu_share: shareQuote(reference, Html.fromHtml(content).toString()); break;
						// Favourite saves the selection through addNote, which may set lastNoteId
						// for the tag editor and highlight step below.
						case R.id.cab_menu_fav: addNote(0, content); break;
						// Comment and question open a dialog. Their note is saved only when the
						// dialog is confirmed, so that dialog handles its own tag editor and
						// highlight step.
						case R.id.cab_menu_comment: showAddNoteDialog(cmd, 0, content); break;
						case R.id.cab_menu_question: showAddNoteDialog(cmd, 0, content); break;
						case R.id.cab_menu_copywithref: if (isTextNotEmpty(content2)) copyWithRef(reference, content2); break;
						case R.id.cab_menu_copywithlink: if (isTextNotEmpty(content2)) copyWithLink(reference, content2); break;

						// Sends the raw selection straight to the translate app through an
						// explicit component. If starting it throws, for example
						// ActivityNotFoundException when the app is absent, an indefinite snackbar
						// offers a store link instead.
						case R.id.cab_menu_translate:
                            try {
                                analytics.logEvent(PrefKeys.googleTranslate, null);
                                Intent intent2 = new Intent();
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent2.setAction(Intent.ACTION_SEND);
                                intent2.putExtra(Intent.EXTRA_TEXT, content);
                                intent2.putExtra("key_text_input", content);
                                intent2.putExtra("key_from_floating_window", false);
                                intent2.setComponent(new ComponentName("com.google.android.apps.translate", "com.google.android.apps.translate.TranslateActivity"));
                                startActivity(intent2);
                            } catch (Exception e) {
                                Snackbar snackbarText = Snackbar.make(getCoordinatorLayout(), R.string.msg_no_google_translator, Snackbar.LENGTH_INDEFINITE);
                                snackbarText.setAction(R.string.btn_install, v -> {
                                    Intent intent5 = new Intent(Intent.ACTION_VIEW);
                                    intent5.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.translate"));
                                    getContext().startActivity(intent5);
                                });
                                snackbarText.show();
                            }
                            break;

						// Copy checks for empty text first; the default branch below copies
						// without that check.
						case R.id.cab_menu_copy:
							if (isTextNotEmpty(content2)) {
								((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(content2);
							}
							break;
						default:
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(Html.fromHtml(content).toString());
							break;
					}

					// Only the favourite branch can set lastNoteId in this switch. A real id opens
					// the tag editor and turns the temporary highlight into a permanent one with
					// type 4, which confirmHighlight maps to the highlight colour.
					if (lastNoteId != -1) {
						openTagEditorForNote(lastNoteId);
                        confirmHighlight(4, lastNoteId);
					}
				}
                // Tapping an existing note span in the page opens the note's popup menu.
                @Override public void onNoteClicked(long rowid) {
                    showNoteMenu(rowid);
                }
			});
			webController.initSettings();
			webController.setBuiltInZoomControls(false);
			webController.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webController.setJavaScriptEnabled(true);
			webController.setDomStorageEnabled(true);
			webController.setAllowFileAccess(true);
			webController.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // Native scrolling starts disabled; updatePageControls turns it back on whenever paged
            // mode is off.
            webController.setScrollEnabled(false);
            // The background colour comes from the current theme's textdisplay_background
            // attribute.
            int backgroundColor = AppUtils.getThemeColor(context, AppUtils.getThemeStyle(context), R.attr.textdisplay_background);
			webController.setBackgroundColor(backgroundColor);
			webController.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			// A tapped image opens ImageViewActivity with its URL and title; the thumbnail URL is
			// not passed on.
			webController.setImageClickListener((url, title, thumbUrl) -> {
				Intent intent = new Intent(context, ImageViewActivity.class);
				intent.putExtra(PrefKeys.imagePath, url);
				intent.putExtra(PrefKeys.imageDesc, title);
				startActivity(intent);
			});

			// Dispatches taps on the verse toolbar by the id string the page sends. Ids that match
			// no branch are ignored.
			webController.setVerseToolbarListener(new VerseToolbarClickListener() {
				@Override public void onIconClicked(String iconTypeId) {
					if (iconTypeId.equals(PrefKeys.special)) {
						// A special verse shows a short snackbar whose action jumps to the next
						// special text.
						Snackbar snackbarText = Snackbar.make(getTextActivity().getRootLayout(),
							AppUtils.resources.getString(R.string.this_is_special_verse), Snackbar.LENGTH_SHORT);
							int textColorId = AppUtils.getThemeColor(getContext(), AppUtils.getThemeStyle(getContext()), R.attr.dt_transl_color);
							snackbarText.setActionTextColor(textColorId);
							snackbarText.setAction(R.string.btn_show_next_special, v -> showNextSpecialText());
						snackbarText.show();
					} else if (iconTypeId.equals(PrefKeys.refsList)) {
						openTextRefs();
					} else if (iconTypeId.equals(PrefKeys.notes)) {
						showTextNotes();
					} else if (iconTypeId.equals(PrefKeys.lectures)) {
						openChapter();
					} else if (iconTypeId.equals(PrefKeys.originMail)) {
						openOriginalText();
					} else if (iconTypeId.equals(PrefKeys.compare)) {
						showCompareModeDialog(false);
					} else if (iconTypeId.equals(PrefKeys.transl)) {
						showCompareModeDialog(true);
					} else if (iconTypeId.equals(PrefKeys.swipeNext)) {
						showSiblingText2(1);
                    } else if (iconTypeId.equals(PrefKeys.swipePrev)) {
						showSiblingText2(-1);
                    }
				}
                // Both flags store the checkbox value in a different sense: hideWbw takes
                // checkValue as is, while showSanskrit takes its negation. Only the word-by-word
                // change reloads the text in the host.
                @Override public void onMenuItemChecked(String menuItem, boolean checkValue) {
                    if (menuItem.equals(PrefKeys.wbw)) { // reset Wbw and reload aDisplayActivity
                        getTextActVM().hideWbw = checkValue;
						getTextActivity().reloadText();
                    }
					if (menuItem.equals(PrefKeys.sanskrit)) { // reset Sanskrit
                        getTextActVM().showSanskrit = !checkValue;
                    }
                }
			});
		} catch (Exception e) { AppUtils.showErrorDialog(getContext(), "0WCT", e); }
	}

    /**
     * Asks the page whether the verse is visible. The answer arrives later through the
     * 'VerseVisible' value listener set in setupWebView.
     */
    public void checkVerseVisibility() {
		if (webController != null) {
			webController.post(new Runnable() {@Override public void run() {
				webController.evaluateJavascript("checkIfVerseIsVisible();", null);
			}});
		}
	}

	/**
	 * Runs after each page load. Outside the single-text activity it hides the page controls and
	 * returns. In the reader, the saved scroll and the note or search anchor are restored only on
	 * the page whose record id matches the activity's textRowId. The first search hit is
	 * highlighted once per fragment.
	 */
	private void onPageLoaded() {
		try {
			webController.setScrollY(0); // Set web view scroll at the top
			FragmentActivity activity = getActivity();

			// The class comparison is exact, so a subclass of aDisplayTextAct also takes this
			// early return.
			if (activity == null || !activity.getClass().equals(aDisplayTextAct.class)) {
				m_pageControls.setVisibility(View.GONE);
				return;
			}

			aDisplayTextActVM parentVM = getTextActVM();

			// Scroll screen to the saved place
			if (parentVM.textRowId == viewModel.recordId) { // If ids match

				// The saved Y position is posted first, so the div scroll posted below runs after
				// it on the same queue.
				scrollToSavedPosition();

				// A note target (not -1) takes priority over a search highlight key; only one of
				// the two is scrolled to.
				if (parentVM.scrollToNoteId != -1) {
					webController.post(new Runnable() {
						@Override public void run() {
							webController.evaluateJavascript("javascript: webviewScrollToDiv('" + parentVM.scrollToNoteId + "');", null);
						}
					});
				} else if (parentVM.highlightKey != null) {
					webController.post(new Runnable() {
						@Override public void run() {
							webController.evaluateJavascript("javascript: webviewScrollToDiv('" + parentVM.highlightKey + "');", null);
						}
					});
				}
			}

            // Automatic highlighting
            if (viewModel.isSameText(parentVM) && (needsHighlight)) {
                // highlight_search_result(1, 0) marks result 1 with no previous result to unmark.
                webController.post(new Runnable() {@Override public void run() {
                    webController.evaluateJavascript("javascript: highlight_search_result(1, 0);", null);
                }});
            }
            // Cleared after the first load, so later reloads of this fragment, such as the font
            // toggle or the HTML preview, do not re-highlight the first hit.
            needsHighlight = false;

		} catch (Exception e) {
			ErrorReporter.reportError(e);
		} finally {
            // Hide Progress Dialog
            new Handler().postDelayed(new Runnable() { public void run() { AppUtils.dismissLoadingDialog(); }}, 200);
        }
	}
	/**
	 * Starts true so that the first page load can highlight the first search hit.
	 */
	private boolean needsHighlight = true;

    /**
     * Called when the search bar is closed; the script receives the total number of results for
     * the current query.
     */
    private void clearSearchHighlights() {
        webController.post(new Runnable() {
			@Override public void run() {
				webController.evaluateJavascript("javascript: removeSearchSpans(" + viewModel.searchResultCount + ");", null);
			}
		});
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * A scrollPosition of -1 means no saved position. Any other value is passed as a Y offset to
	 * webviewScrollToY.
	 */
	private void scrollToSavedPosition() {
		aDisplayTextActVM parentVM = getTextActVM();
		long scrollTo = parentVM.scrollPosition;

		if (scrollTo != -1) {
			webController.post(new Runnable() {
				@Override
				public void run() {
					webController.evaluateJavascript("javascript: webviewScrollToY(" + scrollTo + ");", null);
				}});
		}
	}

	/**
	 * findAdjacentText returns 0 both at either end of the list and on error. In that case this
	 * snackbar also appears, after any toast findAdjacentText has shown.
	 */
	private void showNextSpecialText() {
		int action = findAdjacentText(1);
		if (action != 0) {
			getTextActivity().showTextAt(action);
		} else {
			Snackbar toast = Snackbar.make(getTextActivity().getRootLayout(),
				AppUtils.resources.getString(R.string.msg_special_text_not_found),
				Snackbar.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Needs both a text that comes from a translation and an installed English texts database;
	 * otherwise only the install toast shows. findTextRowId returning 0 is treated as no match.
	 * The loading dialog is shown before the new activity starts.
	 */
	private void openOriginalText() {
		// Check if the English database is installed
		GitaDatabase dbEng = AppUtils.libraryManager.getDatabase("texts", "eng");

		// Open the text in English if possible, else ask to install the English database
		if (!viewModel.textDb.isTranslation() || dbEng == null) {
			Toast.makeText(context, AppUtils.resources.getString(R.string.msg_pls_install_eng_db), Toast.LENGTH_LONG).show();
			return;
		}

		// Find the matching text in the English database
		long origText = dbEng.findTextRowId(viewModel.originKey);

		// Open text activity
		if (origText != 0) {
			Intent intent = new Intent(context, AppUtils.getDisplayActivityClass());
			intent.putExtra(PrefKeys.language, "eng");
			intent.putExtra(PrefKeys.rowId, origText);
			AppUtils.showLoadingDialog(context);
			startActivity(intent);
		} else {
			Toast.makeText(context, "No original found!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Kinds below 2 have no chapter to open. Kind 4 also passes bookId as the song id. The chapter
	 * number and the title both carry the page number as a string, and the subtitle is empty.
	 */
	private void openChapter() {
        if (viewModel.location.kind < 2) return;
		try {
			Intent intent = new Intent(getContext(), cDisplayChapter.class);
			intent.putExtra(PrefKeys.chapterNum,    String.valueOf(viewModel.location.page));
			if (viewModel.location.kind == 4) intent.putExtra(PrefKeys.songId, String.valueOf(viewModel.location.bookId));
			intent.putExtra(PrefKeys.chapterTitle,  String.valueOf(viewModel.location.page));
			intent.putExtra(PrefKeys.chapterIntro, viewModel.location.pageText);
            intent.putExtra(PrefKeys.chapterSubtitle, "");
			intent.putExtra(PrefKeys.levels,    viewModel.location.kind);
			intent.putExtra(PrefKeys.language, viewModel.language);
			intent.putExtra(PrefKeys.dbTypePref, viewModel.dbType);
			AppUtils.showLoadingDialog(context);
			startActivity(intent);
			analytics.logEvent(PrefKeys.chapterOpened, null);

		} catch (Exception e) {
			AppUtils.showErrorDialog(getContext(), "YFOC", e);
		}
	}

	/**
	 * The reference label passed to the notes list is the location's full text followed by its
	 * display title, separated by a space.
	 */
	public void openTextNotesList() {
		Intent intent = new Intent(context, TextNotesList.class);
		intent.putExtra(PrefKeys.textItemId, viewModel.recordId);
        intent.putExtra(PrefKeys.language, viewModel.language);
        intent.putExtra(PrefKeys.dbType, viewModel.dbType);
		String textReference = viewModel.location.fullText + " " + viewModel.location.displayTitle;
		intent.putExtra(PrefKeys.versePlusName, textReference);
		try { startActivity(intent); }
		catch (Exception e) { AppUtils.showErrorDialog(context, "G2DN", e); }
	}

	/**
	 * Passes the record id, level, reference label, reference count, language, type and
	 * translation, so the references screen can show its header without loading the text again.
	 */
	private void openTextRefs() {
		analytics.logEvent(PrefKeys.textRefsOpened, null);
		Intent intent = new Intent(context, cDisplayTextRefs.class);
		intent.putExtra(PrefKeys.tid,      viewModel.recordId);
		intent.putExtra(PrefKeys.levels,   viewModel.location.kind);
		intent.putExtra(PrefKeys.versePlusName, viewModel.location.fullText + " " + viewModel.location.displayTitle);
		intent.putExtra(PrefKeys.refs,     viewModel.refCount);
		intent.putExtra(PrefKeys.language, viewModel.language);
		intent.putExtra(PrefKeys.dbTypePref, viewModel.dbType);
		intent.putExtra(PrefKeys.verse, viewModel.translation);
		startActivity(intent);
	}

	/**
	 * Shares the text's URL with the host's share subject. A failure in the metrics call is
	 * reported and does not stop the share.
	 */
	public void shareAppText() {
		try { YandexMetrica.reportEvent("0_DEEP_LINK_SHARE"); } catch (Exception e) { ErrorReporter.reportError(e); }
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getTextActivity().getShareSubject());
		intent.putExtra(Intent.EXTRA_TEXT, viewModel.textUrl);
		startActivity(Intent.createChooser(intent, getString(R.string.title_share_text)));
	}

	/**
	 * Opens this record in a new reader activity. The loading dialog shown here is dismissed by
	 * onPageLoaded after the page loads.
	 */
	public void openTextAct() {
		Intent intent = new Intent(getTextActivity(), aDisplayTextAct.class);
		intent.putExtra(PrefKeys.rowId, viewModel.recordId);
		intent.putExtra(PrefKeys.language, viewModel.language);
		intent.putExtra(PrefKeys.dbTypePref, viewModel.dbType);
		AppUtils.showLoadingDialog(getTextActivity());
		startActivity(intent);
	}

	/**
	 * Replaces the host with cDisplayText for the same record. Language and type are read from the
	 * text database object, not from the view model fields. Failures are only printed.
	 */
	public void switchToTextActivity() {
        try {
            FragmentActivity context1 = getActivity();
            Intent myIntent = new Intent(context1, cDisplayText.class);
			myIntent.putExtra(PrefKeys.rowId, viewModel.recordId);
			myIntent.putExtra(PrefKeys.language, viewModel.textDb.language);
            myIntent.putExtra(PrefKeys.dbTypePref, viewModel.textDb.textsType);
			context1.startActivity(myIntent);
			context1.finish();
        } catch(Exception e) { e.printStackTrace(); }
    }


	/**
	 * In paged mode the page buttons show and native scrolling is disabled, so paging goes through
	 * webviewScrollPage; otherwise the buttons hide and scrolling is restored. Nothing happens in
	 * compare mode, because getTextActVM returns null there.
	 */
	public void updatePageControls() {
		aDisplayTextActVM textVM = getTextActVM();
		if (textVM != null) {
			m_pageControls.setVisibility(textVM.psModeEnabled ? View.VISIBLE : View.GONE);
			webController.setScrollEnabled(!textVM.psModeEnabled);
		}
	}

	/**
	 * Developer preview: takes HTML from the clipboard as the purport, then rebuilds and reloads
	 * the page with it. Because viewModel.purport is overwritten, later copies and shares use the
	 * pasted text until the record is loaded again.
	 */
	public void previewHtml() {
		Bundle bundle = new Bundle();
		bundle.putString(PrefKeys.uid, AppUtils.loadStoredAccount());
		analytics.logEvent(PrefKeys.devPreviewHtml, bundle);
		ClipboardHelper cbHelper = new ClipboardHelper();
		viewModel.purport = cbHelper.getText(getContext());
		String htmlContent = viewModel.buildPage(getTextActVM());
		webController.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "utf-8", null);
		Snackbar toast = Snackbar.make(getTextActivity().getRootLayout(), R.string.txt_preview_html_message, Snackbar.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Shares the translation, a localized purport heading and the purport as plain text, offered
	 * only to the talk package's activities. The heading resource name is 'str_purport_' plus the
	 * language, for example 'str_purport_eng'. getPackageInfo throws NameNotFoundException when
	 * the package is absent, which leads to the store dialog.
	 */
	public void shareWithPurport() {
		try {
			analytics.logEvent(PrefKeys.purportShared, null);
			PackageInfo appInfo = getActivity().getPackageManager().getPackageInfo(AppUtils.talkPackage, 0);

			if (appInfo == null) {
				AppUtils.showMarketDialog(getContext(), AppUtils.talkPackage);
			} else {
				String htmlPurport = AppUtils.getStringResourceByName(context, "str_purport_" + viewModel.language);
				String purportHtml = Html.fromHtml(viewModel.translation) +
						"\n\n" +
						htmlPurport + // Purport
						"\n\n" +
						Html.fromHtml(viewModel.purport);
				shareToApps(viewModel.location.buildFullText(false, context), purportHtml);
			}
		} catch (PackageManager.NameNotFoundException e) {
			AppUtils.showMarketDialog(getContext(), AppUtils.talkPackage);
		}
	}

	/**
	 * Requires network access. The OK handler trims the input; non-empty text is stored in the
	 * view model, a progress dialog is shown and ReportErrorTask starts, and its onPostExecute
	 * dismisses the dialog. Empty text only shows a toast.
	 */
	public void showReportErrorDialog() {
		if (!AppUtils.isNetworkAvailable()) {
			Toast.makeText(getContext(), getResources().getString(R.string.err_noINet), Toast.LENGTH_SHORT).show();
			return;
		}

		// Ask user to input error description and submit button
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		alert.setTitle(AppUtils.resources.getString(R.string.dlg_box_titleSendTextError));
		alert.setMessage(AppUtils.resources.getString(R.string.dlg_box_messageSendTextError));

		// Set an EditText view to get user input
		final EditText input = new EditText(getContext());
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString().trim();
				if (!value.equals("")) {
					viewModel.errorDescription = value;
					progressDialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.msg_PleaseWait));
					new ReportErrorTask().execute();
				} else {
					Toast.makeText(context, "Please enter something", Toast.LENGTH_LONG).show();
				}
			}
		});

		alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { }
		});
		alert.show();
	}

	/**
	 * Opens the search dialog scoped to the current location's item, book, page, chapter and kind.
	 */
	public void openBookDetails() {
		Context mContext = getContext();
		ContentItem item  = viewModel.location;
		AppUtils.showSearchDialog(mContext, item.itemId, item.bookId, item.page,
				item.chapterNo, item.kind,
				viewModel.dbType, viewModel.language, false, false);
	}

	public void showTextNotes() {
		openTextNotesList();
	}

	/**
	 * The suffix '_d' when theme 2 is enabled and the drawable folder name are passed to the page
	 * script, together with a false flag.
	 */
	public void sendWbwClick() {
		String suffix = AppUtils.isTheme2Enabled() ? "_d" : "";
		String wbwSetting = AppUtils.getDrawableMdpiFolder();
		webController.post(new Runnable() {@Override public void run() {
			webController.evaluateJavascript("wbw_clicked('" + suffix + "', '" + wbwSetting + "', false);", null);
		}});
	}

	public void showTranslateDialog() {
		showCompareModeDialog(true);
	}

	public void showCompareDialog() {
		showCompareModeDialog(false);
	}

	/**
	 * Opens the note editor in question mode; 3 is the only command openNoteEditor accepts.
	 */
	public void addQuestionNote() {
		if (AppUtils.licenseChecker.checkFeature(6745638, context, true)) {
			openNoteEditor(3, getResources().getString(R.string.tmenu_addqnote));
		}
	}

	/**
	 * Opens an email chooser whose subject is the add-picture subject followed by the text's
	 * title.
	 */
	public void sendPictureEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subj_addpicture) + " " + viewModel.getTitle());
		try {
			intent.putExtra(Intent.EXTRA_TEXT, "" + getString(R.string.email_body_addpicture));
			startActivity(Intent.createChooser(intent, AppUtils.resources.getString(R.string.send_email_label)));
		} catch (Exception e) {
			AppUtils.showErrorDialog(getContext(), "IGQ9", e);
		}
	}

	/**
	 * A plain bookmark stores the translation as note type 1.
	 */
	public void addPlainBookmark() {
		saveBookmark(false);
	}

	public void addToReadingNow() {
		addToReading(true);
	}

	/**
	 * A translated bookmark stores the transliteration as note type 7.
	 */
	public void addTranslatedBookmark() {
		saveBookmark(true);
	}

	/**
	 * Text zoom is the parent view model's textSize times 1.5, rounded. For example, textSize 100
	 * gives 150 percent, and 67 gives 100.5, which rounds to 101. A null parent view model throws
	 * inside the try and is only reported.
	 */
	public void updateTextSize() {
		try {
			int textZoom = (int) Math.round((compareMode ? getCompareVM().textSize : getTextActVM().textSize) * 1.5);
			webController.setTextZoom(textZoom);
		} catch (Exception e) { ErrorReporter.reportError(e); }
	}

	/**
	 * Flips the stored font preference: a stored 'yes' sets useDefaultFont to false and writes
	 * 'no'; anything else sets it to true and writes 'yes'. commit writes synchronously. The model
	 * is then reloaded from the fragment arguments before the page is rebuilt, so the new flag is
	 * applied.
	 */
	public void toggleFontPreference() {
		String fontSetting = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_font_key), "no");
		viewModel.useDefaultFont = !fontSetting.equals("yes");
		AppUtils.prefs.edit().putString(AppUtils.resources.getString(R.string.pr_font_key), viewModel.useDefaultFont ? "yes" : "no").commit();
		Bundle intentData = getArguments();
		if (compareMode) viewModel.loadForCompare(intentData, getCompareVM());
		else viewModel.loadForActivity(intentData, getTextActVM());
		webController.loadDataWithBaseURL("file:///android_asset/", viewModel.buildPage(compareMode ? getCompareVM() : getTextActVM()), "text/html", "utf-8", null);
	}

	/**
	 * Copies the current purport HTML, which may come from a preview, to the clipboard and logs
	 * the account with the event.
	 */
	public void copyPreviewHtml() {
		Bundle bundle = new Bundle();
		bundle.putString(PrefKeys.uid, AppUtils.loadStoredAccount());
		analytics.logEvent(PrefKeys.devCopyHtml, bundle);
		new ClipboardHelper().setText(getContext(), viewModel.purport);
		Snackbar.make(getTextActivity().getRootLayout(), R.string.dev_mode_html_copied, Snackbar.LENGTH_SHORT).show();
	}

	/**
	 * Copies the whole text, not a selection. It starts with a header of title and reference,
	 * unless skipHeader is set. For special texts with Sanskrit shown, it adds the Devanagari
	 * (unless hidden), the transliteration, and the word-by-word part (unless hidden). Translation
	 * and purport follow. Each part passes through formatSnippet.
	 */
	public void copySelectedText() {
		try {
			CommonViewModel model = getTextActVM();
			String text;
			if (skipHeader) {
				text = "";
			} else {
				text = viewModel.location.buildTitle(true) + "\n" + viewModel.location.buildFullText(false, context) + ":";
			}
			if (viewModel.location.isSpecial && model.showSanskrit) {
				if (!model.hideDevanagari) {
					text = text + formatSnippet(viewModel.sanskrit);
				}
				text = text + formatSnippet(viewModel.translit);
				if (!model.hideWbw) {
					text = text + formatSnippet(viewModel.wbw);
				}
			}
			String withTranslation = text + formatSnippet(viewModel.translation);
			String fullText = withTranslation + formatSnippet(viewModel.purport);
			Toast.makeText(getContext(), AppUtils.resources.getString(R.string.msg_text_copied), Toast.LENGTH_LONG).show();
			((android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(fullText);
		} catch (Resources.NotFoundException e) {
			ErrorReporter.reportError(e);
		}
	}

	/**
	 * Copies the text URL through the host's clipboard manager; the snackbar action opens that URL
	 * in a viewer.
	 */
	public void copyUrl() {
		analytics.logEvent(PrefKeys.urlCopied, null);
		getTextActivity().clipboardManager.setText(viewModel.textUrl);
		Snackbar snackbar = Snackbar.make(getTextActivity().getRootLayout(), getString(R.string.msg_url_copied), Snackbar.LENGTH_LONG);
		snackbar.setAction(R.string.btn_open,
				view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(viewModel.textUrl))));
		snackbar.show();
	}

	/**
	 * Elapsed seconds are (now - readingStartTime) / 1000 with integer division, so 95,400 ms
	 * gives 95; a start time of 0 gives 0. The pending reading entry is cleared before the host
	 * finishes.
	 */
	public void finishReading() {
		long startTime = getTextActivity().viewModel.readingStartTime;
		long seconds = startTime != 0L ? (System.currentTimeMillis() - startTime) / 1000L : 0L;
		viewModel.updateProgress(seconds);
		getTextActivity().viewModel.pendingReading = null;
		getTextActivity().finish();
	}

	/**
	 * The row id goes under PrefKeys.rowId, while language and type use the literal keys
	 * "Language" and "DBType".
	 */
	public static aDisplayTextFragment newInstance(Long palk, String lang, String dbType) {
        aDisplayTextFragment fragment = new aDisplayTextFragment();
		Bundle args = new Bundle();
		args.putLong(PrefKeys.rowId, palk);
		args.putString("Language", lang);
		args.putString("DBType", dbType);
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Returns null in compare mode or when the fragment has no activity.
     */
    aDisplayTextActVM getTextActVM() {
		if (compareMode) return null;
		aDisplayTextAct a = (aDisplayTextAct)getActivity();
		if (a == null) return null;

		return a.viewModel;
	}

    /**
     * The action mode is held by the web controller; setActionMode stores it there.
     */
    public ActionMode getActionMode() { return webController.getActionMode(); }
    /**
     * Returns null outside compare mode or when the fragment has no activity.
     */
    aCompareItemsVM getCompareVM() {
		if (!compareMode) return null;
		aCompareItemsAct a = (aCompareItemsAct)getActivity();
		if (a == null) return null;

		return a.viewModel;
	}

	/**
	 * When true, copySelectedText leaves out the title and reference header.
	 */
	private boolean skipHeader = false;
	/**
	 * Raw HTML of the latest selection, sent in analytics bundles and saved as the highlighted
	 * text of notes created from the editor result.
	 */
	private String highlightText;
	/**
	 * 1 when the latest selection came from the translation block, 2 otherwise; saved with the
	 * notes it creates.
	 */
	private int verseType;

	// Find the adjacent special verse. Returns its text position, or 0 if none was found
	private int findAdjacentText(int direction) {
        // log analytics event
		final Bundle bundle = new Bundle();
		bundle.putString("book", viewModel.location.shortTitle);
		bundle.putString("dblang", dbLang);
		analytics.logEvent(PrefKeys.searchIn, bundle);

		try {
			ArrayList<String> refs = getTextActVM().getWordList();
			int gurrentIdx = refs.indexOf("" + viewModel.location.page + ":" + viewModel.location.chapterNo); // fetch current reference index
			gurrentIdx += direction;

			// Because direction is -1 or 1, the index can only step past the start by going
			// negative, or past the end by reaching exactly size.
			if (gurrentIdx < 0) {
				Toast.makeText(context, AppUtils.resources.getString(R.string.msg_special_texts_reached_begin), Toast.LENGTH_LONG).show();
				return 0;
			}

			if (gurrentIdx == refs.size()) {
				Toast.makeText(context, AppUtils.resources.getString(R.string.msg_special_texts_reached_end), Toast.LENGTH_LONG).show();
				return 0;
			}

			String[] ref = refs.get(gurrentIdx).split(":");
			String ch = ref[0];
			String verse = ref[1];

            return viewModel.findRemoteId(getTextActVM(), ch, verse);

		} catch (Exception e) { ErrorReporter.reportError(e); }
		return 0;
	}
	/**
	 * With the preference at 'ask', a dialog lets the user choose side by side (Yes) or a separate
	 * window (No), and Cancel does nothing. Any other stored value is read again, and 'yes' means
	 * side by side.
	 */
	private void showCompareModeDialog(boolean translate) { // translation = true if callback called from Translate
        String compareSettingKey = getString(R.string.pr_compare_texts_mode_key);
        String compareSetting = AppUtils.prefs.getString(compareSettingKey, "ask");

        if (compareSetting.equals("ask")) {
            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(getContext());
			mAlertDialog.setTitle(translate ? R.string.tmenu_translate : R.string.tmenu_compare);
            mAlertDialog.setMessage(R.string.prompt_compare_mode);

            mAlertDialog.setPositiveButton(AppUtils.resources.getString(R.string.Btn_yes), (dialog, id) -> showComparePicker(translate, true));
            mAlertDialog.setNegativeButton(AppUtils.resources.getString(R.string.Btn_no), (dialog, id) -> showComparePicker(translate, false));
            mAlertDialog.setNeutralButton(AppUtils.resources.getString(R.string.btn_cancel), (dialog, id) -> {
                dialog.dismiss();
            });
            mAlertDialog.show();

        } else { // 'yes' for side by side and 'no' for a separate text window
            boolean sameWindow = AppUtils.prefs.getString(getString(R.string.pr_compare_texts_mode_key), "yes").equals("yes");
            showComparePicker(translate, sameWindow);
        }
    }

	/**
	 * Inserts a note of type 7 holding the transliteration when translate is true, otherwise type
	 * 1 holding the translation. Then it opens the tag editor for the new row. A result of -1 from
	 * the store means the insert failed, and nothing more happens.
	 */
	private void saveBookmark(boolean translate) {
		long rowId;
		try {
			rowId = AppUtils.bookmarkStore.insertNoteDetailed(
					viewModel.dbType,
					viewModel.language,
					viewModel.location.itemId,
					viewModel.location.bookId,
					viewModel.location.page,
					viewModel.location.chapterNo,
					viewModel.recordId,
					(translate ? 7 : 1),
					0,
					0,
					0,
					0L,
					translate ? viewModel.translit.toString() : viewModel.translation,
					"",
					"",
					"");

			analytics.logEvent(translate ? PrefKeys.createNewTag : PrefKeys.addTextToFavs, null);

			if (rowId != -1) openTagEditorForNote(rowId);
		} catch (Exception e) {
			ErrorReporter.reportError(e);
        }
	}

	/**
	 * Creates the pending reading entry only if none exists, stores the elapsed seconds in
	 * readingSeconds and resets the start time to 0. The feature check applies only when
	 * shouldShowNotes is true. A single-page text saves at once. Adding from a later page asks
	 * first: Yes moves the pager to page 0 and calls this again, No saves at the current spot, and
	 * Cancel drops the pending entry.
	 */
	public void addToReading(boolean isAddToReading) {
		try {
			aDisplayTextAct act = getTextActivity();
			if (!act.viewModel.hasPendingReading()) {
				act.viewModel.pendingReading = viewModel.createReadingEntry();
			}
			long startTime = getTextActivity().viewModel.readingStartTime;
			readingSeconds = 0L;
			if (startTime != 0L) {
				readingSeconds = (System.currentTimeMillis() - startTime) / 1000L;
			}
			getTextActivity().viewModel.readingStartTime = 0L;
			if (viewModel.shouldShowNotes() && !AppUtils.licenseChecker.checkFeature(6745645, context, true)) {
				return;
			}
			if (!viewModel.hasMultiplePages()) {
				saveReadingPosition(isAddToReading, false);
				return;
			}
			if (isAddToReading && act.m_vp.getCurrentItem() != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(R.string.tmenu_add_to_reading);
				builder.setMessage(R.string.msg_add_reading_beginning_prompt);
				builder.setCancelable(false);
				builder.setNeutralButton(R.string.btn_cancel, (dialog, id) -> {
					act.viewModel.pendingReading = null;
					dialog.dismiss();
				});
				builder.setPositiveButton(R.string.btn_YES, (dialog, id) -> {
					act.m_vp.setCurrentItem(0);
					addToReading(isAddToReading);
				});
				builder.setNegativeButton(R.string.btn_NO, (dialog, id) -> saveReadingPosition(isAddToReading, false));
				builder.create().show();
			} else if (act.m_vp.getCurrentItem() == 0) {
				saveReadingPosition(isAddToReading, true);
			} else if (!isAddToReading) {
				saveReadingPosition(isAddToReading, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any positive dir becomes 1 and zero or negative becomes -1. mDir is a separate copy because
	 * dir is reassigned and cannot be captured by the runnable.
	 */
	public void scrollPage(int dir) {
		dir = dir > 0 ? 1 : -1;
		if (!AppUtils.licenseChecker.checkFeature(6745641, getContext(), true)) return;
		int mDir = dir;
		webController.post(new Runnable() {@Override public void run() {
			webController.evaluateJavascript("javascript: webviewScrollPage(" + mDir + ");", null);
		}});
	}

	/**
	 * The analytics event is logged and the intent built before the feature check, so a refused
	 * check still logs the event.
	 */
	private void sendToSRReceiver(String textToSR) {
		analytics.logEvent(PrefKeys.srReceiverSearch, null);

		Intent intent = new Intent(getContext(), SRReceiver.class);
		intent.setAction(Intent.ACTION_SEND);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_TEXT, textToSR);
		intent.setType("text/plain");

        if (!AppUtils.licenseChecker.checkFeature(6745624, context, true)) return;
		startActivity(intent);
	}

    // Store the last search and open the search dialog
	private void saveSearchHistory(String textToSearch) {
        // Stores the phrase under one fixed key, replacing the previous one, before the search
        // dialog opens with page -1 and an empty chapter.
        String key = "GBSearchHistoryLAST_Used";
        AppUtils.prefs.edit().putString(key, textToSearch).commit();

        ContentItem item  = viewModel.location;
		AppUtils.showSearchDialog(context, item.itemId, item.bookId, -1,
                "", item.kind, viewModel.dbType, viewModel.language, false, false);
    }

	/**
	 * Shows the copy-error snackbar and returns false for null or empty text; every other string
	 * passes, including whitespace.
	 */
	private boolean isTextNotEmpty(String text) {
		if (text == null || text.isEmpty()) {
			Snackbar toast = Snackbar.make(getTextActivity().getRootLayout(), R.string.msg_error_copy_text, Snackbar.LENGTH_SHORT);
			toast.show(); return false;
		}
		return true;
	}

    /**
     * Queries every activity that accepts a plain-text SEND and keeps those whose package name
     * contains the talk package. The first kept intent becomes the chooser's main intent and the
     * rest go into EXTRA_INITIAL_INTENTS. When nothing matches, nothing is started.
     */
    private void shareToApps(String subject, String msg) {
        List<Intent> targeted_share_intents = new ArrayList<>();
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share_intent, 0);

        if (!resInfo.isEmpty()) {
            System.out.println("Have package");
            for (ResolveInfo resolveInfo : resInfo) {
                String packagename = resolveInfo.activityInfo.packageName;
                Log.i("Package Name", packagename);

                if (packagename.contains(AppUtils.talkPackage)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packagename, resolveInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    msg = AppUtils.applyDiacritics(msg, viewModel.language);
                    intent.putExtra(Intent.EXTRA_TEXT, msg);
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.setPackage(packagename);
                    targeted_share_intents.add(intent);
                }
            }

            if (!targeted_share_intents.isEmpty()) {
                System.out.println("Have Intent");
                Intent chooserIntent = Intent.createChooser(targeted_share_intents.remove(0), "Choose app to read");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targeted_share_intents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            } else {
                System.out.println("Do not Have Intent");
            }
        }
    }

    /**
     * Asks the host to move to the previous (-1) or next (1) text.
     */
    public void showSiblingText2(int direction) {
        ((aDisplayTextAct)getActivity()).showSiblingText(direction);
    }

    /**
     * Static forwarder that lets code outside this class reach the private openTagEditor.
     */
    static void access$5300(aDisplayTextFragment fragment, long noteId) {
        fragment.openTagEditor(noteId);
    }

    /**
     * Saves the selection as a note whose first argument, 4, is the type later given to
     * confirmHighlight. The current verseType and pageType are also passed. If the feature check
     * fails, lastNoteId stays at the -1 set by the action listener, so no tag editor or highlight
     * follows.
     */
    private void addNote(int pageType, String textToSave) {
        if (!AppUtils.licenseChecker.checkFeature(6745626, context, true)) return;
		long noteId = viewModel.insertNote(4, verseType, -1, -1, pageType, textToSave, "", "", "");
		lastNoteId = noteId;
		analytics.logEvent(PrefKeys.addFavorite, null);
    }

    /**
     * Static forwarder that lets code outside this class reach the private removeNote.
     */
    static void access$5400(aDisplayTextFragment fragment, Cursor cursor, long noteId) {
        fragment.removeNote(cursor, noteId);
    }

	/**
	 * Converts HTML to plain text and adds two leading newlines only when the result is longer
	 * than 5 characters, so empty or very short parts add no blank lines. For example, '<b>Om</b>'
	 * becomes 'Om' with no prefix.
	 */
	private String formatSnippet(String text) {
		String translation = Html.fromHtml(text).toString();
		if (translation.length() > 5) {
			translation = "\n\n" + translation;
		}
		return translation;
	}


    /**
     * Copies the share text built from the reference and the selection, then a newline and the
     * text URL, and logs the URL and raw selection.
     */
    private void copyWithLink(String verseRef, String text) {
		if (!isTextNotEmpty(text)) return;
		ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		String finalText = viewModel.buildShareText(verseRef, text) + "\n" + viewModel.textUrl;
		cm.setText(finalText);

		final Bundle bundle = new Bundle();
		bundle.putString("text_url", viewModel.textUrl);
		bundle.putString("hl_text", highlightText);
		analytics.logEvent(PrefKeys.linkCopied, bundle);
	}

	/**
	 * The body has the form reference, colon, quoted text; a reference R with text T gives R: "T".
	 */
	private void shareQuote(String verseRef, String text) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		String shareBody = verseRef + ": " + "\"" + text + "\"";
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, AppUtils.resources.getString(R.string.share_title)));
	}

	/**
	 * scrollText is the page's getScroll result as a number string. It is parsed as a float and
	 * truncated, so '1234.7' gives 1234. Locations whose kind is not 4 store 0 as the book id. A
	 * parse or store failure is reported, and no snackbar is shown.
	 */
	private void bookmarkScrollPosition(String scrollText) {
		try {
			long scrollY = (long) Float.parseFloat(scrollText);
			AppUtils.bookmarkStore.upsertBookmark(viewModel.location.itemId,
					viewModel.location.kind == 4 ? viewModel.location.bookId : 0,
					viewModel.location.displayTitle, viewModel.recordId, scrollY, viewModel.language, viewModel.dbType);
			Snackbar snackbar = Snackbar.make(getCoordinatorLayout(), R.string.message_Bookmarked2, Snackbar.LENGTH_LONG);
			TextView view = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
			// The snackbar's text view gets a bookmark icon on its left, padded by
			// snackbar_icon_padding.
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bookmark_volumes, 0, 0, 0);
			view.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
			snackbar.show();
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}

    /**
     * The layout and web view always match: variant 1 uses the std layout and webview_std,
     * otherwise the other layout and webview_x. The search bar is wired only for the page the
     * search opened. Next and Prev wrap around: with 5 results, Next from 5 goes to 1 and Prev
     * from 1 goes to 5. The index before the change is passed so the script can unmark it.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int varId = getLayoutVariant();
        int layoutId = (varId == 1) ? R.layout.text_display_fragment_std : R.layout.text_display_fragment_x;

		rootView = inflater.inflate(layoutId, container, false);
		ButterKnife.bind(this, rootView);
		if (varId == 1) webController.setWebView(webview_std);
		else webController.setWebView(webview_x);

		if (!compareMode) {
			if (viewModel.isSameText(getTextActVM())) {
				m_searchBar.setVisibility(View.VISIBLE);
				m_srchQuery.setText(viewModel.searchQuery);
                m_srchResults.setText(viewModel.searchResultIndex + "/" + viewModel.searchResultCount);
                m_srchBtnClose.setOnClickListener(v -> {
                    m_srchQuery.setText("");
                    m_srchResults.setText("");
                    m_searchBar.setVisibility(View.GONE);
                    clearSearchHighlights();
                });
				m_srchBtnNext.setOnClickListener(v -> {
					int previousPage = viewModel.searchResultIndex;
					if (viewModel.searchResultIndex < viewModel.searchResultCount) viewModel.searchResultIndex++;
					else viewModel.searchResultIndex = 1;
					webController.post(new Runnable() { @Override public void run() {
						webController.evaluateJavascript("javascript: highlight_search_result(" + viewModel.searchResultIndex + ", " + previousPage + ");", null);
					}});
					m_srchResults.setText(viewModel.searchResultIndex + "/" + viewModel.searchResultCount);
				});
				m_srchBtnPrev.setOnClickListener(v -> {
					int previousPage = viewModel.searchResultIndex;
					if (viewModel.searchResultIndex > 1) viewModel.searchResultIndex--;
					else viewModel.searchResultIndex = viewModel.searchResultCount;
					webController.post(new Runnable() { @Override public void run() {
						webController.evaluateJavascript("javascript: highlight_search_result(" + viewModel.searchResultIndex + ", " + previousPage + ");", null);
					}});
					m_srchResults.setText(viewModel.searchResultIndex + "/" + viewModel.searchResultCount);
				});
			}
			setupPageButtons();
		}
		return rootView;
	}

	/**
	 * The host's prepareSaveReading runs first, and the toolbar height is captured now, but the
	 * scroll offset arrives later from getScroll. An offset that cannot be parsed is reported and
	 * falls back to 0. readingSeconds is read when the callback runs. When adding to the reading
	 * list, saveNote's result picks the message: true means added, false means updated.
	 */
	private void saveReadingPosition(final boolean isAddToReading, final boolean isFromTop) {
		getTextActivity().prepareSaveReading();
		final int toolbarHeight = getToolbarHeight();
		webController.post(new Runnable() { @Override public void run() {
			webController.evaluateJavascript("javascript: getScroll();", new ValueCallback<String>() {
				@Override public void onReceiveValue(String textScrollTo) {
					try {
						int textScroll = 0;
                        try {
                            textScroll = (int) Float.parseFloat(textScrollTo);
                        } catch (Exception e) { ErrorReporter.reportError(e); }

                        boolean isSuccess = viewModel.saveNote(
                                textScroll, toolbarHeight, readingSeconds,
                                isFromTop,
                                isAddToReading
                        );
                        // toggle the flag so that observers reload their data
                        Boolean isDataReady = AppUtils.dataReady.getValue();
                        AppUtils.dataReady.setValue(!isDataReady);

                        if (isAddToReading) {
                            Snackbar snackbar = Snackbar.make(getTextActivity().getRootLayout(),
                                    isSuccess ? R.string.msg_add_reading : R.string.msg_update_reading,
                                    Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        }
					} catch (NumberFormatException e) { ErrorReporter.reportError(e); }
				}
			});
		}});
	}

	/**
	 * Copies the share text built from the reference and the selection, without the URL, after
	 * logging the URL and raw selection.
	 */
	private void copyWithRef(String ref, String text) {
		if (!isTextNotEmpty(text)) return;

		final Bundle bundle = new Bundle();
		bundle.putString("text_url", viewModel.textUrl);
		bundle.putString("hl_text", highlightText);

		ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		analytics.logEvent(PrefKeys.refCopied, bundle);

		cm.setText(viewModel.buildShareText(ref, text));
	}


	/**
	 * Opens TagEdit in tags mode 1 without waiting for a result, unlike openTagEditorForNote,
	 * whose request code lets a cancel undo the highlight.
	 */
	private void openTagEditor(long noteId) {
		Intent intent = new Intent(context, TagEdit.class);
		intent.putExtra(PrefKeys.tagEditNoteId, noteId);
		intent.putExtra(PrefKeys.tagEditTagsMode, 1);
		if (!AppUtils.licenseChecker.checkFeature(6745639, context, true)) return;
		startActivity(intent);
	}


    /**
     * Loads the page first. Then, in reader mode, it binds this fragment's model to the host only
     * when this is the record the activity currently points at, and finally applies the page-mode
     * controls.
     */
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadPage();
		if ((!compareMode) && (viewModel.recordId == getTextActVM().textRowId)) {
			getTextActivity().bindViewModel(viewModel);
		}
		updatePageControls();
	}

	public void scrollToTop() {
	}

	/** Called when this page becomes the current page of the pager: applies the text size and page mode set meanwhile. */
	public void onViewReady() {
		updateTextSize();
		updatePageControls();
	}

    /**
     * Builds a themed dialog whose custom title shows the note's type icon, the type title and its
     * tags. Tags get a '#: ' prefix, or a no-tag message when there are none. For types other than
     * 4 it also shows the comment, which opens DisplayNoteActivity when tapped. The cursor is
     * closed whether or not a row was found. Item taps go to NoteMenuClickListener with the row
     * id.
     */
    public void showNoteMenu(long rowid) {
        try {
            String tagName = AppUtils.bookmarkStore.getTagNames(rowid);

            int themeId = AppUtils.getThemeStyle(context);
            int alertThemeId = AppUtils.getThemeResourceId(context, themeId, R.attr.myAlertDialogTheme);

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, alertThemeId));
            View customTitle = getLayoutInflater().inflate(R.layout.text_note_popupmenu_title, null);

            if (customTitle != null) {
                Cursor aNote = AppUtils.bookmarkStore.queryNoteById(rowid);
                if (aNote.moveToFirst()) {
                    int type = aNote.getInt(aNote.getColumnIndex(UserDataHelper.typeColumn));

                    ImageView headerIcon = customTitle.findViewById(R.id.header_icon);
                    headerIcon.setImageResource(AppUtils.getIconForType(type));

                    AutoResizeTextView titleText1 = customTitle.findViewById(R.id.titlebar1);
                    titleText1.setText(AppUtils.bookmarkStore.getNoteTypeTitle(aNote));

                    AutoResizeTextView titleText2 = customTitle.findViewById(R.id.titlebar2);
                    if (tagName.equals("")) {
                        titleText2.setText(AppUtils.resources.getString(R.string.no_tag_defined));
                    } else {
                        titleText2.setText("#: " + tagName);
                    }

                    if (type != 4) {
                        TextView titleText3 = customTitle.findViewById(R.id.title3);
                        titleText3.setVisibility(View.VISIBLE);
                        String comment = aNote.getString(aNote.getColumnIndex(UserDataHelper.commentColumn));
                        titleText3.setText(comment);
                        titleText3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The title comes from the book name in compare mode, or from the
                                // reader's position otherwise; trim removes the leading space when
                                // it is empty.
                                String title = compareMode ? viewModel.location.bookName : getTextActVM().position.title;
                                String verseRef = viewModel.location.buildFullText(true, context);
                                String verseTitle = (title + " " + verseRef).trim();
                                Intent intent = new Intent(context, DisplayNoteActivity.class);
                                intent.putExtra(PrefKeys.displayNoteId, rowid);
                                intent.putExtra(PrefKeys.displayNoteTextNoAbbrev, verseTitle);
                                startActivity(intent);
                            }
                        });
                    }
                }
                aNote.close();
            }

            mBuilder.setCustomTitle(customTitle);
            mBuilder.setItems(
                    AppUtils.resources.getStringArray(R.array.text_note_popupmenu_items),
                    new NoteMenuClickListener(this, rowid)
            );
            AlertDialog mDialog = mBuilder.create();
            mDialog.show();
            AppUtils.styleDialogTitle(mDialog);

        } catch (Exception e) { AppUtils.showErrorDialog(context, "781P", e); }
    }

    /**
     * Request code 2008 makes onActivityResult remove the page highlight for the returned note id
     * when the editor is cancelled.
     */
    public void openTagEditorForNote(long rowId) {
        Intent intent = new Intent(context, TagEdit.class);
        intent.putExtra(PrefKeys.tagEditNoteId, rowId);
        if (!AppUtils.licenseChecker.checkFeature(6745628, context, true)) return;
        startActivityForResult(intent, 2008);
    }

    // if sameWindow is true, both texts are shown side by side
    private void showComparePicker(boolean translate, final boolean sameWindow) {
        // Chooses between the reader's translation list and its comparable-book list. An empty
        // list shows a toast. Exactly one item opens directly, with no menu and no analytics
        // event. More items show a popup anchored to the harekrishna view, where each item's id is
        // its list index, and the disabled heading cannot be chosen.
        try {
            ArrayList<ComparableBook> comparableItems = translate
                    ? getTextActVM().translationItems
                    : getTextActVM().compareItems;

            if (comparableItems.size() == 0) {
                Toast.makeText(context, AppUtils.resources.getString(R.string.msg_no_comparable_books), Toast.LENGTH_LONG).show();
                return;
            }

            if (comparableItems.size() == 1) {
                ComparableBook compared = comparableItems.get(0);
                openCompareItem(compared, sameWindow);
                return;
            }

            View anchor = getTextActivity().findViewById(R.id.harekrishna);
            int styleIdx = AppUtils.getThemeStyle(context);
            int themeId = AppUtils.getThemeResourceId(context, styleIdx, R.attr.mainMenuStyle_txt);
            Context c = new ContextThemeWrapper(context, themeId);
            final ContextMenuPopup popup = new ContextMenuPopup(c, anchor);

            MenuItem heading = popup.getMenu().add(Menu.NONE, 100, Menu.NONE,
                translate ? R.string.msg_please_translate : R.string.msg_please_compare
            );
            heading.setEnabled(false);

            for (int i = 0; i < comparableItems.size(); i++) {
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, Html.fromHtml(comparableItems.get(i).getTitle()));
            }
            final Bundle bundle = new Bundle();
            bundle.putString("compare_code", viewModel.location.shortTitle);
            bundle.putString("dblang", dbLang);

            if (sameWindow) {
                analytics.logEvent(translate ? PrefKeys.translateSs : PrefKeys.compareSs, bundle);
            } else {
                analytics.logEvent(translate ? PrefKeys.translate : PrefKeys.compareFlag, bundle);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override public boolean onMenuItemClick(MenuItem item2) {
                    int i = item2.getItemId();
                    ComparableBook comparableItem = comparableItems.get(i);

                    openCompareItem(comparableItem, sameWindow);
                    return true;
                }
            });
            popup.setShowIcons(false);
            popup.show();

        } catch (Exception e) { AppUtils.showErrorDialog(context, "TSPF", e); }
    }

    /**
     * findVerseId returns -1 when the compared book has no matching text. Side by side sends both
     * texts' language, type and row, plus the reader's Sanskrit and word-by-word flags, to
     * aCompareItemsAct, behind a feature check. Otherwise the other text opens alone at scroll 0,
     * with the loading dialog shown.
     */
    private void openCompareItem(ComparableBook comparableItem, boolean sameWindow) {
        if (comparableItem == null) return;

        try {
			// Get the id of the matching text in the compared book
			long textId = viewModel.findVerseId(comparableItem);
			if (textId == -1) {
				Toast.makeText(context, R.string.msg_text404, Toast.LENGTH_LONG).show();
				return;
			}

            if (sameWindow) { // open side by side
                if (!AppUtils.licenseChecker.checkFeature(6745644, context, true)) return;
				Intent intent = new Intent(context, aCompareItemsAct.class);
				intent.putExtra(PrefKeys.dbLang1, viewModel.language);
				intent.putExtra(PrefKeys.dbType1, viewModel.dbType);
				intent.putExtra(PrefKeys.textRow1, viewModel.recordId);
				intent.putExtra(PrefKeys.dbLang2, comparableItem.language);
				intent.putExtra(PrefKeys.dbType2, comparableItem.dbType);
				intent.putExtra(PrefKeys.textRow2, textId);
				intent.putExtra(PrefKeys.showSanskrit, getTextActivity().viewModel.showSanskrit);
                intent.putExtra(PrefKeys.hideWbw, getTextActivity().viewModel.hideWbw);
                startActivity(intent);

            } else { // open on its own
				Intent intent = new Intent(context, AppUtils.getDisplayActivityClass());
				intent.putExtra(PrefKeys.language, comparableItem.language);
				intent.putExtra(PrefKeys.dbTypePref, comparableItem.dbType);
				intent.putExtra(PrefKeys.rowId, textId);
				intent.putExtra(PrefKeys.scroll, 0);
				AppUtils.showLoadingDialog(context);
				startActivity(intent);
			}
		} catch (Exception e) { e.printStackTrace(); ErrorReporter.reportError(e); }
    }

	/**
	 * Reads the page's scroll offset asynchronously and passes the answer to
	 * bookmarkScrollPosition.
	 */
	public void requestScrollPosition() {
		webController.post(new Runnable() {
			@Override public void run() {
				webController.evaluateJavascript("javascript: getScroll();", new ValueCallback<String>() {
					@Override public void onReceiveValue(String textScrollTo) {
						bookmarkScrollPosition(textScrollTo);
					}
				});
			}
		});
	}

	/**
	 * -1 means the latest command created no note.
	 */
	private long lastNoteId = -1;

	/**
	 * The feature check runs after the builder is created, so when it fails nothing is shown. On
	 * OK, a question becomes type 2 and a comment type 3, and the typed text is saved as the
	 * comment, even when it is empty. A real id opens the tag editor and confirms the highlight
	 * with that type.
	 */
	private void showAddNoteDialog(final int cmd, int noteType, final String text) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getResources().getString(cmd == R.id.cab_menu_question ? R.string.menu_add_question : R.string.menu_add_note));
		alert.setMessage("");

		if (!AppUtils.licenseChecker.checkFeature(6745627, context, true)) return;
		final EditText input = new EditText(context);
		alert.setView(input);

		alert.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				int pageType = cmd == R.id.cab_menu_question ? 2 : 3;
				lastNoteId = viewModel.insertNote(pageType, verseType, -1, -1, noteType, text, "", value, "");
				if (lastNoteId != -1) {
					openTagEditorForNote(lastNoteId);
					confirmHighlight(pageType, lastNoteId);
				}
			}
		});

		alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	/**
	 * Only cmd 3 is handled. The editor's result returns under request code 1008.
	 */
	private void openNoteEditor(int cmd, String text) {
		if (cmd != 3) return;
		Intent intent = new Intent(getContext(), NoteEditor.class);
		intent.putExtra(PrefKeys.noteEditAction, 1);
		intent.putExtra(PrefKeys.noteEditTitleBar, text);
		startActivityForResult(intent, 1008);
	}

	/**
	 * Unwraps the element whose id is the note id: each child is moved before it, then the element
	 * itself is removed, so the text stays but the highlight span is gone.
	 */
	private void removeHighlight(long mark_id) {
		try {
			String callback = "(function removeSelection() {" +
					"var element = document.getElementById('" + mark_id + "');" +
					"var parent = element.parentNode;" +
					"while(element.firstChild) parent.insertBefore(element.firstChild, element);" +
					"parent.removeChild(element); " +
					"  })()";

			webController.post(new Runnable() {
				@Override public void run() {
					webController.evaluateJavascript(callback, null);
				}
			});
		} catch (Exception e) {
			e.printStackTrace(); ErrorReporter.reportError(e);
		}
	}

	/**
	 * For 1008 with RESULT_OK, the selected text and comment are read, and if both are empty
	 * nothing is saved. A question is stored as type 2, otherwise type 3, together with the latest
	 * selection's verseType and raw HTML, and then the tag editor opens. For 2008, a cancelled tag
	 * editor that returned data removes the highlight for PARAM_NOTEID.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
			case 1008:
				if (resultCode != Activity.RESULT_OK) return;
				final Bundle extras = intent.getExtras();
				String selectedText = extras.getString(NoteEditor.EXTRA_SELECTED_TEXT);
				String noteCommentText = extras.getString(NoteEditor.EXTRA_NOTE_COMMENT);
				if (noteCommentText.equals("") && selectedText.equals("")) return;
				boolean isAddQuestion = extras.getBoolean(NoteEditor.EXTRA_IS_QUESTION);
				int noteTypeId = isAddQuestion ? 2 : 3;
				final Bundle bundle = new Bundle();
                bundle.putString("text_url", viewModel.textUrl);
                bundle.putString("hl_text", highlightText);
                bundle.putString("note_text", noteCommentText);
				analytics.logEvent(isAddQuestion ? PrefKeys.addedQuestion : PrefKeys.addedNote, bundle);
                UserDataHelper db = AppUtils.bookmarkStore;
                long noteId = db.insertNoteDetailed(
                    viewModel.dbType,
                    viewModel.language,
                    viewModel.location.itemId,
                    viewModel.location.bookId,
                    viewModel.location.page,
                    viewModel.location.chapterNo,
                    viewModel.recordId,
                    noteTypeId,
                    verseType,
                    -1,
                    -1,
                    0L,
                    highlightText,
                    selectedText,
                    noteCommentText,
                    ""
                );
                if (noteId != -1) openTagEditorForNote(noteId);
				break;
			case 2008: // called when the tag editor is closed
				if (resultCode == Activity.RESULT_CANCELED && intent != null) {
					removeHighlight(intent.getExtras().getLong("PARAM_NOTEID"));
				}
				break;
		}
	}

	/**
	 * Deletes the stored note first, then asks the page to remove the selection span with the same
	 * id.
	 */
	private void removeNote(Cursor cursor, long noteId) {
		try {
			AppUtils.bookmarkStore.deleteNote(noteId);
			webController.post(new Runnable() {
				@Override public void run() {
					webController.evaluateJavascript("javascript: removeSelection(" + noteId + ");", null);
				}
			});
		} catch (Exception e) {
			e.printStackTrace(); ErrorReporter.reportError(e);
		}
	}

	// Gives the temporary highlight its note id and the color of the note type
	private void confirmHighlight(int noteType, long noteId) {
		// noteType picks from the list [question, note, highlight] at index noteType - 2, so 2
		// gives the question colour, 3 the note colour and 4 the highlight colour. Colours come
		// from GB_N or GB_O depending on theme 2, are masked to 24 bits and formatted as
		// '#RRGGBB', so 0xFF336699 gives '#336699'. The 'temp_hl_001' span takes the note id as
		// its id, plus an onclick that reports that id.
		try {
			int styleId;
			if (AppUtils.isTheme2Enabled()) {
				styleId = R.style.GB_N;
			} else {
				styleId = R.style.GB_O;
			}
			int questionColor = AppUtils.getThemeColor(AppUtils.appContext, styleId, R.attr.dt_text_highlight_color_quest);
			int noteColor = AppUtils.getThemeColor(AppUtils.appContext, styleId, R.attr.dt_text_highlight_color_note);
			int highlightColor = AppUtils.getThemeColor(AppUtils.appContext, styleId, R.attr.dt_text_highlight_color_highl);
			String callback = "(function confirm() {var span = document.getElementById('temp_hl_001');        span.setAttribute('id','"
					+ noteId + "');        span.style.backgroundColor = '" + (new String[]{String.format("#%06X",
					questionColor & 0xffffff), String.format("#%06X", noteColor & 0xffffff),
					String.format("#%06X", highlightColor & 0xffffff)})[noteType - 2]
					+ "';        span.setAttribute('onclick','JSInterface.hl_click(" + noteId + ")');   })()";
			webController.post(new Runnable() {
				@Override public void run() {
					webController.evaluateJavascript(callback, null);
				}
			});
		} catch (Exception e) {
			e.printStackTrace(); ErrorReporter.reportError(e);
		}
	}

	/**
	 * Stores the selection action mode in the web controller, where getActionMode reads it back.
	 */
	public void setActionMode(ActionMode mode) {
		webController.setActionMode(mode);
	}

    /**
     * compareMode must be set before getCompareVM or getTextActVM is called, because each returns
     * null in the other mode. Load failures show an error dialog rather than crashing.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
			context = getContext();
            viewModel = ViewModelProviders.of(this).get(aDisplayTextFragVM.class);
			compareMode = getActivity().getClass().equals(aCompareItemsAct.class);
            Bundle intentData = getArguments();

			if (compareMode) viewModel.loadForCompare(intentData, getCompareVM());
			else viewModel.loadForActivity(intentData, getTextActVM());

			analytics = FirebaseAnalytics.getInstance(getContext());

		} catch (Exception e) { AppUtils.showErrorDialog(getContext(), "BMI2", e); }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	/**
	 * Created in onCreate; methods that log events expect it to be set.
	 */
	private FirebaseAnalytics analytics;
    /**
     * Language code used for diacritics in the web search and in analytics bundles; it starts as
     * 'eng'.
     */
    public String dbLang = "eng";
    View rootView;
    /**
     * Set when a report is started, and dismissed in ReportErrorTask.onPostExecute.
     */
    private DialogInterface progressDialog;

    /**
     * Posts the error report on a background thread, with the product id, description, text
     * reference, database alias, language and database version as form fields. It always returns
     * 1, even when the post throws, so onPostExecute shows the same message either way.
     */
    private class ReportErrorTask extends AsyncTask<Void, Void, Integer> {
        @Override protected Integer doInBackground(Void... params) {
            try {
                HashMap<String, String> reportParams = new HashMap<>();
				reportParams.put("user", LicenseChecker.productId);
                reportParams.put("description", viewModel.errorDescription);
                reportParams.put("text_location", viewModel.textDb.buildReference(viewModel.recordId));
				reportParams.put("gb_alias", viewModel.dbType);
                reportParams.put("gb_lang", viewModel.language);
                reportParams.put("db_version", String.valueOf(viewModel.textDb.getDbVersion()));

                AppUtils.httpPost(AppUtils.serverUrl + "/upd/text_err_report.php", reportParams);
            } catch (Exception e) { e.printStackTrace(); ErrorReporter.reportError(e); }
            return 1;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Returns early when the fragment no longer has an activity, before touching any
            // views.
            if (getActivity() == null) return;
            progressDialog.dismiss();
            Snackbar snackbar = Snackbar.make(getTextActivity().getRootLayout(),
                    AppUtils.resources.getString(R.string.msg_ReportReceived), Snackbar.LENGTH_LONG);
			snackbar.setAction(getString(R.string.btn_open), new View.OnClickListener() {
				@Override public void onClick(View v) {
					// The report list URL carries the database type, language and database version
					// as query parameters.
					String errorUrl = getString(R.string.url_text_errors_full_list) +
							"?db="      + viewModel.dbType +
							"&lang="    + viewModel.language +
							"&dbversion=" + viewModel.textDb.getDbVersion();
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(errorUrl));
					startActivity(i);
				}
			});
            snackbar.show();
        }
    }
}

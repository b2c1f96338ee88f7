/*
 * Shows one stored note, looked up by the id in the fragment arguments, together with its linked
 * text when it has one. onCreate loads the note and the saved font-size step, onCreateView binds
 * the views, wires the click handlers and creates the PagedScrollHelper, and then bindNote(1)
 * fills the whole form. onResume calls bindNote(2) to reread subject, content and tags after the
 * editor or tag screens return, then restores the scroll position. Types 5 and 6 show only subject
 * and content; other types open a text database through AppUtils.libraryManager and show the book,
 * chapter and verse.
 */
package com.syvero.reader;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import android.text.Html;
import android.text.util.Linkify;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syvero.reader.compare.ErrorReporter;
import com.google.firebase.analytics.FirebaseAnalytics;

public class DisplayNoteFragment extends Fragment {

  /**
   * Read in onCreate from the "DisplayNote_NOTEID" argument; it is the key for every bookmarkStore
   * lookup and is passed to the tag and editor screens.
   */
  private long noteId = 0;// id of the content being displayed
  private PagedScrollHelper scrollHelper;
  private BookData note;
  /**
   * Number of book levels in the linked database, fetched once while still 0; a value above 2
   * turns on the chapter lookup, and it is passed on to the chapter screen.
   */
  private int bookIndex = 0;
  /**
   * Taken in onPause, saved under "mScrollPos" in onSaveInstanceState, read back in
   * onActivityCreated and applied in onResume; 0 means no scroll is restored.
   */
  private int scrollPosition = 0;
  private Context context;
  private String textNoAbbrev;
  GitaDatabase bibleDb;
  /**
   * Stays -1 when no verse row was found; openEditor sends the verse extras only when it is not
   * -1.
   */
  long verseId = -1;
  String verseText;
  /**
   * Font step, changed by 2 per menu tap and kept in prefs; it is added to a base of 18 for the
   * note and text views and 14 for the verse view, so two increases give 22 and 18.
   */
  int fontSizeInc = 0;
  /**
   * True unless the font preference is "yes"; when true the bundled gt.ttf typeface is used and
   * the diacritics conversion is skipped.
   */
  private boolean plainText = false;
  /**
   * String resource for the header title, set by bindNote(1) and reused by openEditor to build the
   * editor header.
   */
  int headerTitleRes;
  private String dbName;
  private String dbLanguage;
  /**
   * A type 1 note with refNumber 0; such a note keeps the go-to-text icon hidden, and its own text
   * replaces the database verse text.
   */
  private boolean isUserNote = false;
  /**
   * bookNumber, verseNumber, chapterNumber and passageText come from the chapter row in bindNote
   * and feed openChapter; they keep their defaults when no chapter row was read.
   */
  private int bookNumber;
  private int verseNumber;
  private int chapterNumber;
  private String passageText;
  /**
   * True when refNumber is not 0; it hides the subject and is passed to the editor.
   */
  private boolean isPublic;
  private FirebaseAnalytics analytics;

  // Controls bound by DisplayNoteFragment_ViewBinding
  // ----------------------------
  PScrollView m_Scroll;
  /**
   * These fields are null until ButterKnife.bind runs in onCreateView.
   */
  AutoResizeTextView m_atvHeaderTitle;
  AutoResizeTextView m_atvHeaderSubTitle;
  AutoResizeTextView m_atvBookTitle;
  AutoResizeTextView m_atvChapterTitle;
  TextView m_atvVerse;
  TextView m_tvGitaText;
  TextView m_atvTags;
  TextView m_tvNoteSubj;
  TextView m_tvNote;
  ImageView m_EditTagsIcon;
  ImageView m_EditNoteIcon;
  LinearLayout mHeaderView;
  ImageView mMainMenuButton;
  ImageView m_ivGoToText;

  /**
   * Shows the options menu anchored to the given view.
   */
  @SuppressLint("RestrictedApi")
  private void showOptionsMenu(View anchorView) {
    try {
      // The themed wrapper from the mainMenuStyle attribute styles the shown popup; the PopupMenu
      // is used only to inflate and hold the items.
      int themeStyle = AppUtils.getThemeStyle(getActivity());
      ContextThemeWrapper ctxWrapper = new ContextThemeWrapper(getActivity(), AppUtils.
          getThemeResourceId(getActivity(), themeStyle, R.attr.mainMenuStyle));
      PopupMenu mPopup = new ContextMenuPopup(context, anchorView);

      mPopup.inflate(R.menu.note_display_menu);

      // The menu title shows the opposite of the current state, so an enabled paged scroll reads
      // as "disable".
      boolean scrollEnabled = scrollHelper.isPagedScrollEnabled();

      // Set up enable/disable
      Menu popupMenu = mPopup.getMenu();
      popupMenu.findItem(R.id.tmenu_paged_scroll).setTitle(AppUtils.resources.getString(
          scrollEnabled ? R.string.tmenu_paged_scroll_disable : R.string.tmenu_paged_scroll_enable));

      mPopup.setOnMenuItemClickListener(item -> {
        switch (item.getItemId()) {
          case R.id.tmenu_font_dec:
            // Each step is written to prefs at once, reapplied to the views, and the pages are
            // recomputed because the text height changed.
            fontSizeInc -= 2;
            AppUtils.prefs.edit().putInt("NoteDisplay_fontsize_inc", fontSizeInc).commit();
            applyTextSizes();
            scrollHelper.refreshPages();
            return true;

          case R.id.tmenu_font_inc:
            fontSizeInc += 2;
            AppUtils.prefs.edit().putInt("NoteDisplay_fontsize_inc", fontSizeInc).commit();
            applyTextSizes();
            scrollHelper.refreshPages();
            return true;

          case R.id.tmenu_home:
            // Start mode 0 is passed to the home screen.
            Intent myIntent = new Intent(getActivity(), cCentral.class);
            myIntent.putExtra(PrefKeys.EXTRA_START_MODE, 0);
            startActivity(myIntent);
            return true;

          case R.id.tmenu_nightmode:
            AppUtils.toggleDayNight(getActivity(), analytics);
            return true;

          case R.id.tmenu_paged_scroll:
            scrollHelper.togglePagedScroll();
            return true;

          default:
            return false;
        }
      });

      // The menu is cast to MenuBuilder so that MenuPopupHelper can force the icons to show; this
      // restricted API is why the method suppresses the lint check.
      MenuPopupHelper mPopupMenu = new MenuPopupHelper(ctxWrapper, (MenuBuilder) mPopup.getMenu(), anchorView);
      mPopupMenu.setForceShowIcon(true);
      mPopupMenu.setGravity(Gravity.START);
      mPopupMenu.show();

    } catch (Exception e) {
      // Any failure while building the menu is shown as a toast rather than thrown.
      Toast.makeText(context, "Error showing menu:" + e.getMessage(), Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // On a fresh start scrollPosition stays 0, so onResume does not scroll.
    if (savedInstanceState == null) {
      return;
    }
    // Restore last state for scrollPosition
    scrollPosition = savedInstanceState.getInt("mScrollPos");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getActivity();
    analytics = FirebaseAnalytics.getInstance(context);
    // The note must be loaded here, before onCreateView, because the icon choice, visibility rules
    // and bindNote all read it.
    noteId = this.getArguments().getLong("DisplayNote_NOTEID");
    note = AppUtils.bookmarkStore.getNote(noteId);
    fontSizeInc = AppUtils.prefs.getInt("NoteDisplay_fontsize_inc", 0);
    Bundle params = new Bundle();
    params.putString("type", typeSymbol(note.type));
    // User notes are type 1 with no reference number; the flag controls the go-to-text icon and
    // the verse text source.
    isUserNote = note.type == 1 && note.refNumber == 0;
    // The event records the note type as the short symbol from typeSymbol.
    analytics.logEvent(PrefKeys.EVENT_DISPLAY_NOTE, params);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = null;
    try {
      view = inflater.inflate(R.layout.fragment_display_note, container, false);

      // Bind the views
      ButterKnife.bind(this, view);

      // Edit tags button
      m_EditTagsIcon.setOnClickListener(v -> {
        // Tag editing is gated by a license feature check; when it fails the tap does nothing more
        // here.
        if (!AppUtils.licenseChecker.checkFeature(6745639, context, true)) {
          return;
        }
        Intent myIntent = new Intent(context, TagEdit.class);
        myIntent.putExtra(PrefKeys.EXTRA_NOTE_ID, noteId);
        // Mode 1 is the tag-edit mode passed for a single note.
        myIntent.putExtra(PrefKeys.EXTRA_TAG_EDIT_MODE, 1);
        startActivity(myIntent);
      });

      m_atvTags.setOnClickListener(v -> AppUtils.openTagChooser(context, noteId));

      // Use the bundled font unless the font preference is set to "yes"
      plainText = !AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_font_key),
          "no").equals("yes");
      if (plainText) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "gt.ttf");
        m_tvGitaText.setTypeface(tf);
        m_atvVerse.setTypeface(tf);
      }

      // Set up context menu
      mMainMenuButton.setOnClickListener(v -> showOptionsMenu(mHeaderView));
      // The menu button shows an icon chosen by note type, and keeps its layout image when none is
      // found.
      Drawable icon = AppUtils.resources.getDrawable(AppUtils.getIconForType(note.type));
      if (icon != null) {
        mMainMenuButton.setImageDrawable(icon);
      }

      // The helper is created after binding and before any menu use, since showOptionsMenu and the
      // font steps call it.
      scrollHelper = new PagedScrollHelper(this, view, R.id.ScrollView02);
      scrollHelper.init();

      if (m_EditNoteIcon != null) {
        m_EditNoteIcon.setOnClickListener(v -> openEditor());
      }

      bindNote(1);
      // Lay out the pages once the scroll view has been measured
      m_Scroll.getViewTreeObserver().addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              if (Build.VERSION.SDK_INT < 16) {
                m_Scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              } else {
                m_Scroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              }
              scrollHelper.layoutPages();
            }
          });

      // The icon is shown for non-user notes, but the block below hides it again for types 5 and
      // 6.
      if (!isUserNote) {
        m_ivGoToText.setVisibility(View.VISIBLE);
      }

      if (note.type == 6 || note.type == 5) {
        m_atvBookTitle.setVisibility(View.GONE);
        m_atvChapterTitle.setVisibility(View.GONE);
        m_atvVerse.setVisibility(View.GONE);
        m_tvGitaText.setVisibility(View.GONE);
        m_ivGoToText.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      // On failure a toast is shown and the view is returned as far as it got, possibly null.
      Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Remember scroll position
    scrollPosition = m_Scroll.getScrollY();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refresh the note, then return to the same scroll position
    bindNote(2);
    // 0 is skipped because a new view already starts at the top.
    if (scrollPosition != 0) {
      m_Scroll.scrollTo(0, scrollPosition);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState == null) {
      return;
    }

    // Preserve state for scroll position
    outState.putInt("mScrollPos", scrollPosition);
  }

  private void openBibleReader() {
    // Sends the verse id, which may be -1, and the database name and language set by bindNote, and
    // shows a loading dialog before starting.
    Intent myIntent = new Intent(context, AppUtils.getDisplayActivityClass());
    myIntent.putExtra(PrefKeys.EXTRA_VERSE_ID, verseId);
    myIntent.putExtra(PrefKeys.EXTRA_REF_NUMBER, note.refNumber);
    myIntent.putExtra(PrefKeys.EXTRA_REF_INDEX, note.refIndex);
    myIntent.putExtra(PrefKeys.EXTRA_LANGUAGE, dbLanguage);
    myIntent.putExtra(PrefKeys.EXTRA_DB_NAME, dbName);
    AppUtils.showLoadingDialog(getActivity());
    startActivity(myIntent);
  }

  /**
   * Fill in the form with the record found earlier.
   * @param option 1=the first time, 2=for a refresh after returning from editing (choice of option
   *               allows a different amount of work to be done each time this is called).
   */
  private void bindNote(int option) {
    try {
      // Refresh for after the editor returns, which may have updated subject or content
      if (option == 2) {// Retrieve note again
        note = AppUtils.bookmarkStore.getNote(noteId);
        m_tvNoteSubj.setText(note.subject);
        m_tvNote.setText(note.content);
        String fTagList = AppUtils.bookmarkStore.getTagNames(noteId);
        // An empty tag list is replaced by the "no tag defined" text; the same rule applies on the
        // full pass.
        if (fTagList.equals("")) {
          fTagList = AppUtils.resources.getString(R.string.no_tag_defined);
        }
        m_atvTags.setText(fTagList);
        return;// nothing more to do
      }
      // Types 5 and 6 carry no linked text, so only the header, subject and content are filled.
      if (note.type == 6 || note.type == 5) {

        int titleRes = R.string.txt_general_note;
        if (note.type == 5) {
          titleRes = R.string.txt_general_question;
        }
        if (note.type == 6) {
          // Type 6 uses its subject as the header unless the subject is empty, while type 5 always
          // uses the generic question title.
          m_atvHeaderTitle.setText(note.subject.isEmpty() ? AppUtils.resources.getString(titleRes) : note
              .subject);
        } else {
          m_atvHeaderTitle.setText(AppUtils.resources.getString(titleRes));
        }
        headerTitleRes = titleRes;
        m_atvBookTitle.setVisibility(View.GONE);
        m_atvChapterTitle.setVisibility(View.GONE);
        m_atvVerse.setVisibility(View.GONE);
        m_tvGitaText.setVisibility(View.GONE);
        m_tvNoteSubj.setText(note.subject);
        m_tvNote.setText(note.content);
        m_tvNote.setVisibility(View.VISIBLE);
        Linkify.addLinks(m_tvNote, Linkify.WEB_URLS);
      } else showDetails: {// Show all details
        int txtTitleId;

        // Only this branch sets textNoAbbrev, so for types 5 and 6 it stays null and openEditor
        // leaves it out of the header.
        textNoAbbrev = getArguments().getString("DisplayNote_TextNoAbbrev");
        if (note.type == 2) {
          txtTitleId = R.string.title_user_question_to_text;
        } else {
          txtTitleId = R.string.title_user_note_to_text;
        }

        // Load the database associated with the note
        dbName = note.dbType;
        dbLanguage = note.language;
        bibleDb = AppUtils.libraryManager.getDatabase(dbName, dbLanguage);
        // With no database the header is still set and the rest of the block is skipped, so
        // verseId stays -1 and the verse and chapter listeners are never attached.
        if (bibleDb == null) {
          String msg = String.format(AppUtils.resources.getString(R.string.msg_LinkedDatabaseMissing),
              dbName.toUpperCase(), dbLanguage.toUpperCase());
          Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
          headerTitleRes = txtTitleId;
          m_atvHeaderTitle.setText(AppUtils.resources.getString(txtTitleId) + " " + textNoAbbrev);
          break showDetails;
        }

        // Get the book levels
        if (bookIndex == 0) {
          bookIndex = bibleDb.getBookLevels(note.book);
        }
        headerTitleRes = txtTitleId;
        m_atvHeaderTitle.setText(AppUtils.resources.getString(txtTitleId) + " " + textNoAbbrev);

        // Get the title -------------------------------------------------------------------------
        String title = bibleDb.getTitleWithSong(note.book, note.section);
        m_atvBookTitle.setText(title);

        // Get chapter title ---------------------------------------------------------------------
        String chapterTitle = "";
        // Chapter data is read only for books with more than two levels; with a row found the
        // title reads as the chapter word, the chapter value, ": " and the chapter title.
        if (bookIndex > 2) {
          Cursor chapterCursor = bibleDb.getChapterCursor(Integer.valueOf(note.book),
              Integer.valueOf(note.section), Integer.valueOf(note.chapter), bookIndex);
          if (chapterCursor.moveToFirst()) {// record found?
            chapterTitle = AppUtils.resources.getString(R.string.txt_chapter) + " " + chapterCursor
                .getString(chapterCursor.getColumnIndex(GitaDatabase.COLUMN_CHAPTER)) + ": ";
            chapterTitle += chapterCursor.getString(chapterCursor.getColumnIndex(GitaDatabase
                .COLUMN_TITLE));

            bookNumber = chapterCursor.getInt(chapterCursor.getColumnIndex(GitaDatabase.COLUMN_BOOK));
            verseNumber = chapterCursor.getInt(chapterCursor.getColumnIndex(GitaDatabase.COLUMN_VERSE));
            chapterNumber = chapterCursor.getInt(chapterCursor.getColumnIndex(GitaDatabase.COLUMN_CHAPTER));
            passageText = chapterCursor.getString(chapterCursor.getColumnIndex(GitaDatabase.COLUMN_TITLE));
          }
          // The cursor is closed whether or not a row was found.
          chapterCursor.close();
        }
        // OR-ing the flag keeps the existing paint flags and adds the underline.
        m_atvChapterTitle.setPaintFlags(m_atvChapterTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (chapterTitle.equals("")) {
          m_atvChapterTitle.setVisibility(View.GONE);
        } else {
          m_atvChapterTitle.setText(chapterTitle);
        }

        // Get the verse text --------------------------------------------------------------------
        Cursor cursor = bibleDb.getTextCursor(note.book, note.section, note.chapter, note.verse,
            note.subVerse, bookIndex);
        // A non-null cursor is taken as the found verse row and read directly.
        if (cursor != null) {// record found?
          verseId = cursor.getLong(cursor.getColumnIndex(GitaDatabase.COLUMN_ID));
          verseText = cursor.getString(cursor.getColumnIndex(GitaDatabase.COLUMN_TEXT));
          // For user notes the note's own text replaces the database verse text, while verseId
          // still comes from the row.
          if (isUserNote) {
            verseText = note.text;
          }
          String verseContent = verseText;
          if (!plainText) {
            verseContent = AppUtils.applyDiacritics(verseContent, dbLanguage);
          }
          // The text is HTML, with diacritics applied first unless plainText is set.
          m_atvVerse.setText(Html.fromHtml(verseContent));
          cursor.close();
        } else {
          m_atvVerse.setVisibility(View.GONE);
        }
        m_atvVerse.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            openBibleReader();
          }
        });

        // This listener is only reached after the database check, so openChapter can read bibleDb.
        m_atvChapterTitle.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            openChapter();
          }
        });

        // Notes without content keep the layout's subject and content views as they are.
        if (note.content != null) {
          m_tvNoteSubj.setText(note.subject);
          m_tvNote.setText(note.content);
          m_tvNote.setVisibility(View.VISIBLE);
          // Turn any web addresses into links
          Linkify.addLinks(m_tvNote, Linkify.WEB_URLS);
        }

        if (note.text != null) {
          String content = note.text;
          // Type 7 text skips the diacritics conversion and always gets the bundled typeface,
          // whatever the font preference.
          if (note.type != 7 && !plainText) {
            content = AppUtils.applyDiacritics(content, dbLanguage);
          }
          m_tvGitaText.setText(Html.fromHtml(content));
          if (note.type == 7) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "gt.ttf");
            m_tvGitaText.setTypeface(tf);
          }
        }

        // Apply the font size increment
        m_tvGitaText.setTextSize(fontSizeInc + 18);

        m_ivGoToText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            openBibleReader();
          }
        });

        // Type 1 never shows the note text, and any type with missing or empty text hides the
        // view.
        if (note.type == 1) {
          m_tvGitaText.setVisibility(View.GONE);
        }
        if (note.text == null || note.text.equals("")) {
          m_tvGitaText.setVisibility(View.GONE);
        }
      }  // Show all details

      // Hide the editing controls for types 1, 4 and 7
      if (note.type == 1 || note.type == 4 || note.type == 7) {
        m_EditNoteIcon.setVisibility(View.GONE);
        m_tvNoteSubj.setVisibility(View.GONE);
        m_tvNote.setVisibility(View.GONE);
      }

      // Display the subtitle
      m_atvHeaderSubTitle.setText(note.subtitle);

      String tagList = AppUtils.bookmarkStore.getTagNames(noteId);
      if (tagList.equals("")) {
        tagList = AppUtils.resources.getString(R.string.no_tag_defined);
      }
      m_atvTags.setText(tagList);
      m_atvTags.setPaintFlags(m_atvTags.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

      // Apply the font size increment
      m_tvNote.setTextSize(fontSizeInc + 18);
      m_atvVerse.setTextSize(fontSizeInc + 14);

      // Hide the subject for public notes
      isPublic = note.refNumber != 0;
      // INVISIBLE keeps the subject's space in the layout, unlike GONE.
      if (isPublic) {
        m_tvNoteSubj.setVisibility(View.INVISIBLE);
      }
    } catch (Exception e) {
      // Errors are reported rather than shown, leaving the form partly filled.
      ErrorReporter.reportError(e);
    }

  }  // bindNote

  /**
   * Opens the note editor for the displayed note.
   */
  private void openEditor() {
    try {
      Intent myIntent;
      myIntent = new Intent(context, NoteEditor.class);
      // Mode 2 and update flag 1 are passed together with the note id, subject and content of the
      // current note.
      myIntent.putExtra(PrefKeys.EXTRA_EDITOR_MODE, 2);

      int idTitle = note.type == 2 ? R.string.title_edit_question :
          R.string.title_edit_note;
      myIntent.putExtra(PrefKeys.EXTRA_EDITOR_TITLE, AppUtils.resources.getString(idTitle));
      // The header reuses the display header title, with the text name appended when there is one.
      myIntent.putExtra(PrefKeys.EXTRA_EDITOR_HEADER, AppUtils.resources.getString(headerTitleRes) +
          (textNoAbbrev == null ? "" : " " + textNoAbbrev));

      myIntent.putExtra(PrefKeys.EXTRA_EDITOR_NOTE_ID, note.id);
      // Verse extras are sent only when a database was opened and a verse row was found.
      if (bibleDb != null && verseId != -1) {
        myIntent.putExtra(PrefKeys.EXTRA_EDITOR_VERSE_ID, verseId);
        myIntent.putExtra(PrefKeys.EXTRA_EDITOR_DB_NAME, dbName);
        myIntent.putExtra(PrefKeys.EXTRA_EDITOR_LANGUAGE, dbLanguage);
      }
      myIntent.putExtra(PrefKeys.EXTRA_EDITOR_SUBJECT, note.subject);
      myIntent.putExtra(PrefKeys.EXTRA_EDITOR_CONTENT, note.content);
      myIntent.putExtra(PrefKeys.EXTRA_EDITOR_UPDATE, 1);
      myIntent.putExtra(PrefKeys.EXTRA_IS_PUBLIC, isPublic);
      startActivity(myIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Open the chapter associated with the displayed note.
   */
  private void openChapter() {
    // Book, verse and chapter come from the chapter row read in bindNote; without that row they
    // are sent as 0 and the title as null.
    Intent myIntent = new Intent(context, cDisplayChapter.class);

    myIntent.putExtra(PrefKeys.EXTRA_BOOK, String.valueOf(bookNumber));
    myIntent.putExtra(PrefKeys.EXTRA_VERSE, String.valueOf(verseNumber));
    myIntent.putExtra(PrefKeys.EXTRA_CHAPTER, String.valueOf(chapterNumber));
    myIntent.putExtra(PrefKeys.EXTRA_NOTE_VERSE, String.valueOf(note.verse));
    myIntent.putExtra(PrefKeys.EXTRA_TITLE, passageText);
    myIntent.putExtra(PrefKeys.EXTRA_SEARCH_TERM, "");
    myIntent.putExtra(PrefKeys.EXTRA_BOOK_LEVELS, bookIndex);

    // Language and texts type are taken from the opened database object, not from the note.
    myIntent.putExtra(PrefKeys.EXTRA_LANGUAGE, bibleDb.language);
    myIntent.putExtra(PrefKeys.EXTRA_DB_NAME, bibleDb.textsType);

    AppUtils.showLoadingDialog(getActivity());
    startActivity(myIntent);
  }// openChapter

  /**
   * Maps note types 1 to 6 to short symbols for the analytics event; any other type, such as 7,
   * becomes its number as text.
   */
  public String typeSymbol(int type) {
    String symbol = String.valueOf(type);
    switch (type) {
      case 1:
        symbol = "*";
        break;
      case 2:
        symbol = "?";
        break;
      case 3:
        symbol = "N";
        break;
      case 4:
        symbol = "HL";
        break;
      case 5:
        symbol = "m?";
        break;
      case 6:
        symbol = "mn";
        break;
    }
    return symbol;
  }

  /**
   * Apply current text sizes to the displayed elements
   */
  private void applyTextSizes() {
    // Uses the same bases as bindNote, 18 for note and text and 14 for verse, so a font step
    // matches the first layout.
    try {
      m_tvNote.setTextSize(fontSizeInc + 18);
      m_tvGitaText.setTextSize(fontSizeInc + 18);
      m_atvVerse.setTextSize(fontSizeInc + 14);
    } catch (Exception e) {
      Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
  }
}

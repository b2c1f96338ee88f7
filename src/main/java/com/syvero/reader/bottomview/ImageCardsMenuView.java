/*
 * Builds the settings bottom sheet for the image cards view of one book, and saves each choice to
 * the ChapterImagePrefs for that book id. The constructor attaches a BottomSheetBehavior to the
 * container and mirrors its state in sheetState. inflate2 adds the layout and binds the widgets
 * through ButterKnife, so it must run before bindSettings. bindSettings then loads the saved
 * values into the controls and attaches listeners. Those listeners write the prefs and refresh the
 * fragment's RecyclerView, through selectColumn or refreshAdapter.
 */
package com.syvero.reader.bottomview;

import android.content.Context;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import com.syvero.reader.AppUtils;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.adapter.ChapterImagesFlatAdapter1Column;
import com.syvero.reader.adapter.ChaptersAdapter;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.fragments.aDisplayBookFragment;
import com.syvero.reader.model.ChapterImagePrefs;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ImageCardsMenuView {

  /**
   * Selects which book's prefs are read and written, and can be changed later with setBookId.
   */
  private int bookId;
  Context context;
  LinearLayoutCompat container;
  RadioButton col1;
  RadioButton col2;
  RadioButton col3;
  RadioButton col4;
  CheckBox show_numbers;
  CheckBox show_hint;
  CheckBox show_sanskr;
  CheckBox show_chapters;
  ImageView long_touch;
  RadioButton sort_sorted;
  RadioButton sort_random;
  RadioButton open_slide;
  RadioButton open_text;
  RadioButton open_image;
  private FirebaseAnalytics analytics;

  /**
   * The current column count, from 1 to 4. It stays 0 until bindSettings reads the saved value.
   */
  int columns = 0;
  BottomSheetBehavior<LinearLayoutCompat> sheetBehavior;
  /**
   * Mirrors the sheet state reported by the callback. It starts as hidden, so isExpanded stays
   * false until the sheet is actually expanded.
   */
  int sheetState = BottomSheetBehavior.STATE_HIDDEN;
  View rootView;
  aDisplayBookFragment fragment;

  public ImageCardsMenuView(int bookId, Context context, LinearLayoutCompat container, aDisplayBookFragment fragment) {
    // Any failure here is reported and not rethrown. If BottomSheetBehavior.from throws,
    // sheetBehavior stays null and the later state setters would fail.
    try {
      this.context = context;
      this.fragment = fragment;
      this.container = container;
      this.bookId = bookId;
      this.sheetBehavior = BottomSheetBehavior.from(container);
      this.sheetBehavior.setHideable(true);
      this.sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
          sheetState = newState;
        }
      });
      analytics = FirebaseAnalytics.getInstance(context);
    } catch (Exception e) {
      ErrorReporter.reportError(e);
    }
  }

  /**
   * The value goes straight to setState, so callers must pass a BottomSheetBehavior state
   * constant, not a height in pixels.
   */
  public void setPeekHeight(int value) {
    sheetBehavior.setState(value);
  }

  /**
   * The widget fields must already be bound by inflate2, because every control is used here
   * without a null check.
   */
  public void bindSettings() {
    ArrayList<RadioButton> btns = new ArrayList<>();
    btns.add(col1);
    btns.add(col2);
    btns.add(col3);
    btns.add(col4);
    int parentId = bookId;

    final ChapterImagePrefs prefs = new ChapterImagePrefs(parentId);

    // Each button's click selects a column number one above its list index. For example, col3 sits
    // at index 2 and selects 3.
    for (int i3 = 0; i3 < btns.size(); i3++) {
      final int idx = i3 + 1;
      btns.get(i3).setOnClickListener(
          view -> {
            selectColumn(idx);
          }
      );
    }
    // The saved column count picks the button to check: a count of 2 checks btns.get(1). A count
    // of 0 or one above 4 throws on get, and that is only printed, so no button is checked.
    try {
      columns = prefs.getPosition();
      RadioButton btn = btns.get(columns - 1);
      btn.toggle();
    } catch (Exception e) {
      e.printStackTrace();
    }

    long_touch.setOnClickListener(
        view -> {
          AppUtils.showMessageDialog(context, context.getString(R.string.title_hint), context.getString(R.string.msg_hint_longtouch));
        }
    );
    show_numbers.setChecked(prefs.getFlag("PREF_CHAPTERIMAGE_NUMBERS"));
    show_numbers.setOnClickListener(
        view -> {
          prefs.setFlag("PREF_CHAPTERIMAGE_NUMBERS", show_numbers.isChecked());
          refreshAdapter(false);
        }
    );
    show_hint.setChecked(prefs.getFlag("PREF_CHAPTERIMAGE_HINT"));
    show_hint.setOnClickListener(
        view -> {
          prefs.setFlag("PREF_CHAPTERIMAGE_HINT", show_hint.isChecked());
          refreshAdapter(false);
        }
    );

    // The Sanskrit option shows only in single-column mode and only when the view model uses a
    // search index. The chapters option is hidden, but keeps its space, in single-column mode.
    final boolean isSingleColumn = (columns) == 1;
    show_sanskr.setVisibility(
        fragment.viewModel.usesSearchIndex() && isSingleColumn ? View.VISIBLE : View.GONE);
    show_sanskr.setChecked(prefs.getFlag("PREF_CHAPTERIMAGE_SANSKR"));
    show_sanskr.setOnClickListener(
        view -> {
          prefs.setFlag("PREF_CHAPTERIMAGE_SANSKR", show_sanskr.isChecked());
        }
    );

    show_chapters.setVisibility(isSingleColumn ? View.INVISIBLE : View.VISIBLE);
    show_chapters.setChecked(prefs.getFlag("PREF_CHAPTERIMAGE_SHOWCHAPTERS"));
    show_chapters.setOnClickListener(
        view -> {
          if (analytics != null) analytics.logEvent(PrefKeys.imagesOptionsShowHideChapters, null);
          prefs.setFlag("PREF_CHAPTERIMAGE_SHOWCHAPTERS", show_chapters.isChecked());
          refreshAdapter(true);
        }
    );

    // Exactly one of the two sort buttons is checked, from the saved random flag. Both listeners
    // re-sort and reload the list.
    RadioButton btn = prefs.isRandomEnabled() ? sort_random : sort_sorted;
    btn.toggle();
    sort_random.setOnClickListener(
        view -> {
          prefs.setRandomEnabled(true);
          refreshAdapter(true);
        }
    );
    sort_sorted.setOnClickListener(
        view -> {
          prefs.setRandomEnabled(false);
          refreshAdapter(true);
        }
    );

    // 1 = slide, 2 = text, anything else = image
    RadioButton depth_btn;
    int slideMode = prefs.getOpenSlideMode();
    switch (slideMode) {
      case 1:
        depth_btn = open_slide;
        break;
      case 2:
        depth_btn = open_text;
        break;
      default:
        depth_btn = open_image;
    }
    depth_btn.toggle();

    open_slide.setOnClickListener(
        view -> {
          prefs.setOpenSlideMode(1);
        }
    );
    open_text.setOnClickListener(
        view -> {
          prefs.setOpenSlideMode(2);
        }
    );
    open_image.setOnClickListener(
        view -> {
          prefs.setOpenSlideMode(3);
        }
    );
  }

  /**
   * True once inflate2 has run.
   */
  public boolean isInflated() {
    return rootView != null;
  }

  /**
   * The sheet counts as expanded only after inflation and when the last reported state was
   * STATE_EXPANDED. Half-expanded or collapsed states count as closed.
   */
  public boolean isExpanded() {
    if (rootView == null) return false;
    return sheetState == BottomSheetBehavior.STATE_EXPANDED;
  }

  /**
   * Closing hides the sheet rather than collapsing it, which relies on setHideable(true) in the
   * constructor.
   */
  public void setExpanded(boolean expanded) {
    sheetBehavior.setState(
        expanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_HIDDEN);
  }

  public boolean isOpen() {
    return isExpanded();
  }

  public void setOpen(boolean open) {
    setExpanded(open);
  }

  private void selectColumn(int column) {
    // switching between single and multiple columns needs a full reload
    boolean refreshAdapter = false;
    // A move between one column and several changes the item layout, so the adapter is fully
    // reloaded. For example, 3 to 1 or 1 to 2 reloads, while 2 to 4 only calls
    // notifyDataSetChanged.
    if ((columns > 1) && (column == 1) || ((column > 1) && (columns == 1))) {
      refreshAdapter = true;
    }

    // Choosing the column already shown does nothing, so no analytics event or pref write happens.
    if (columns != column) {
      show_sanskr.setVisibility(
          fragment.viewModel.usesSearchIndex() && column == 1 ? View.VISIBLE : View.GONE);
      if (analytics != null) analytics.logEvent(PrefKeys.imagesOptionsChangeColumns, null);
      columns = column;
      int folderId = bookId;
      ChapterImagePrefs prefs = new ChapterImagePrefs(folderId);
      prefs.setPosition(column);
      if (refreshAdapter) {
        fragment.getAdapter2().reload();
      } else {
        RecyclerView r = fragment.getRecyclerView();
        try {
          r.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    }
  }

  public void inflate2() {
    // The layout is attached to the container, and the returned view marks the menu as inflated.
    rootView = LayoutInflater.from(context).inflate(R.layout.bottom_menu_cards, container, true);
    ButterKnife.bind(this, rootView);
  }

  @SuppressWarnings("unchecked")
  private void refreshAdapter(boolean reload) {
    // The random flag is read fresh from prefs, so it includes the change the calling listener has
    // just saved.
    boolean isRandomOrder = new ChapterImagePrefs(bookId).isRandomEnabled();
    RecyclerView r = fragment.getRecyclerView();
    if (r ==  null) return;
    RecyclerView.Adapter adapter = r.getAdapter();
    try {
      // The exact class is compared, so a subclass of ChaptersAdapter goes down the else branch.
      // Any adapter other than ChaptersAdapter is cast to the flat adapter and re-sorted, and any
      // exception here, including a failed cast, is swallowed.
      if (adapter.getClass() == ChaptersAdapter.class) {
        ChaptersAdapter chaptersAdapter = (ChaptersAdapter) adapter;
        chaptersAdapter.loadChapters();
      } else {
        ChapterImagesFlatAdapter1Column fa = (ChapterImagesFlatAdapter1Column) adapter;
        fa.sortCards(isRandomOrder);
      }
      adapter.notifyDataSetChanged();
    } catch (Exception e) {
    }
  }

  /**
   * Only later prefs lookups use the new id. Controls that are already bound still write to the
   * prefs instance created for the old id.
   */
  public void setBookId(int bookId) {
    this.bookId = bookId;
  }
}

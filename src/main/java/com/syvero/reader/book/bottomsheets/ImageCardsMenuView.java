/*
 * Drives a bottom sheet of display options for image cards: the column count (1 to 4), toggles for
 * numbers, hints, a Sanskrit line and chapters, the sort order and the open mode. The constructor
 * attaches a BottomSheetBehavior to the container and copies every reported state into sheetState.
 * inflate2 must run before bindMenu, because bindMenu uses the fields that ButterKnife binds.
 * bindMenu then reads each option from ImageCardsSettings for bookId, checks the matching control,
 * and installs listeners that save the change and refresh the host fragment's RecyclerView. Column
 * changes go through onColumnSelected, which chooses between a full card reload and a plain
 * data-set refresh.
 */
package com.syvero.reader.book.bottomsheets;

import android.content.Context;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvero.reader.App;
import com.syvero.reader.R;
import com.syvero.reader.AnalyticsEvents;
import com.syvero.reader.fragments.aDisplayBookFragment;
import com.syvero.reader.book.adapters.ImageCardsAdapter;
import com.syvero.reader.book.adapters.ImageCardsSimpleAdapter;
import com.syvero.reader.book.bottomsheets.BottomSheetSettings.ImageCardsSettings;
import com.syvero.reader.utils.CrashReporter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ImageCardsMenuView {
  /**
   * Stays 0 until bindMenu reads the stored value, and after that holds the last selected count
   * that onColumnSelected compares against.
   */
  int                           columnCount = 0;
  /**
   * Starts as hidden and is kept in step by the sheet callback, so isExpanded can answer without
   * asking the behavior.
   */
  int                           sheetState  = BottomSheetBehavior.STATE_HIDDEN;
  BottomSheetBehavior<LinearLayoutCompat> sheetBehavior;
  View                          rootView;
  LinearLayoutCompat            container;
  Context                       context;
  aDisplayBookFragment          displayFragment;
  @BindView(R.id.col1)          RadioButton col1;
  @BindView(R.id.col2)          RadioButton col2;
  @BindView(R.id.col3)          RadioButton col3;
  @BindView(R.id.col4)          RadioButton col4;
  @BindView(R.id.show_numbers)  CheckBox    show_numbers;
  @BindView(R.id.show_hint)     CheckBox    show_hint;
  @BindView(R.id.show_sanskr)   CheckBox    show_sanskr;
  @BindView(R.id.show_chapters) CheckBox    show_chapters;
  @BindView(R.id.long_touch)    ImageView   long_touch;
  @BindView(R.id.sorted)        RadioButton sort_sorted;
  @BindView(R.id.random)        RadioButton sort_random;
  @BindView(R.id.image)         RadioButton open_image;
  @BindView(R.id.text)          RadioButton open_text;
  @BindView(R.id.slide)         RadioButton open_slide;
  private FirebaseAnalytics analytics;
  private int bookId;

  /**
   * Any exception during setup goes to CrashReporter and is not rethrown, so construction always
   * returns and fields assigned before the failure keep their values.
   */
  public ImageCardsMenuView(final int bookId, final Context context, final LinearLayoutCompat container, aDisplayBookFragment displayFragment) {
    try {
      this.context = context;
      this.displayFragment = displayFragment;
      this.container = container;
      this.bookId = bookId;
      sheetBehavior = BottomSheetBehavior.from(container);
      sheetBehavior.setHideable(true);
      sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
          // This is the only place sheetState changes.
          sheetState = newState;
        }
      });
      analytics = FirebaseAnalytics.getInstance(context);
    } catch (Exception e) {
      CrashReporter.report(e);
    }
  }

  public void setSheetState(int newState) {
    sheetBehavior.setState(newState);
  }

  /**
   * Needs inflate2 to have run first, otherwise every bound view field is still null.
   */
  public void bindMenu() {
    ArrayList<RadioButton> numbers = new ArrayList<>();
    numbers.add(col1);
    numbers.add(col2);
    numbers.add(col3);
    numbers.add(col4);

    ImageCardsSettings settings = new ImageCardsSettings(bookId);

    for (int i = 0; i < numbers.size(); i++) {
      // Copied into a per-iteration variable so each lambda keeps its own value: col1 gives 1 and
      // col4 gives 4.
      int value = i + 1;
      numbers.get(i).setOnClickListener(v -> onColumnSelected(value));
    }

    try {
      columnCount = settings.getColumnCount();
      // A stored count of 3 checks col3. A value outside 1 to 4 throws, which is caught and
      // printed, so no column radio is checked while columnCount keeps the stored value.
      numbers.get(columnCount - 1).toggle();
    } catch (Exception e) {
      e.printStackTrace();
    }
    long_touch.setOnClickListener(v -> {
      App.showMessage(context, context.getString(R.string.title_hint), context.getString(R.string.msg_hint_longtouch));
    });
    // Each toggle saves its new checked state and then re-reads settings into the current adapter.
    show_numbers.setChecked(settings.getBoolean("PREF_CHAPTERIMAGE_NUMBERS"));
    show_numbers.setOnClickListener(l -> {
      settings.setBoolean("PREF_CHAPTERIMAGE_NUMBERS", show_numbers.isChecked());
      refreshAdapter(false);
    });
    show_hint.setChecked(settings.getBoolean("PREF_CHAPTERIMAGE_HINT"));
    show_hint.setOnClickListener(l -> {
      settings.setBoolean("PREF_CHAPTERIMAGE_HINT", show_hint.isChecked());
      refreshAdapter(false);
    });
    // The Sanskrit toggle appears only in one-column mode for a book with Sanskrit. The chapters
    // toggle is INVISIBLE rather than GONE in that mode, so it keeps its space in the layout.
    boolean grid1_mode = columnCount == 1;
    boolean hasSanskt = displayFragment.book.hasSanskrit();
    show_sanskr.setVisibility(hasSanskt && grid1_mode ? View.VISIBLE : View.GONE);
    show_sanskr.setChecked(settings.getBoolean("PREF_CHAPTERIMAGE_SANSKR"));
    // Only saves the preference; no adapter refresh happens here.
    show_sanskr.setOnClickListener(l -> settings.setBoolean("PREF_CHAPTERIMAGE_SANSKR", show_sanskr.isChecked()));

    show_chapters.setVisibility(grid1_mode ? View.INVISIBLE : View.VISIBLE);
    show_chapters.setChecked(settings.getBoolean("PREF_CHAPTERIMAGE_SHOWCHAPTERS"));
    show_chapters.setOnClickListener(l -> {
      if (analytics != null) {
        analytics.logEvent(AnalyticsEvents.SHOWCHAPTERS_SELECTED, null);
      }
      settings.setBoolean("PREF_CHAPTERIMAGE_SHOWCHAPTERS", show_chapters.isChecked());
      refreshAdapter(true);
    });

    RadioButton checkedSrot = settings.isRandomOrder() ? sort_random : sort_sorted;
    checkedSrot.toggle();
    sort_random.setOnClickListener(l -> {
      settings.setRandomOrder(true);
      refreshAdapter(true);
    });
    sort_sorted.setOnClickListener(l -> {
      settings.setRandomOrder(false);
      refreshAdapter(true);
    });

    RadioButton checkedOpenMode;
    // 1 selects slide and 2 selects text. Any other value, including the 3 written by open_image,
    // selects image.
    int i = settings.getOpenMode();
    if (i == 1) {
      checkedOpenMode = open_slide;
    } else if (i == 2) {
      checkedOpenMode = open_text;
    } else {
      checkedOpenMode = open_image;
    }
    checkedOpenMode.toggle();

    open_slide.setOnClickListener(l -> settings.setOpenMode(1));
    open_text.setOnClickListener(l -> settings.setOpenMode(2));
    open_image.setOnClickListener(l -> settings.setOpenMode(3));
  }

  public boolean isInflated() {
    return rootView != null;
  }

  public boolean isExpanded() {
    return rootView != null && sheetState == BottomSheetBehavior.STATE_EXPANDED;
  }

  /**
   * Collapsing means hiding the sheet, which works because the constructor made it hideable.
   */
  public void setExpanded(boolean expand) {
    sheetBehavior.setState(expand
                    ? BottomSheetBehavior.STATE_EXPANDED
                    : BottomSheetBehavior.STATE_HIDDEN);
  }

  /**
   * Picking 3 after 2 only notifies the adapter, picking 4 after 1 makes needUpdate true and
   * reloads the cards, and picking the current count does nothing.
   */
  private void onColumnSelected(final int columnCount_) {
    // switching between one column and several columns needs a full reload
    boolean needUpdate = (columnCount > 1 && columnCount_ == 1) || (columnCount_ > 1 && columnCount == 1);
    if (columnCount != columnCount_) {
      boolean grid1_mode = columnCount_ == 1;
      show_chapters.setVisibility(grid1_mode ? View.INVISIBLE : View.VISIBLE);

      boolean hasSanskt = displayFragment.book.hasSanskrit();
      show_sanskr.setVisibility(hasSanskt && grid1_mode ? View.VISIBLE : View.GONE);

      if (analytics != null) {
        analytics.logEvent(AnalyticsEvents.COLUMNCOUNT_SELECTED, null);
      }
      columnCount = columnCount_;
      // Saved through a fresh settings object for the current bookId.
      new ImageCardsSettings(bookId).setColumnCount(columnCount_);
      if (needUpdate) {
        displayFragment.getCardsController().reloadCards();
      } else {
        RecyclerView recycler = displayFragment.getRecyclerView();
        try {
          recycler.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Inflating with attachToRoot true adds the layout to the container and returns the container,
   * so rootView becomes the container and isInflated turns true.
   */
  public void inflate2() {
    rootView = LayoutInflater.from(context).inflate(R.layout.bottom_menu_cards, container, true);
    ButterKnife.bind(this, rootView);
  }

  /**
   * Reads the random-order flag from settings on each call and returns early when the fragment has
   * no RecyclerView. The exact-class check sends ImageCardsSimpleAdapter to reloadSettings and
   * casts any other adapter to ImageCardsAdapter. A null or different adapter throws, the
   * exception is dropped, and notifyDataSetChanged is skipped.
   */
  private void refreshAdapter(boolean need_refresh) {
    boolean randMode = new ImageCardsSettings(bookId).isRandomOrder();
    RecyclerView recycler = displayFragment.getRecyclerView();

    if (recycler == null) {
      return;
    }
    RecyclerView.Adapter adapter = recycler.getAdapter();
    try {
      if (adapter.getClass() == ImageCardsSimpleAdapter.class) {
        ((ImageCardsSimpleAdapter) adapter).reloadSettings();
      } else {
        ((ImageCardsAdapter) adapter).setRandomOrder(randMode);
      }
      adapter.notifyDataSetChanged();
    } catch (Exception e) {
    }
  }

  /**
   * Affects settings objects created later in onColumnSelected and refreshAdapter. The listeners
   * from an earlier bindMenu keep the settings object they captured until bindMenu runs again.
   */
  public void setBookId(int bookId) {
    this.bookId = bookId;
  }
}

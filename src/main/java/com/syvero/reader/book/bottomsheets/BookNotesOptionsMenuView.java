/*
 * Drives a bottom-sheet options panel for the book-notes list: display checkboxes, column count,
 * text size and a note-type filter. Each choice is saved to a Settings store and applied to the
 * fragment's RecyclerView. The constructor only attaches a BottomSheetBehavior to the container
 * and tracks its state. inflateMenu must run before setupViews, because setupViews reads and wires
 * the bound views. Display changes rebind rows through refreshAdapter, while header and filter
 * changes also have the fragment's notesController reload the notes.
 */
package com.syvero.reader.book.bottomsheets;

import android.content.Context;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import butterknife.ButterKnife;

import com.syvero.reader.AppUtils;
import com.syvero.reader.R;
import com.syvero.reader.fragments.aDisplayBookFragment;
import com.syvero.reader.book.bottomsheets.BottomSheetSettings.Settings;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.utils.layoutmanagers.NpaGridLayoutManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Menu items for the Book Notes Options menu
public class BookNotesOptionsMenuView {

    public View menuView;
    CheckBox show_headers;
    CheckBox show_tags;
    CheckBox show_date;
    RadioButton col1;
    RadioButton col2;
    ImageView long_touch;
    RadioGroup filter1;
    RadioButton show_all;
    RadioButton quotes;
    RadioButton sanskrit;
    RadioGroup filter2;
    RadioButton questions;
    RadioButton favs;
    RadioButton comments;
    SeekBar textSize;
    /**
     * The last filter applied; setFilter ignores a click on the same filter.
     */
    int filterType = 0;
    /**
     * The current column count, 1 or 2 as set by the buttons; setColumns skips the work when it is
     * unchanged.
     */
    int columns = 0;
    LinearLayoutCompat container;
    BottomSheetBehavior<LinearLayoutCompat> bottomSheetBehavior;
    /**
     * Updated by the sheet callback so that isExpanded can answer without querying the behavior.
     */
    int sheetState = BottomSheetBehavior.STATE_HIDDEN;
    aDisplayBookFragment fragment;
    Context context;
    Settings bookNotesStore;
    // The two filter groups act as one: checking a button in one clears the other
    private RadioGroup.OnCheckedChangeListener filter1Listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId != -1) {
                // filter2Listener is detached while its group is cleared and reattached
                // afterwards, so the clear does not reach it.
                filter2.setOnCheckedChangeListener(null);
                filter2.clearCheck();
                filter2.setOnCheckedChangeListener(filter2Listener);
            }
        }
    };
    private RadioGroup.OnCheckedChangeListener filter2Listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId != -1) {
                filter1.setOnCheckedChangeListener(null);
                filter1.clearCheck();
                filter1.setOnCheckedChangeListener(filter1Listener);
            }
        }
    };

    public BookNotesOptionsMenuView(Context context, LinearLayoutCompat container, aDisplayBookFragment fragment) {

        try {

            this.context = context;
            this.fragment = fragment;
            this.container = container;

            // BottomSheetBehavior.from throws unless the container's layout params carry a
            // BottomSheetBehavior inside a CoordinatorLayout; that exception is caught and
            // reported below.
            bottomSheetBehavior = BottomSheetBehavior.from(container);
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    sheetState = newState;
                }
            });

            FirebaseAnalytics.getInstance(context);

        } catch (Exception e) {
            ErrorReporter.report(e);
        }

    }

    /**
     * Clearing the recycled pool first discards pooled holders instead of reusing them. Both steps
     * return quietly when the list or its adapter is absent.
     */
    private void refreshAdapter() {

        RecyclerView aRV = fragment.getRecyclerView();
        if (aRV == null) return;
        aRV.getRecycledViewPool().clear();
        RecyclerView.Adapter adapter = aRV.getAdapter();
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike the tags and date options, this reloads the notes through the controller instead of
     * only refreshing the adapter.
     */
    private void saveHeadersAndReload() {
        bookNotesStore.setOption("PREF_BOOKNOTES_OPTIONS_HEADERS", show_headers.isChecked());
        fragment.notesController.reloadUserNotes(true);
    }

    public boolean isExpanded() {
        return menuView != null && sheetState == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void setState(int newState) {
        bottomSheetBehavior.setState(newState);

    }

    public void setupViews() {

        // A new Settings is created on each call, and every handler below writes to it.
        bookNotesStore = new Settings();

        // filterType starts at the stored value, so a click on the already stored filter does
        // nothing.
        filterType = bookNotesStore.getFilter();
        filter1.setOnCheckedChangeListener(filter1Listener);
        filter2.setOnCheckedChangeListener(filter2Listener);

        // --- Headers
        show_headers.setChecked(bookNotesStore.getOption("PREF_BOOKNOTES_OPTIONS_HEADERS"));
        show_headers.setOnClickListener(view -> saveHeadersAndReload());

        // --- Tags
        show_tags.setChecked(bookNotesStore.getOption("PREF_BOOKNOTES_OPTIONS_TAGS"));
        show_tags.setOnClickListener(view1 -> {
            bookNotesStore.setOption("PREF_BOOKNOTES_OPTIONS_TAGS", show_tags.isChecked());
            refreshAdapter();
        });

        // --- Date
        show_date.setChecked(bookNotesStore.getOption("PREF_BOOKNOTES_OPTIONS_DATE"));
        show_date.setOnClickListener(view1 -> {
            bookNotesStore.setOption("PREF_BOOKNOTES_OPTIONS_DATE", show_date.isChecked());
            refreshAdapter();
        });

        // --- Set Columns
        final List<RadioButton> colButtons = new ArrayList<>();
        colButtons.add(col1);
        colButtons.add(col2);

        // The button at index i sets i + 1 columns: col1 gives 1 and col2 gives 2.
        for (int i = 0; i < colButtons.size(); i++) {
            final int c = i + 1;
            colButtons.get(i).setOnClickListener(v -> setColumns(c));
        }


        try {
            // A stored value outside 1..2 makes get throw; for example, 0 reads index -1. The
            // exception is caught and leaves no column button toggled.
            columns = bookNotesStore.getColumns();
            colButtons.get(columns - 1).toggle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // --- Options
        long_touch.setOnClickListener(v -> AppUtils.showMessageDialog(context, context.getString(R.string.title_hint), context.getString(R.string.msg_hint_longtouch)));


        // The seek bar holds offsets shifted by 3: stored -3 shows as progress 0 and stored 0 as
        // progress 3. The listener is attached after this call, so the initial position is not
        // written back.
        textSize.setProgress(bookNotesStore.getTextSize() + 3);
        textSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                bookNotesStore.setTextSize(progressValue - 3);
                refreshAdapter();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final int filter = bookNotesStore.getFilter();
        final HashMap<Integer, RadioButton> map = new HashMap<>();
        map.put(108, show_all);
        map.put(7, sanskrit);
        map.put(4, quotes);
        map.put(2, questions);
        map.put(1, favs);
        map.put(3, comments);
        // Each button gets a click handler for its key, and only the button matching the stored
        // filter is toggled. A stored value not in the map toggles none.
        for (final int k : map.keySet()) {
            map.get(k).setOnClickListener(v -> setFilter(k));
            if (k == filter) map.get(filter).toggle();
        }

    }

    public boolean isInflated() {
        return menuView != null;
    }

    public void setExpanded(boolean shouldExpand) {
        bottomSheetBehavior.setState(shouldExpand ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_HIDDEN);
    }

    public void inflateMenu() {
        // With attachToRoot true, the layout is added to container and the returned view is
        // container itself.
        menuView = LayoutInflater.from(context).inflate(R.layout.bottom_menu_book_notes2, container, true);
        ButterKnife.bind(this, menuView);
    }

    /**
     * Returns early when the count is unchanged. Otherwise it saves the count. Then either the
     * adapter rebinds rows, or, when the store says the adapter does not handle columns, it sets a
     * new grid layout manager with that span count.
     */
    private void setColumns(int columns) {

        if (this.columns == columns) return;

        this.columns = columns;
        bookNotesStore.setColumns(columns);

        if (bookNotesStore.adapterHandlesColumns()) {
            refreshAdapter();
        } else {
            RecyclerView aRV = fragment.getRecyclerView();
            if (aRV == null) return;
            aRV.setLayoutManager(new NpaGridLayoutManager(context, columns, OrientationHelper.VERTICAL, false));
        }
    }

    private void setFilter(int filter) {

        // The filter is saved and remembered before the controller reloads notes with false, and
        // then the rows are rebound.
        if (filter == filterType) return;

        bookNotesStore.setFilter(filter);
        filterType = filter;
        fragment.notesController.reloadUserNotes(false);
        refreshAdapter();

    }

}

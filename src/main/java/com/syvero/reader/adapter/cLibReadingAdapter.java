/*
 * Drives the reading list, whose rows come from viewModel.loadedItems and whose layouts depend on
 * viewModel.readMode: mode 0 uses in-progress rows and other modes use finished rows. When the
 * list is empty or missing, getItemCount reports one row and getItemViewType gives it a help type,
 * so a help layout appears instead of a blank list. Binding reads the list text size from
 * preferences and scales titles, subtitles and the progress text from it. Row taps, a popup menu
 * raised on long press and the delete icon are forwarded to an OnReadingItemListener. The info
 * icon opens a dialog computed from the book's progress and a stored speed.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.syvero.reader.AppUtils;
import com.syvero.reader.GitaDatabase;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.model.BookInfo;
import com.syvero.reader.viewmodel.cLibViewModel;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class cLibReadingAdapter    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Logs the info-dialog and resume events.
     */
    private final FirebaseAnalytics analytics;
    private LayoutInflater inflater;
    private OnReadingItemListener listener;
    /**
     * Base size, refreshed from preferences each time a book row is bound.
     */
    public float textScale;
    public cLibViewModel viewModel;
    private Context context;

    public cLibReadingAdapter(Context context, cLibViewModel viewModel, OnReadingItemListener listener) {
        inflater = LayoutInflater.from(context);
        this.viewModel = viewModel;
        this.context = context;
        String textScaleString = viewModel.settings.textsType;
        this.listener = listener;
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 1 for an in-progress row, 2 for a finished row, 3 for help in mode 0 and 4 for
        // help in other modes. An exception falls back to 3.
        try {
            int modeHelp = 3; //help mode
            if (viewModel.readMode != 0) modeHelp = 4; //help mode

            if (viewModel.loadedItems == null)
                return modeHelp;
            if (viewModel.loadedItems.size() == 0)
                return modeHelp;
            //main mode is mode 0, finished mode is mode 1
            return viewModel.readMode == 0 ? 1 : 2;
        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
        }
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.readinglist_row, parent, false);
            return new ReadingHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.reading_finish_row, parent, false);
            return new ReadingHolder(view);
        }
        // Types 3 and 4 both land here, and the help layout is picked again from readMode rather
        // than from viewType.
        View view = inflater.inflate(viewModel.readMode == 0 ? R.layout.readinglist_help_row : R.layout.readinglist_finished_help_row, parent, false);
        return new HelpHolder(view);
    }

    /**
     * A true flag gives all four time views GONE and false gives VISIBLE. If setting one view
     * throws, that view and the ones after it are skipped silently.
     */
    private void setReadingTimesVisible(ReadingHolder itemViewHolder, boolean visible) {
        int visibility = visible ? View.GONE : View.VISIBLE;
        try {
            itemViewHolder.reading_time.setVisibility(visibility);
            itemViewHolder.reading_time2.setVisibility(visibility);
            itemViewHolder.ic_time1.setVisibility(visibility);
            itemViewHolder.ic_time2.setVisibility(visibility);
        } catch (Exception ex) {
        }
    }

    private void showReadingInfo(BookInfo bookInfo_l) {
        this.analytics.logEvent(PrefKeys.readingShowInfo, null);
        // PREF_READ_SPEED defaults to 10.
        int speed = AppUtils.prefs.getInt("PREF_READ_SPEED", 10);
        int progress = bookInfo_l.progress;
        speed = speed * 100;
        // Integer division. With progress 90000 and the default speed of 10, speed becomes 1000
        // and totalSecondsRead is 90. hours is then 1.50 (90 / 60 rounded up to two places) and
        // timeSpent is 5400.
        int totalSecondsRead = progress / speed;
        BigDecimal hours = new BigDecimal(((double) totalSecondsRead) / 60.0d);
        hours = hours.setScale(2, RoundingMode.UP);
        long timeSpent = (long) (totalSecondsRead * 60);
        Cursor items;
        // The database and book cursor are found from the three parts of the BookInfo. When the
        // first row's text size column is non-zero, the book is marked hidden, which
        // onBindViewHolder later uses to show its progress bar.
        items = AppUtils.libraryManager.getDatabase(bookInfo_l.getFirstPart(), bookInfo_l.getSecondPart())
                .getBookCursor(Integer.valueOf(bookInfo_l.getThirdPart()).intValue());
        int hidden = 0;
        if (items != null) {
            if (items.moveToFirst()) {
                if (items.getInt(items.getColumnIndex(GitaDatabase.bookTextSizeKey)) != 0) {
                    hidden = 1;
                }
                bookInfo_l.hidden = hidden != 0;
            }
            // Closed whether or not a row was found.
            items.close();
        }
        // The dialog appears only when this feature's license check passes. Otherwise the tap only
        // logs the event and updates bookInfo_l.hidden.
        if (AppUtils.licenseChecker.checkFeature(6745645, context, true)) {
            AppUtils.showMessageDialog(context, context.getString(R.string.reading_info),
                    context.getString(R.string.lbl_book_volume1) + ": " + bookInfo_l.progress + "\n"
                            + context.getString(R.string.lbl_book_volume2) + ": " + Math.round(bookInfo_l.progress / 1800) + "\n"
                            + context.getString(R.string.lbl_book_volume3) + ": " + hours.doubleValue() + " " +
                            context.getString(R.string.lbl_book_volume3_hrs) + " " + cLibViewModel.formatDuration(timeSpent) + "\n\n"
                            + context.getString(R.string.txt_reading_started) + ": " + bookInfo_l.isbn + "\n"
                            + context.getString(R.string.lbl_time_spent_reading) + ": " + cLibViewModel.formatDuration(bookInfo_l.updatedTime) + "\n"
                            + context.getString(R.string.txt_reading_lastopened) + ": " + bookInfo_l.series);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            int viewType = holder.getItemViewType();
            if (viewType == 1 || viewType == 2) {
                // Stored as a string, defaulting to 16. With 16, titles get 25.6, subtitles 19.2
                // and the progress text 48.
                String textScaleString = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_reading_list_size), "16");
                if (textScaleString != null)
                    textScale = Float.valueOf(textScaleString);

                // Book rows index the list directly. An empty list never reaches here, since its
                // only row is a help type.
                BookInfo book = viewModel.loadedItems.get(position);
                ReadingHolder readingHolder = (ReadingHolder) holder;
                readingHolder.title.setText(book.language);

                readingHolder.author.setText(book.coverUrl);
                readingHolder.author.setVisibility(book.coverUrl != null && !book.coverUrl.isEmpty() ? View.VISIBLE : View.GONE);

                readingHolder.title.setTextSize((float) (1.6 * textScale));
                readingHolder.reading_time.setText(cLibViewModel.formatDuration(book.updatedTime));

                // reading_time2 keeps its earlier text when lastOpened is 0. For in-progress rows
                // it is hidden in that case further down.
                if (book.lastOpened != 0) {
                    readingHolder.reading_time2.setText(cLibViewModel.formatDuration(book.lastOpened));
                }

                if (viewType == 1) {
                    if (readingHolder.scratch_img != null)
                        readingHolder.scratch_img.setVisibility(book.rating == 1 ? View.VISIBLE : View.GONE);
                    readingHolder.subtitle.setText(book.publisher);
                    readingHolder.subtitle.setTextSize((float) (1.2 * textScale));
                    //progress
                    readingHolder.readingProgress.setMax(100);
                    // The bar runs from 0 to 100 and shows book.flags as its value.
                    readingHolder.readingProgress.setProgress(book.flags);
                    readingHolder.readingProgress.setProgressTextSize(3 * textScale);
                    // Tapping the icon opens the info dialog for this book.
                    readingHolder.scratch_img.setOnClickListener(view -> showReadingInfo(book));

                    readingHolder.textcode.setText(book.edition);
                    // Of the two setReadingTimesVisible calls, the later one, based on hidden,
                    // sets the final state. Then ic_time2 and reading_time2 are set again from
                    // lastOpened.
                    setReadingTimesVisible(readingHolder, book.rating != 1);
                    readingHolder.readingProgress.setVisibility(book.hidden ? View.VISIBLE : View.GONE);
                    setReadingTimesVisible(readingHolder, !book.hidden);
                    readingHolder.ic_time2.setVisibility(book.lastOpened == 0 ? View.GONE : View.VISIBLE);

                    readingHolder.reading_time2.setVisibility(book.lastOpened == 0 ? View.GONE : View.VISIBLE);
                } else if (viewType == 2) {
                    // Finished rows show the award image from getAwardDrawableId, hidden when the
                    // rating is 0. The text joins a full or partial finish label (rating 1 is
                    // full), the series and the duration.
                    if (readingHolder.scratch_img != null) {
                        Resources res = context.getResources();
                        int resID = getAwardDrawableId(book, res);
                        readingHolder.scratch_img.setImageDrawable(res.getDrawable(resID));
                        readingHolder.scratch_img.setVisibility(View.VISIBLE);
                        if (book.rating == 0) {
                            readingHolder.scratch_img.setVisibility(View.GONE);
                        }
                    }
                    readingHolder.scratch_img.setAlpha(0.9f);
                    String textR = (book.rating == 1 ? context.getString(R.string.txt_fully_finished) : context.getString(R.string.txt_partially_finished)) + " " + book.series + ".\n"
                            + context.getString(R.string.txt_read_took) + " " + cLibViewModel.formatDuration(book.updatedTime);
                    readingHolder.reading_time.setText(textR);
                }
            }
        } catch (Exception ex) {
            // Bind errors are both printed and reported, which leaves the row partly filled.
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
        }
    }

    private int getAwardDrawableId(BookInfo book, Resources res) {
        // Only books whose first part is texts can get a specific award. Notes bg, noi and nod map
        // to bg, sb maps to sb, cc and tlc map to cc, and anything else stays other. Example: note
        // noi gives the name award_bg.
        String type = "other";
        boolean isTexts = book.getFirstPart().equals("texts");

        if (isTexts) {
            if (book.note.equals("bg")) type = "bg";
            if (book.note.equals("noi")) type = "bg";
            if (book.note.equals("nod")) type = "bg";
            if (book.note.equals("sb")) type = "sb";
            if (book.note.equals("cc")) type = "cc";
            if (book.note.equals("tlc")) type = "cc";
        }

        // getIdentifier returns 0 when the package has no drawable with that name.
        int resID = res.getIdentifier("award_"+type , "drawable", context.getPackageName());

        return resID;
    }

    @Override
    public int getItemCount() {
        try {
            // An empty list counts as one row, for the help view. A failure such as a null list
            // also gives one row.
            int  rowCount = viewModel.loadedItems.size();
            if (rowCount == 0) return 1;
            return rowCount;
        } catch (Exception ex) {
            return 1;
        }
    }

    /**
     * Serves both the in-progress and the finished layouts, so some views may be absent from one
     * layout. Some of them are null-checked before use.
     */
    public class ReadingHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, PopupMenu.OnMenuItemClickListener, View.OnClickListener {

        TextView author;

        TextView title;

        TextView subtitle;

        TextView created;

        TextView textcode;

        TextView last_opened;

        ImageView scratch_img;

        TextView reading_time;

        TextView reading_time2;

        ImageView ic_time1;

        ImageView ic_time2;

        NumberProgressBar readingProgress;

        ImageView delete;

        public ReadingHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Progress colors come from GB_N when the second theme is on and from GB_O otherwise.
            // Both bar heights are fixed at 30.
            int theme = R.style.GB_O;
            if (AppUtils.isTheme2Enabled()) {
                theme = R.style.GB_N;
            }
            final Context context = itemView.getContext();

            if (readingProgress != null) {
                readingProgress.setReachedBarColor(AppUtils.getThemeColor(context, theme, R.attr.readinglist_progress_progress_color));
                readingProgress.setUnreachedBarColor(AppUtils.getThemeColor(context, theme, R.attr.readinglist_progress_bg2_color));
                readingProgress.setProgressTextColor(AppUtils.getThemeColor(context, theme, R.attr.readinglist_progress_progress_color));
                readingProgress.setReachedBarHeight(30f);
                readingProgress.setUnreachedBarHeight(30f);
            }
            // A long press goes through the context menu hook but shows a PopupMenu anchored to
            // the row instead of filling contextMenu.
            itemView.setOnCreateContextMenuListener(this);
            itemView.setOnClickListener(this);
            if (delete != null) {
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time and ignored when it is NO_POSITION,
                        // so a row that is being removed does not trigger a delete.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        BookInfo rowView = viewModel.loadedItems.get(position);
                        if (listener != null) {
                            listener.onDeleteClick(rowView);
                        }

                    }
                });
            }
        }

        @Override
        public void onClick(View view) {
            // The resume event is logged before forwarding, even when no listener is set.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            BookInfo rowView = viewModel.loadedItems.get(position);
            analytics.logEvent(PrefKeys.readingResume, null);
            if (listener != null) {
                listener.onItemClick(rowView);
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            // The menu resource follows the app-wide reading tab mode, not this adapter's
            // readMode.
            popup.getMenuInflater().inflate(AppUtils.getReadingTabMode() == 0 ? R.menu.reading_context_menu : R.menu.reading_f_context_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (listener != null) {
                int position = getAdapterPosition();
                // The listener gets the current adapter position and the chosen item. Returning
                // false reports the click as not consumed here.
                listener.onReadingMenuItemClick(position, item);
            }
            return false;
        }
    }

    private class HelpHolder extends RecyclerView.ViewHolder {
        public HelpHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks receive the BookInfo at the tapped position, or the position itself for menu
     * items.
     */
    public static interface OnReadingItemListener {
        void onItemClick(BookInfo rowView);

        void onReadingMenuItemClick(int pos, MenuItem item);

        void onDeleteClick(BookInfo rowView);
    }


}

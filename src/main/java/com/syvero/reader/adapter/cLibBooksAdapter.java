/*
 * Binds the library list in cLibViewModel.libraryItems to a RecyclerView with two row kinds,
 * chosen by each entry's position value. Book rows are plain; volume rows embed a horizontal list
 * of the volume's chapters. Each volume row loads its chapters from BookRepository on bind and
 * keeps the nested list's scroll state in scrollStates, keyed by subtitle. That state is saved
 * when the list settles or the row is recycled, and restored once on the next bind. Row clicks,
 * long presses, menu choices and chapter events go to a BookActionListener, but opening a chapter
 * starts aDisplayBookActivity directly.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Parcelable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.AppUtils;
import com.syvero.reader.aDisplayBookActivity;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.StringUtils;
import com.syvero.reader.model.BookEntry;
import com.syvero.reader.model.BookRepository;
import com.syvero.reader.model.ChapterItem;
import com.syvero.reader.viewmodel.cLibViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An adapter for the list of books with two row types: single books and volumes with their songs
 */
public class cLibBooksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row view types returned by getItemViewType; entries with position below 4 are books and the
     * rest are volumes.
     */
    private static int BOOK_TYPE = 1;
    private static int VOLUME_TYPE = 2;
    /**
     * Saved layout manager state of each volume's nested list, keyed by subtitle; two volumes with
     * the same subtitle share one entry.
     */
    Map<String, Parcelable> scrollStates = new HashMap<>();
    /**
     * Texts type from the settings, appended to the list-size preference key so each type keeps
     * its own text size.
     */
    String prefKey;
    /**
     * Base text size in sp, re-read from preferences on every bind; names use 1.6 times it and
     * bookmarks 0.9 times.
     */
    public float textSize;
    private Context context;
    private cLibViewModel viewModel;
    private LayoutInflater inflater;
    private BookActionListener listener;
    private final Typeface textFont;
    private final Typeface boldTextFont;

    public cLibBooksAdapter(Context context, cLibViewModel viewModel, BookActionListener listener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.viewModel = viewModel;
        prefKey = viewModel.settings.textsType;
        this.listener = listener;
        // Both fonts are loaded once here from the app assets and shared by every row.
        textFont = Typeface.createFromAsset(this.context.getAssets(), "slide-text.ttf");
        boldTextFont = Typeface.createFromAsset(this.context.getAssets(), "slide-text-bold.ttf");
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        try {
            int viewType = holder.getItemViewType();
            // getAdapterPosition is -1 when the row is no longer tied to an item; there is then no
            // entry to key the state by, and it is dropped.
            int pos = holder.getAdapterPosition();
            if (viewType == VOLUME_TYPE) {
                VolumeHolder volumeHolder = (VolumeHolder) holder;
                Parcelable rvState =  volumeHolder.recycler.getLayoutManager().onSaveInstanceState();
                if (pos > -1) {
                    BookEntry book = viewModel.libraryItems.get(pos);
                    scrollStates.put(book.subtitle, rvState);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        BookEntry book = viewModel.libraryItems.get(position);
        // Example: an entry with position 3 is a book row, and one with position 4 or 5 is a
        // volume row.
        return book.position < 4 ? BOOK_TYPE : VOLUME_TYPE;
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == BOOK_TYPE) {
            View view = inflater.inflate(R.layout.booklist_row, parent, false);
            BookHolder holder = new BookHolder(view);
            // Reports a long click for the row's book. The book is looked up by the adapter
            // position at click time, so it matches the current list; a row with NO_POSITION is
            // ignored.
            holder.button_bookmark.setOnClickListener((v) -> {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION)
                    return;
                BookEntry book = viewModel.libraryItems.get(pos);
                if (listener != null) {
                    this.listener.onBookLongClicked(book);
                }
            });
            return holder;
        } else {
            View view2 = inflater.inflate(R.layout.booklist_row_volumes, parent, false);
            VolumeHolder volumeHolder = new VolumeHolder(view2);
            return volumeHolder;
        }
    }

    /**
     * Fills author and name for both row kinds, hiding the author line when the entry's title is
     * null or empty. Book rows have position below 4 and so always get the bold font; among
     * volumes only position 4 uses the regular one.
     */
    private void bindCommonFields(CommonHolder holder, BookEntry book) {

        holder.bookAuthor.setTypeface(textFont);
        if (!StringUtils.isNullOrEmpty(book.title)) {
            holder.bookAuthor.setVisibility(View.VISIBLE);
            holder.bookAuthor.setText(book.title);
            holder.bookAuthor.setTextSize(textSize);
        } else
            holder.bookAuthor.setVisibility(View.GONE);

        holder.bookName.setText(book.subtitle);
        // Example: with the default size 16 the name is drawn at 25.6.
        holder.bookName.setTextSize((float) (textSize * 1.6));
        holder.bookName.setTypeface(book.position != 4 ? boldTextFont : textFont);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            int viewType = holder.getItemViewType();

            BookEntry book = viewModel.libraryItems.get(position);
            // The key is the list-size string resource followed by prefKey, defaulting to "16"; a
            // value that isn't a number throws and ends the bind in the catch below.
            String size = AppUtils.prefs.getString(AppUtils.resources.
                    getString(R.string.pr_book_list_size) + prefKey, "16");
            if (size != null)
                textSize = Float.valueOf(size);
            if (viewType == BOOK_TYPE) {
                BookHolder holder2 = (BookHolder) holder;
                bindCommonFields(holder2, book);
                boolean tagEmpty = true;
                // A null or empty tag counts as no bookmark, and both bookmark views are then
                // hidden.
                if (book.tag != null)
                    tagEmpty = book.tag.equals("");
                holder2.bookmark_icon.setVisibility(tagEmpty ? View.GONE : View.VISIBLE);
                holder2.bookmark.setVisibility(tagEmpty ? View.GONE : View.VISIBLE);
                if (!tagEmpty) {
                    holder2.bookmark.setText(book.tag);
                    holder2.bookmark.setTextSize((float) (textSize * 0.9));
                    holder2.bookmark.setTypeface(textFont);
                }
                // Selected entries are drawn at 60% opacity.
                holder2.background.setAlpha(book.selected ? (float) 0.6 : 1);
            } else {
                VolumeHolder holder2 = (VolumeHolder) holder;
                bindCommonFields(holder2, book);

                // Chapters are read from the repository on every bind of a volume row, using the
                // book id as a string.
                ArrayList<ChapterItem> chapters = new BookRepository(viewModel.settings)
                        .getChapters(String.valueOf(book.id));
                //reassign proper quotes
                viewModel.refreshQuoteLinks(book, chapters);

                SongsHorizAdapter horizAdapter = new SongsHorizAdapter(context, book, chapters);
                // Opening a chapter is handled by this adapter; the other chapter events go to the
                // listener.
                horizAdapter.setOnSongOpenListener((book1, chapter) -> {
                    openBook(book1, chapter);
                });


                horizAdapter.setSongEventListener(new SongsHorizAdapter.SongEventListener() {
                    @Override
                    public void onSongLongClick(BookEntry book1, ChapterItem chapter) {
                        listener.onSongLongClicked(book1, chapter);
                    }

                    @Override
                    public void onSongClick(BookEntry newBook, ChapterItem chapter) {
                        listener.onSongClicked(newBook, chapter);
                    }

                    @Override
                    public void onSongMenuClick(BookEntry newBook, ChapterItem chapter) {
                        listener.onSongMenu(newBook, chapter);
                    }
                });

                holder2.recycler.setAdapter(horizAdapter);
                GravitySnapHelper fastScroller = null;

                // A recycled holder's recycler may already have a snap helper attached. SnapHelper
                // then throws IllegalStateException, which is caught so binding goes on.
                try {
                    fastScroller = new GravitySnapHelper(Gravity.START);
                    fastScroller.attachToRecyclerView(holder2.recycler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // The previous listener is removed first so a rebound holder doesn't keep saving
                // state under the subtitle of the book it showed before.
                if (holder2.scrollListener != null)
                    holder2.recycler.removeOnScrollListener(holder2.scrollListener);
                holder2.scrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            Parcelable rvState =  holder2.recycler.getLayoutManager().onSaveInstanceState();
                            scrollStates.put(book.subtitle, rvState);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                };
                holder2.recycler.addOnScrollListener(holder2.scrollListener);
                // A new horizontal layout manager is set on each bind, so any earlier scroll
                // position is discarded unless restored below.
                LinearLayoutManager manager = new LinearLayoutManager(context);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder2.recycler.setLayoutManager(manager);
                // A saved state is restored and then removed, so it applies to this bind only;
                // with no entry the list starts at its first chapter.
                if(scrollStates.containsKey(book.subtitle)) {
                    Parcelable scrollState = scrollStates.get(book.subtitle);
                    if(scrollState!=null) {
                        manager.onRestoreInstanceState(scrollState);
                        scrollStates.remove(book.subtitle);
                    }
                } else
                    manager.scrollToPosition(0);

            }
        } catch (Exception e) {
            // Any failure while binding is reported, and the row keeps whatever was set before the
            // failure.
            ErrorReporter.reportError(e);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // If the list can't be read, the failure is reported and the list shows as empty.
            return viewModel.libraryItems.size();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            return 0;
        }
    }

    /**
     * Callbacks for user actions on rows and chapters; opening a chapter from a volume doesn't go
     * through them.
     */
    public interface BookActionListener {
        void onBookClicked(BookEntry book);
        void onSongClicked(BookEntry book, ChapterItem chapter);
        void onSongLongClicked(BookEntry book, ChapterItem chapter);
        void onBookLongClicked(BookEntry book);
        void onMenuAction(int position, MenuItem item);
        void onSongMenu(BookEntry book, ChapterItem chapter);
    }

    private void openBook(BookEntry entry, ChapterItem chapter) {

        // Does nothing when checkDatabaseUpdate returns false; otherwise passes the book, chapter,
        // language and texts type to aDisplayBookActivity.
        if (!AppUtils.checkDatabaseUpdate(context, viewModel.settings))
            return;

        Intent intent = new Intent(context, aDisplayBookActivity.class);
        intent.putExtra(PrefKeys.EXTRA_BOOK_ID, String.valueOf(entry.id));
        String pageNum = String.valueOf(chapter.key);
        intent.putExtra(PrefKeys.EXTRA_BOOK_TITLE, entry.subtitle);
        intent.putExtra(PrefKeys.EXTRA_CHAPTER_LABEL, chapter.label);
        intent.putExtra(PrefKeys.EXTRA_CHAPTER_KEY, chapter.key);
        intent.putExtra(PrefKeys.EXTRA_OPEN_MODE, 3);
        intent.putExtra(PrefKeys.EXTRA_LANGUAGE, viewModel.settings.language);
        intent.putExtra(PrefKeys.EXTRA_DB_TYPE, viewModel.settings.textsType);

        try {
            // The loading dialog is shown before the activity starts; if starting throws, the
            // error message is shown as a toast.
            AppUtils.showLoadingDialog(context);
            context.startActivity(intent);
        } catch (Exception e) {
            String msg = "Error: " + e.getMessage();
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    //Common holder with the author and title views
    public class CommonHolder extends RecyclerView.ViewHolder {
        TextView bookAuthor;
        TextView bookName;

        /**
         * Binds no views itself; each subclass calls ButterKnife.bind on its own view.
         */
        public CommonHolder(View view) {
            super(view);
        }


    }

    public class VolumeHolder extends CommonHolder implements View.OnClickListener {
        RecyclerView recycler;
        RecyclerView.OnScrollListener scrollListener;

        public VolumeHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // A tap anywhere on a volume row reports the volume as clicked, unless the row has no
            // adapter position.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = this.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION)
                return;
            BookEntry book = viewModel.libraryItems.get(pos);
            if(cLibBooksAdapter.this.listener!=null)
                cLibBooksAdapter.this.listener.onBookClicked(book);
        }
    }

    public class BookHolder extends CommonHolder implements View.OnCreateContextMenuListener,
            PopupMenu.OnMenuItemClickListener, View.OnClickListener {

        TextView bookmark;

        ConstraintLayout button_bookmark;

        ImageView bookmark_icon;

        ImageView background;

        public BookHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnCreateContextMenuListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // A position of -1 makes the lookup throw; the error is reported and no click is
            // forwarded.
            int pos = this.getAdapterPosition();
            BookEntry book = null;
            try {
                book = viewModel.libraryItems.get(pos);
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
            if(cLibBooksAdapter.this.listener!=null && book!=null)
                cLibBooksAdapter.this.listener.onBookClicked(book);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            try {
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                popupMenu.getMenuInflater().inflate(R.menu.book_context_menu, popupMenu.getMenu());
                Menu menu1 = popupMenu.getMenu();
                int position = this.getAdapterPosition();
                BookEntry book = viewModel.libraryItems.get(position);
                if(!book.hasTag()){
                    menu1.getItem(2).setVisible(false);
                    menu1.getItem(1).setVisible(false);
                }

                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();

            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // Passes the row position and the chosen item to the listener; returning false marks
            // the click as not consumed here.
            if(cLibBooksAdapter.this.listener!=null){
                int position = this.getAdapterPosition();
                cLibBooksAdapter.this.listener.onMenuAction(position, item);
            }
            return false;
        }
    }
}

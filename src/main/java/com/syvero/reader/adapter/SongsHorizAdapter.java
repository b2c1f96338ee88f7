/*
 * Binds a book's songs, one per card in a RecyclerView, showing label, note text and a bookmark
 * mark. Taps go to two optional listeners: a tap on the card goes to the open listener, while the
 * bookmark (tap and long press) and the menu icon go to the event listener. Each callback gets the
 * adapter's book together with the tapped song, so one listener can serve several strips.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvero.reader.R;
import com.syvero.reader.model.BookEntry;
import com.syvero.reader.model.ChapterItem;

import java.util.ArrayList;

/** Horizontal strip of the songs (volumes) of a four-level book in the library list. */
public class SongsHorizAdapter extends RecyclerView.Adapter<SongsHorizAdapter.SongHolder> {

    public interface OnSongOpenListener {
        void onSongOpen(BookEntry book, ChapterItem chapter);
    }

    /** Bookmark and menu actions of a song. */
    public interface SongEventListener {
        void onSongLongClick(BookEntry book, ChapterItem chapter);

        void onSongClick(BookEntry book, ChapterItem chapter);

        void onSongMenuClick(BookEntry book, ChapterItem chapter);
    }

    private final Context context;
    private final BookEntry book;
    private final ArrayList<ChapterItem> songs;
    private OnSongOpenListener openListener;
    private SongEventListener eventListener;

    public SongsHorizAdapter(Context context, BookEntry book, ArrayList<ChapterItem> songs) {
        this.context = context;
        this.book = book;
        // A null list becomes an empty one, so getItemCount and binding never meet null.
        this.songs = songs == null ? new ArrayList<>() : songs;
    }

    public void setOnSongOpenListener(OnSongOpenListener listener) {
        openListener = listener;
    }

    public void setSongEventListener(SongEventListener listener) {
        eventListener = listener;
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(context).inflate(R.layout.item_song_horiz, parent, false));
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        ChapterItem song = songs.get(position);
        holder.label.setText(song.label);
        holder.title.setText(song.noteText);
        holder.bookmark.setImageResource(R.drawable.ic_bookmark_volumes);
        // INVISIBLE rather than GONE keeps the icon's space in the layout even when the song has
        // no bookmark.
        holder.bookmark.setVisibility(song.hasBookmark ? View.VISIBLE : View.INVISIBLE);
        // The listener fields are read when the click happens, not when the row is bound, so
        // listeners set after binding still take effect. A missing listener makes the tap do
        // nothing.
        holder.itemView.setOnClickListener(v -> {
            if (openListener != null) openListener.onSongOpen(book, song);
        });
        holder.bookmark.setOnClickListener(v -> {
            if (eventListener != null) eventListener.onSongClick(book, song);
        });
        holder.bookmark.setOnLongClickListener(v -> {
            if (eventListener != null) eventListener.onSongLongClick(book, song);
            // Returning true consumes the long press, so the bookmark's ordinary click is not also
            // fired.
            return true;
        });
        holder.menu.setOnClickListener(v -> {
            if (eventListener != null) eventListener.onSongMenuClick(book, song);
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Caches the four child views so binding does no view lookups.
     */
    static class SongHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView title;
        final ImageView bookmark;
        final ImageView menu;

        SongHolder(View view) {
            super(view);
            label = view.findViewById(R.id.song_label);
            title = view.findViewById(R.id.song_title);
            bookmark = view.findViewById(R.id.song_bookmark);
            menu = view.findViewById(R.id.song_menu);
        }
    }
}

/*
 * Shows a table of contents as one flat list in which entries whose isLoaded is true render as
 * title rows and all others as a nested vertical list of text items. It also serves
 * StickyHeaderDecoration: hasHeader marks the title entries, getHeaderPosition walks upward to the
 * nearest one, and bindHeader writes that entry's title into the pinned view. View type 1 means
 * title row and 2 means nested list, a code shared by getItemViewType, onCreateViewHolder and
 * onBindViewHolder.
 */
package com.syvero.reader.shop.book;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.R;
import com.syvero.reader.compare.StickyHeaderDecoration;
import com.syvero.reader.model.Chapter;

import java.util.ArrayList;

public class BookContentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderDecoration.StickyHeaderAdapter {

    private Context context;
    private ArrayList<Chapter> entries;
    private LayoutInflater inflater;

    public BookContentsAdapter(Context context, ArrayList<Chapter> data) {
        inflater = LayoutInflater.from(context);
        entries = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no position-based method is called on it.
        if (entries == null) {
            return 0;
        } else {
            return entries.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, in the list [header A, chapter A], position 0 gives 1 and position 1 gives
        // 2, provided the chapter is not loaded.
        if (entries.get(position).isLoaded()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getHeaderId(int position) {
        // Every position returns the same layout id as its header id.
        return R.layout.shop_item_row_contents_header;
    }

    @Override
    public boolean hasHeader(int position) {
        return entries.get(position).isLoaded();
    }

    @Override
    public int getHeaderPosition(int itemPosition) {
        // For entries [H, C, H, C], itemPosition 3 fails at 3, succeeds at 2 and returns 2. When
        // no header exists above, the loop exits at -1 and 0 is returned.
        int headerPosition = itemPosition;
        do {
            if (this.hasHeader(headerPosition)) {
                break;
            }
            headerPosition--;
        } while (headerPosition >= 0);
        // no header above the item: fall back to the first position
        return headerPosition < 0 ? 0 : headerPosition;
    }

    @Override
    public void bindHeader(View header, int headerposition) {
        String headerTitle = entries.get(headerposition).title;
        ((TextView) header.findViewById(R.id.title)).setText(headerTitle);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.shop_item_row_contents, parent, false);
            return new MyViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.shop_item_row_contents_header, parent, false);
            return new MyHeaderHolder(view);
        }
        // Unreachable for this adapter's own types, since getItemViewType yields only 1 or 2.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any bind failure is printed and swallowed, so the row keeps whatever it showed before.
        try {
            int viewType = this.getItemViewType(position);
            Chapter track = entries.get(position);

            if (viewType == 2) {
                MyViewHolder holderTrack = (MyViewHolder) holder;
                // A new inner adapter and layout manager are built on every bind, replacing those
                // from the holder's previous position.
                ContentsItemAdapter adapter = new ContentsItemAdapter(context, track.texts);
                holderTrack.recycler.setAdapter(adapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                holderTrack.recycler.setLayoutManager(layoutManager);
            }
            if (viewType == 1) {
                MyHeaderHolder holderTrack = (MyHeaderHolder) holder;
                holderTrack.title.setText(track.title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled from R.id.recycler by the generated binding during construction.
         */
        RecyclerView recycler;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    class MyHeaderHolder extends RecyclerView.ViewHolder {
        TextView title;

        public MyHeaderHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}

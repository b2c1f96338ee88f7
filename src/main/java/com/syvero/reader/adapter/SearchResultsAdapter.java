/*
 * Backs a RecyclerView of search hits. It copies the given results into its own list and draws
 * each one as a row with a title, subtitle, place label, snippet and number. A trailing
 * placeholder row can be appended with addLoadingItem and dropped with removeLoadingItem. While
 * loadingShown is true, getItemViewType gives the last position type 0, which onCreateViewHolder
 * turns into a loading row, and gives every other position type 1. Row taps and the chapter icon
 * call the two listeners with the SearchResult at that position, so both listeners must be set
 * before the user can tap.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.R;
import com.syvero.reader.SearchResult;
import com.syvero.reader.compare.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<BaseHolder> {
    private LayoutInflater inflater;
    /**
     * Owned list that the constructor fills from the caller's list, so later adds or removes on
     * the caller's list do not show here.
     */
    private List<SearchResult> items = new ArrayList<>();
    private OnChapterClickListener chapterListener;
    /**
     * Snippet text size, applied on each bind; setTextSize alone does not redraw rows already on
     * screen.
     */
    private float textSize = 18;
    private boolean showTitles;
    /**
     * Read by getItemViewType. Only addLoadingItem sets it, and removeLoadingItem and clear reset
     * it.
     */
    public boolean loadingShown = false;

    private OnItemClickListener itemListener;

    public SearchResultsAdapter(Context context, List<SearchResult> results, boolean showTitles) {
        inflater = LayoutInflater.from(context);
        items.addAll(results);
        this.showTitles = showTitles;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 items and loadingShown true, position 4 is type 0 (loading) and
        // positions 0 to 3 are type 1.
        return (loadingShown && position == items.size() - 1) ? 0 : 1;
    }

    /**
     * Treats the last element as the placeholder and removes it. The list must not be empty, since
     * get(-1) would throw.
     */
    public void removeLoadingItem() {
        loadingShown = false;
        int pos = items.size() - 1;
        SearchResult result = items.get(pos);
        if (result != null) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public void addLoadingItem() {
        loadingShown = true;
        // An empty SearchResult serves as the placeholder, so positions and getItemCount stay in
        // step with the list.
        items.add(new SearchResult());
        notifyItemInserted(items.size() - 1);
    }

    public void clear() {
        loadingShown = false;
        items.clear();
        notifyDataSetChanged();
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface OnItemClickListener {
        void onItemClick(SearchResult item);
    }

    public void setChapterListener(OnChapterClickListener chapterListener) {
        this.chapterListener = chapterListener;
    }

    public interface OnChapterClickListener {
        void onChapterClick(SearchResult item);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 rows get a click handler that looks up the item by its current adapter position
        // at click time and skips NO_POSITION while the row is being removed or laid out again.
        // Any other type becomes a LoadingHolder.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.searchlist_row, parent, false);
            final SearchHolder holder = new SearchHolder(view);
            view.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                SearchResult item = items.get(position);
                // Expects setItemListener to have been called before the first tap.
                itemListener.onItemClick(item);
            });
            return holder;
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public void addItems(List<SearchResult> list) {
        try {
            // Appends after the existing entries and redraws the whole list. An exception, such as
            // a null list, is printed and leaves items unchanged.
            items.addAll(list);
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    class SearchHolder extends BaseHolder {

        TextView titleView;
        TextView subtitleView;
        TextView placeView;
        TextView entryView;
        TextView seqNumView;
        ImageView openChapterView;

        public SearchHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.srch_title);
            subtitleView = (TextView) view.findViewById(R.id.srch_subtitle);
            placeView = (TextView) view.findViewById(R.id.srch_place);
            entryView = (TextView) view.findViewById(R.id.srch_entry);
            seqNumView = (TextView) view.findViewById(R.id.srch_seq_num);
            openChapterView = (ImageView) view.findViewById(R.id.open_chapter);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            try {
                // Any failure while filling the row, such as a missing item, goes to ErrorReporter
                // instead of ending the bind abruptly.
                final SearchResult item = items.get(position);
                titleView.setText(item.title);
                titleView.setVisibility(showTitles ? View.VISIBLE : View.GONE);
                subtitleView.setText(item.subtitle);
                placeView.setText(item.label);
                // The place line collapses when the label is null or empty, so rows without a
                // label take less height.
                placeView.setVisibility(item.label == null || item.label.isEmpty() ? View.GONE : View.VISIBLE);
                entryView.setText(item.snippet);
                entryView.setTextSize(textSize);
                seqNumView.setText(item.number);

                // The lambda captures the item from this bind. Rebinding a recycled holder
                // replaces the listener, so the icon reports the row that is currently shown.
                openChapterView.setOnClickListener(view -> chapterListener.onChapterClick(item));
            } catch (Exception ex) {
                ErrorReporter.reportError(ex);
            }
        }

        @Override
        protected void bindItem() {

        }
    }

    public class LoadingHolder extends BaseHolder {

        LoadingHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void bindItem() {

        }
    }
}

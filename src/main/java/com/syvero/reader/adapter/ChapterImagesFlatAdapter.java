/*
 * Feeds a RecyclerView with a chapter's items: items whose sourceType is 0 appear as number rows,
 * and all others appear as image cards. For image cards, onBindViewHolder reads the hint and
 * number flags from the chapter's ChapterImagePrefs, sets the caption and number text, loads the
 * image with Picasso and attaches click and long-press handlers. A long press goes through
 * revealImage, which swaps the image for the caption in large text and hides the hint and number;
 * two delayed main-thread tasks restore both after 6000 ms. Taps report the holder's current
 * adapter position to the OnImageClickListener set through setOnImageClickListener.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.AutoResizeTextView;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.HeightTransforms;
import com.syvero.reader.model.ChapterImagePrefs;
import com.syvero.reader.model.ImageItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class ChapterImagesFlatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<ImageItem> items;

    ChapterImagePrefs preferences;
    int chapterId;

    private final LayoutInflater inflater;
    private final Typeface typeface;
    private FirebaseAnalytics analytics;

    public ChapterImagesFlatAdapter(Context context, ArrayList<ImageItem> tItems, int chapterNum) {
        items = tItems;
        chapterId = chapterNum;
        // Preferences are scoped to the chapter id, so every card in this adapter reads the same
        // flags.
        preferences = new ChapterImagePrefs(chapterId);

        inflater = LayoutInflater.from(context);
        typeface = Typeface.createFromAsset(context.getAssets(), "slide-text.ttf");
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks a number row and type 1 an image card; onCreateViewHolder and
        // onBindViewHolder both switch on these values.
        return ((items.get(position).sourceType == 0) ? 2 : 1);
    }

    // allows clicks events to be caught
    private ChapterImagesFlatAdapter.OnImageClickListener clickListener;

    public void setOnImageClickListener(ChapterImagesFlatAdapter.OnImageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // receives the position of a clicked image
    public interface OnImageClickListener {
        void onImageClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 gets the number layout.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.chapter_image, parent, false);
            return new ChapterImagesFlatAdapter.ImageViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.chapter_number, parent, false);
            return new ChapterImagesFlatAdapter.NumberViewHolder(view);
        }
    }

    private void revealImage(ImageViewHolder holder, boolean hintOn, boolean numbersOn) {
        // The bar is forced visible for the reveal even if both preferences are off;
        // updateVisibility later restores it.
        holder.bar.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.INVISIBLE);
        holder.large_text.setVisibility(View.VISIBLE);
        // after 6000 ms show the image again and hide the text
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.image.setVisibility(View.VISIBLE);
                holder.large_text.setVisibility(View.GONE);
                // The long-press event is logged when the reveal ends, not when it starts.
                if (analytics != null) {
                    analytics.logEvent(PrefKeys.imagesCardLongPress, null);
                }
            }
        }, 6000);

        // Hint and number are hidden so that only the large caption text shows during the reveal.
        holder.hint.setVisibility(View.GONE);
        holder.number.setVisibility(View.GONE);

        // restore the preference views after the time has expired
        updateVisibility(holder, hintOn, numbersOn);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder passedHolder, int position) {

        // The view type decides which holder cast below is valid.
        int sourceType = getItemViewType(position);

        final ImageItem item = items.get(position);
        // A null entry leaves the recycled holder showing whatever it last displayed.
        if (item == null) return;

        try {
            if (sourceType == 1) {
                final ImageViewHolder holder = (ImageViewHolder) passedHolder;

                boolean hintOn;
                boolean numbersOn;
                Picasso picasso = Picasso.get();
                holder.root.setBackgroundResource(R.drawable.shadow);
                // Flags are read on every bind and captured by the long-press lambda, so a
                // preference change reaches a card only when it is bound again.
                hintOn = preferences.getFlag("PREF_CHAPTERIMAGE_HINT");
                numbersOn = preferences.getFlag("PREF_CHAPTERIMAGE_NUMBERS");

                holder.root.setOnLongClickListener(view -> {
                    revealImage(holder, hintOn, numbersOn);
                    return true;
                });

                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at tap time, so it reflects any inserts or
                        // moves made after binding.
                        int pos = holder.getAdapterPosition();
                        if (ChapterImagesFlatAdapter.this.clickListener != null) {
                            ChapterImagesFlatAdapter.this.clickListener.onImageClick(pos);
                        }
                    }
                });

                String imageNum = item.getFileName();
                holder.number.setText(imageNum);
                // GONE rather than INVISIBLE frees the space when numbers are off.
                holder.number.setVisibility(numbersOn ? View.VISIBLE : View.GONE);

                // Both the small hint and the large reveal text render the caption as HTML.
                holder.hint.setText(Html.fromHtml(item.caption));
                holder.large_text.setText(Html.fromHtml(item.caption));
                holder.large_text.setTypeface(typeface);
                holder.large_text.setLineSpacing(0.0f, 0.8f);

                holder.hint.setVisibility(hintOn ? View.VISIBLE : View.GONE);
                holder.hint.setTypeface(typeface);

                // The bar shows when either flag is on; for example, with hint off and numbers on
                // it stays visible.
                holder.bar.setVisibility((hintOn || numbersOn) ? View.VISIBLE : View.GONE);

                // load the image file into the ImageView
                if (picasso != null) {
                    try {
                        // Huawei devices get a plain load; other devices apply the height
                        // transform made from the target ImageView.
                        if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
                            picasso.load(new File(item.filePath)).into(holder.image);
                        } else {
                            RequestCreator creator = picasso.load(new File(item.filePath));
                            creator.transform(HeightTransforms.createHeightTransform(holder.image));
                            creator.into(holder.image);
                        }

                    } catch (Exception e) {
                        // On failure the image is loaded again without the transform, and both the
                        // original exception and any retry exception are reported.
                        if (picasso != null) {
                            try {
                                picasso.load(new File(item.filePath)).into(holder.image);
                            } catch (Exception subEx) {
                                ErrorReporter.reportError(subEx);
                            }
                        }
                        ErrorReporter.reportError(e);
                    }
                }
            } else {
                // for number layouts
                NumberViewHolder holder = (NumberViewHolder) passedHolder;
                // Number rows show only the item's imageNum.
                holder.number.setText(String.valueOf(item.imageNum));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (items == null ? 0 : items.size());
    }

    // holds the image and the text overlaid on it
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        AutoResizeTextView hint, number;
        ImageView image;
        TextView large_text;
        View bar;
        View root;

        public ImageViewHolder(View root) {
            super(root);
            this.root = root;
            // ButterKnife fills the holder's view fields from the item view; root is the item view
            // itself and carries the click handlers.
            ButterKnife.bind(this, root);
        }
    }

    public class NumberViewHolder extends RecyclerView.ViewHolder {
        TextView number;

        public NumberViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    // after 6000 ms show the preference views again
    private void updateVisibility(ImageViewHolder holder, boolean hintOn, boolean numbersOn) {
        // This runs on its own timer, separate from the reveal's, so after about 6000 ms the hint,
        // number and bar return to what the flags captured at bind time allow.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                boolean hideAll = false;
                // hideAll holds only when both flags are off, which matches the bar rule used in
                // onBindViewHolder.
                if (!hintOn && !numbersOn) {
                    hideAll = true;
                }

                holder.hint.setVisibility(hintOn ? View.VISIBLE : View.GONE);
                holder.number.setVisibility(numbersOn ? View.VISIBLE : View.GONE);
                holder.bar.setVisibility(hideAll ? View.GONE : View.VISIBLE);
            }
        }, 6000);
    }

}

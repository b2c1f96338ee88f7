/*
 * Lists a book's chapter images as a flat RecyclerView in which BookImage entries of kind 0 render
 * as chapter number rows and the rest render as image cards. Each card loads its file with Picasso
 * and shows a hint and number overlay according to the ImageCardsSettings built for the adapter's
 * type. A long press swaps the image for large hint text for six seconds. It then restores the
 * image, logs an analytics event and reapplies the overlay settings. A click passes the current
 * adapter position to the registered listener.
 */
package com.syvero.reader.book.adapters;

import android.content.Context;
import android.graphics.Typeface;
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

import com.syvero.reader.AnalyticsEvents;
import com.syvero.reader.App;
import com.syvero.reader.AutoResizeTextView;
import com.syvero.reader.R;
import com.syvero.reader.book.bottomsheets.BottomSheetSettings.ImageCardsSettings;
import com.syvero.reader.model.BookImage;
import com.syvero.reader.utils.CrashReporter;
import com.syvero.reader.utils.ImageTransforms;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class ChapterImagesFlatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    int type;
    ArrayList<BookImage> items;
    ImageCardsSettings options;
    private final LayoutInflater inflater;
    private final Typeface typeface;
    private FirebaseAnalytics analytics;

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
    private OnItemClickListener listener;

    public ChapterImagesFlatAdapter(Context context, ArrayList<BookImage> items, int type) {
        this.items = items;
        this.type = type;
        // Settings are built from the adapter's type; onBindViewHolder reads the hint and number
        // preferences through them on each bind.
        this.options = new ImageCardsSettings(type);
        this.inflater = LayoutInflater.from(context);
        // Typeface loaded once from the asset slide-text.ttf and reused for every hint and large
        // text.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "slide-text.ttf");
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    // 1 = image card, 2 = chapter number row
    @Override
    public int getItemViewType(int position) {
        BookImage item = items.get(position);
        // Any kind other than 0 is an image card, e.g. kind 3 gives 1.
        return (item.kind == 0 ? 2 : 1);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every viewType other than 1 gets the chapter number layout.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.chapter_image, parent, false);
            return new ImageViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.chapter_number, parent, false);
            return new NumberViewHolder(view);
        }
    }

    // Restores the hint/number overlay according to the settings after a delay.
    private void updateViewState(ImageViewHolder holder, boolean hint, boolean number) {
        Handler bannerHandler = new Handler(Looper.getMainLooper());
        bannerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The bar shows when either overlay is on, e.g. hint off and number on keeps the
                // bar with only the number visible.
                boolean showBox = hint || number;
                boolean showHint = hint;
                boolean showNumber = number;

                holder.hint.setVisibility(showHint ? View.VISIBLE : View.GONE);
                holder.number.setVisibility(showNumber ? View.VISIBLE : View.GONE);
                holder.bar.setVisibility(!showBox ? View.GONE : View.VISIBLE);
            }

        }, 6 * 1000);
    }
    // Shows the card's text in place of the image, then brings the image back after a delay.
    private void revealAfterDelay(ImageViewHolder holder, boolean hint, boolean number) {
        // While the text is revealed the bar stays visible with hint and number hidden; INVISIBLE
        // on the image keeps the card's size.
        holder.bar.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.INVISIBLE);
        holder.large_text.setVisibility(View.VISIBLE);

        Handler bannerHandler = new Handler(Looper.getMainLooper());
        bannerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.image.setVisibility(View.VISIBLE);
                holder.large_text.setVisibility(View.GONE);
                if (analytics != null) {
                    analytics.logEvent(AnalyticsEvents.CHAPTER_IMAGE_REVEALED, null);
                }
            }
        }, 6 * 1000);
        // The image restore is posted before updateViewState's runnable, with the same 6-second
        // delay on the main looper, so the image returns first and then the overlays follow the
        // settings.
        holder.hint.setVisibility(View.GONE);
        holder.number.setVisibility(View.GONE);
        updateViewState(holder, hint, number);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        BookImage item = items.get(position);
        // A null entry returns early, leaving a recycled holder showing its earlier content.
        if (item == null) return;

        try {
            if (type == 1) {
                ImageViewHolder vh = (ImageViewHolder) holder;
                Picasso picasso = Picasso.get();
                vh.itemView.setBackgroundResource(R.drawable.shadow);
                final boolean hint = options.isEnabled("PREF_CHAPTERIMAGE_HINT");
                final boolean number = options.isEnabled("PREF_CHAPTERIMAGE_NUMBERS");

                // Returning true consumes the long press, so it does not also fire the click.
                vh.itemView.setOnLongClickListener((v) -> {
                    revealAfterDelay(vh, hint, number);
                    return  true;
                });

                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, so it reflects moves since binding;
                        // RecyclerView reports NO_POSITION while a layout update is pending.
                        int pos = vh.getAdapterPosition();
                        if (listener != null)
                            listener.onItemClick(pos);
                    }
                });
                vh.number.setText(item.getNumberText());
                vh.number.setVisibility(number ? View.VISIBLE : View.GONE);
                // The hint is parsed as HTML for both the overlay and the large reveal text.
                vh.hint.setText(Html.fromHtml(item.hint));
                vh.large_text.setText(Html.fromHtml(item.hint));
                vh.large_text.setTypeface(this.typeface);
                // A 0.8 multiplier tightens the large text's lines.
                vh.large_text.setLineSpacing(0, 0.8F);

                vh.hint.setVisibility(hint ? View.VISIBLE : View.GONE);
                vh.hint.setTypeface(this.typeface);
                vh.bar.setVisibility((!hint && !number) ? View.GONE : View.VISIBLE);
                if (picasso != null) {
                    try {
                        // Low-end devices skip the ImageTransforms step and load the file as is.
                        if (App.isLowEndDevice()) {
                            picasso.load(new File(item.path)).into(vh.image);
                        } else {
                            RequestCreator request = picasso.load(new File(item.path));
                            request.transform(ImageTransforms.forView(vh.image));
                            request.into(vh.image);
                        }
                    } catch (Exception e) {
                        // If the transformed load throws, a plain load is retried; both failures
                        // go to CrashReporter.
                        if (picasso != null) {
                            try {
                                picasso.load(new File(item.path)).into(vh.image);

                            } catch (Exception ex) {
                                CrashReporter.report(ex);
                            }
                        }
                        CrashReporter.report(e);
                    }
                }

            } else {
                NumberViewHolder vh = (NumberViewHolder) holder;
                // Number rows show only the item's chapter number.
                vh.number.setText(String.valueOf(item.number));
            }
        } catch (Exception ex) {
            // Any other failure while binding is printed, and the row stays as far as binding got.
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items.
        return (this.items == null) ? 0 : this.items.size();
    }

    public class NumberViewHolder extends RecyclerView.ViewHolder {
        TextView number;

        public NumberViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
    /**
     * itemView here is a separate field set to the same view as the inherited one; the other
     * fields are filled by ButterKnife.bind.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView large_text;
        AutoResizeTextView number;
        AutoResizeTextView hint;
        View bar;
        View itemView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this,itemView);
        }
    }
}

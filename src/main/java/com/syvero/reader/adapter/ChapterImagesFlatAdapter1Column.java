/*
 * Shows a chapter's items as flip cards in a RecyclerView; each card has a front and a back, and
 * both carry the image, number and caption hint. onBindViewHolder first turns a recycled card back
 * to its front, then reads the hint, number and Sanskrit flags from the chapter's
 * ChapterImagePrefs, fills both faces, loads the image into both ImageViews and sets the handlers.
 * A long press prepares the large back text, using a transliteration from the current GitaDatabase
 * when the Sanskrit flag is on, and then flips the card. A tap passes the item at the current
 * position to the OnFlashcardClickListener. sortCards reorders the backing list in place, either
 * randomly or by each item's order.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.GitaDatabase;
import com.syvero.reader.AppUtils;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.HeightTransforms;
import com.syvero.reader.compare.StringUtils;
import com.syvero.reader.model.ChapterImagePrefs;
import com.syvero.reader.model.ImageItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class ChapterImagesFlatAdapter1Column extends RecyclerView.Adapter<ChapterImagesFlatAdapter1Column.FlashcardViewHolder> {

    Context c;
    ArrayList<ImageItem> items;

    ChapterImagePrefs preferences;
    int chapterId;

    private final LayoutInflater inflater;
    private final Typeface typeface;
    private FirebaseAnalytics analytics;

    public ChapterImagesFlatAdapter1Column(Context context, ArrayList<ImageItem> tItems, int chapterNum) {
        items = tItems;

        // The context is kept because the long-press handler loads a font and a dimension after
        // the constructor returns.
        c = context;
        chapterId = chapterNum;
        // Preferences are scoped to this chapter, so all its cards share the same flags.
        preferences = new ChapterImagePrefs(chapterId);

        inflater = LayoutInflater.from(context);
        typeface = Typeface.createFromAsset(context.getAssets(), "slide-text.ttf");
        analytics = FirebaseAnalytics.getInstance(context);
    }

    // allows clicks events to be caught
    private OnFlashcardClickListener clickListener;

    public void setOnFlashcardClickListener(OnFlashcardClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // receives the clicked item
    public interface OnFlashcardClickListener {
        void onFlashcardClick(ImageItem item);
    }

    @Override
    public void onBindViewHolder(FlashcardViewHolder passedHolder, int position) {

        final ImageItem item = items.get(position);
        if (item == null) return;

        try {
            final FlashcardViewHolder holder = passedHolder;
            // show the front side of a recycled card
            if (holder.easyFlipView.isBackSide()) {
                holder.easyFlipView.flipTheView();
            }
            Picasso picasso = Picasso.get();

            holder.root.setBackgroundResource(R.drawable.shadow);
            // The three flags are read on every bind and captured by the long-press lambda.
            boolean hintOn = preferences.getFlag("PREF_CHAPTERIMAGE_HINT");
            boolean numbersOn = preferences.getFlag("PREF_CHAPTERIMAGE_NUMBERS");
            boolean sanskrit = preferences.getFlag("PREF_CHAPTERIMAGE_SANSKR");

            holder.root.setOnLongClickListener(view -> {
                // Stays empty when the Sanskrit flag is off, which sends that case through the
                // caption settings below.
                String transliteration = "";
                if (sanskrit) {
                    // The gt.ttf font is loaded from assets on each long press.
                    Typeface typeface = Typeface.createFromAsset(c.getAssets(), "gt.ttf");
                    holder.large_text.setTypeface(typeface, Typeface.NORMAL);
                    // setLineHeight needs API 28, so older devices keep the default line height.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        holder.large_text.setLineHeight(c.getResources().getDimensionPixelSize(R.dimen.text_display_translit_line_height));
                    }
                    transliteration = getTransliteration(item);
                    // Falls back to the HTML caption when no transliteration is found.
                    holder.large_text.setText(Html.fromHtml(StringUtils.isNullOrEmpty(transliteration) ? item.caption : transliteration));

                }
                // With no transliteration, the second hint is hidden and the caption is shown at
                // 20 sp, with up to 30 lines and 1.1 line spacing.
                if (StringUtils.isNullOrEmpty(transliteration)) {
                    holder.hint2.setVisibility(View.INVISIBLE);
                    holder.large_text.setLineSpacing(0.0f, 1.1f);
                    holder.large_text.setTextSize(20);
                    holder.large_text.setMaxLines(30);
                }
                // The flip comes after the text is set, so the back face is ready when it appears.
                holder.easyFlipView.flipTheView();
                if (analytics != null) {
                    analytics.logEvent(PrefKeys.imagesCardLongPress, null);
                }
                return true;
            });

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // The item is fetched at tap time from the current adapter position rather
                    // than captured at bind time.
                    ImageItem item = items.get(pos);
                    if (ChapterImagesFlatAdapter1Column.this.clickListener != null) {
                        ChapterImagesFlatAdapter1Column.this.clickListener.onFlashcardClick(item);
                    }
                }
            });

            String imageNum = item.getFileName();
            holder.number.setText(imageNum);
            holder.number.setVisibility(numbersOn ? View.VISIBLE : View.GONE);
            holder.number2.setText(imageNum);
            holder.number2.setVisibility(numbersOn ? View.VISIBLE : View.GONE);

            holder.hint.setText(Html.fromHtml(item.caption));
            holder.hint2.setText(Html.fromHtml(item.caption));
            // Here the large text is set from the raw caption without HTML parsing; the long-press
            // handler replaces it when the Sanskrit flag is on.
            holder.large_text.setText(item.caption);
            holder.large_text.setTypeface(typeface);
            holder.large_text.setLineSpacing(0.0f, 1.2f);
            holder.hint.setVisibility(hintOn ? View.VISIBLE : View.GONE);
            holder.hint.setTypeface(typeface);
            holder.hint2.setVisibility(hintOn ? View.VISIBLE : View.GONE);
            holder.hint2.setTypeface(typeface);

            // Each bar shows when either the hint flag or the number flag is on.
            holder.bar.setVisibility((hintOn || numbersOn) ? View.VISIBLE : View.GONE);
            holder.bar2.setVisibility((hintOn || numbersOn) ? View.VISIBLE : View.GONE);

            // load the image file into both ImageViews
            if (picasso != null) {
                try {
                    // Both faces load the same file. Huawei devices skip the height transform, and
                    // other devices get a transform sized from each ImageView.
                    if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
                        picasso.load(new File(item.filePath)).into(holder.image);
                        picasso.load(new File(item.filePath)).into(holder.image2);
                    } else {
                        RequestCreator creator = picasso.load(new File(item.filePath));
                        creator.transform(HeightTransforms.createHeightTransform(holder.image));
                        creator.into(holder.image);

                        RequestCreator creator2 = picasso.load(new File(item.filePath));
                        creator2.transform(HeightTransforms.createHeightTransform(holder.image2));
                        creator2.into(holder.image2);

                    }

                } catch (Exception e) {
                    // The fallback reloads only the front image, without a transform, and then
                    // both errors are reported.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public FlashcardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single layout serves every position, so viewType is not used.
        View view = inflater.inflate(R.layout.chapter_image_one_col, parent, false);
        return new FlashcardViewHolder(view);
    }

    private String getTransliteration(ImageItem item) {
        GitaDatabase db = AppUtils.libraryManager.getCurrentText();
        // Returns an empty string when no text is open, which the long-press handler treats as
        // having no transliteration.
        if (db == null) return "";
        // The item's remoteUrl is the lookup key into the transliteration column.
        return db.getTextField(item.remoteUrl, GitaDatabase.translitTextColumn);
    }

    @Override
    public int getItemCount() {
        return (items == null ? 0 : items.size());
    }

    // holds the front and back views of a flashcard
    public class FlashcardViewHolder extends RecyclerView.ViewHolder {
        TextView hint, hint2, number, number2;
        ImageView image, image2;
        TextView large_text;
        ConstraintLayout bar, bar2;
        View root;
        EasyFlipView easyFlipView;
        ConstraintLayout frontCard, backCard;

        public FlashcardViewHolder(View root) {
            super(root);
            this.root = root;
            ButterKnife.bind(this, root);
        }
    }

    /**
     * Sorts items in place and does not notify the RecyclerView, so the caller has to refresh the
     * adapter afterwards; a null list is left unchanged.
     */
    public void sortCards(final boolean random) {
        if (items == null) {
            return;
        }
        // set a random width (0-9999)
        for (int x = 0; x < items.size(); x++) {
            // Every item's width is overwritten with a value from 0 to 9999, even when random is
            // false; a new Random is created for each item.
            items.get(x).width = new Random().nextInt(10 * 1000);
        }
        // sort the list based on the width, or on the order if not random
        Collections.sort(items, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem lhs, ImageItem rhs) {
                // Sorting by these random widths shuffles the list; equal keys keep their earlier
                // relative order because Collections.sort is stable. For example, widths of 512,
                // 87 and 9001 put the items in the order 87, 512, 9001.
                if (random) {
                    // test based on width
                    int a = lhs.width;
                    int b = rhs.width;
                    return a > b ? 1 : a < b ? -1 : 0;
                } else {
                    // In the non-random case, items follow ascending order values.
                    int a = lhs.order;
                    int b = rhs.order;
                    return a > b ? 1 : a < b ? -1 : 0;
                }
            }
        });
    }

}

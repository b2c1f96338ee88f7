/*
 * Holds four per-item counts (favorites, questions, notes, highlights) and mirrors them onto an
 * item's icon and number views. Callers fill the counts through setCount, then call updateCounters
 * on the item layout to show each icon and number whose count is positive. hideCounters is a
 * static reset that hides every counter on a layout regardless of any instance state. Views are
 * looked up by id on each call, so one instance can be applied to recycled item layouts.
 */
package com.syvero.reader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Encapsulates FAV, highlight, note and question counters that are shown on list item views.
 */
public class ReadingCounters {
    /**
     * Counts start at zero, so a fresh instance shows nothing until setCount raises a value.
     */
    int favCount        = 0;
    int noteCount       = 0;
    int questionCount   = 0;
    int highlightCount  = 0;

    /**
     * Static view helper: hide all reading counters and favorite star on the given layout.
     *
     * @param layout The layout containing the counter views.
     */
    public static void hideCounters(View layout) {
        // A null layout is a no-op; each view below is also looked up and null-checked on its own,
        // so a layout lacking some counters is still handled.
        if (layout == null) {
            return;
        }

        ImageView img = (ImageView) layout.findViewById(R.id.fav_star);
        if (img != null) {
            img.setVisibility(View.GONE);
        }
        TextView txt = (TextView) layout.findViewById(R.id.counter_of_FAVs);
        if (txt != null) {
            txt.setVisibility(View.GONE);
            // Text goes back to "0" along with hiding, so a reused view never keeps an old number.
            txt.setText("0");
        }

        img = (ImageView) layout.findViewById(R.id.img_number_of_highlights);
        if (img != null) {
            img.setVisibility(View.GONE);
        }
        txt = (TextView) layout.findViewById(R.id.counter_of_highlights);
        if (txt != null) {
            txt.setVisibility(View.GONE);
            txt.setText("0");
        }

        img = (ImageView) layout.findViewById(R.id.img_number_of_notes);
        if (img != null) {
            img.setVisibility(View.GONE);
        }
        txt = (TextView) layout.findViewById(R.id.counter_of_notes);
        if (txt != null) {
            txt.setVisibility(View.GONE);
            txt.setText("0");
        }

        img = (ImageView) layout.findViewById(R.id.img_number_of_questions);
        if (img != null) {
            img.setVisibility(View.GONE);
        }
        txt = (TextView) layout.findViewById(R.id.counter_of_questions);
        if (txt != null) {
            txt.setVisibility(View.GONE);
            txt.setText("0");
        }
    }

    /**
     * Stores count into the field chosen by kind: 1 favorites, 2 questions, 3 notes, 4 highlights;
     * any other kind is ignored, and the value is stored as given with no range check.
     */
    public void setCount(int kind, int count) {
        switch (kind) {
            case 1:
                favCount = count;
                break;

            case 2:
                questionCount = count;
                break;

            case 3:
                noteCount = count;
                break;

            case 4:
                highlightCount = count;
                break;
        }
    }

    /**
     * Show relevant counters according to current counter amount.
     *
     * @param layout The view to update.
     */
    public void updateCounters(View layout) {
        if (layout == null) {
            return;
        }

        ImageView img = (ImageView) layout.findViewById(R.id.fav_star);
        TextView txt = (TextView) layout.findViewById(R.id.counter_of_FAVs);

        // Only a positive count shows the star; zero or a negative count hides both views.
        if (favCount > 0) {
            if (img != null) {
                img.setVisibility(View.VISIBLE);
            }
            if (txt != null) {
                // The favorite number becomes visible only from two upward: with favCount 1 the
                // star shows and the text is set to "1" but keeps whatever visibility it had, for
                // example GONE after hideCounters.
                if (favCount > 1) {
                    txt.setVisibility(View.VISIBLE);
                }

                txt.setText(String.valueOf(favCount));
            }
        } else {
            img.setVisibility(View.GONE);
            txt.setVisibility(View.GONE);
        }

        img = (ImageView) layout.findViewById(R.id.img_number_of_highlights);
        txt = (TextView) layout.findViewById(R.id.counter_of_highlights);

        // Highlights, notes and questions follow one pattern: any positive count shows both icon
        // and number.
        if (highlightCount > 0) {
            if (img != null) {
                img.setVisibility(View.VISIBLE);
            }
            if (txt != null) {
                txt.setVisibility(View.VISIBLE);
                txt.setText(String.valueOf(highlightCount));
            }
        } else {
            img.setVisibility(View.GONE);
            txt.setVisibility(View.GONE);
        }

        img = (ImageView) layout.findViewById(R.id.img_number_of_notes);
        txt = (TextView) layout.findViewById(R.id.counter_of_notes);

        if (noteCount > 0) {
            if (img != null) {
                img.setVisibility(View.VISIBLE);
            }
            if (txt != null) {
                txt.setVisibility(View.VISIBLE);
                txt.setText(String.valueOf(noteCount));
            }
        } else {
            img.setVisibility(View.GONE);
            txt.setVisibility(View.GONE);
        }

        img = (ImageView) layout.findViewById(R.id.img_number_of_questions);
        txt = (TextView) layout.findViewById(R.id.counter_of_questions);

        if (questionCount > 0) {
            if (img != null) {
                img.setVisibility(View.VISIBLE);
            }
            if (txt != null) {
                txt.setVisibility(View.VISIBLE);
                txt.setText(String.valueOf(questionCount));
            }
        } else {
            img.setVisibility(View.GONE);
            txt.setVisibility(View.GONE);
        }
    }
}

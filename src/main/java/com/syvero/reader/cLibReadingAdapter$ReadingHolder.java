/*
 * Holds the views of one reading-list row in a RecyclerView: author, title, dates, reading times,
 * progress bar and delete icon. It declares the click, context-menu and popup-menu listener roles
 * but does not implement them.
 */
package com.syvero.reader;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;

public abstract class cLibReadingAdapter$ReadingHolder extends RecyclerView.ViewHolder
        implements View.OnCreateContextMenuListener, PopupMenu.OnMenuItemClickListener, View.OnClickListener {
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

    protected cLibReadingAdapter$ReadingHolder(View itemView) {
        super(itemView);
    }
}

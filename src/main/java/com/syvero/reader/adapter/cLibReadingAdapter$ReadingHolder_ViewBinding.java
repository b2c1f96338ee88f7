package com.syvero.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.syvero.reader.R;

public class cLibReadingAdapter$ReadingHolder_ViewBinding implements Unbinder {
    public cLibReadingAdapter$ReadingHolder_ViewBinding(cLibReadingAdapter.ReadingHolder holder, View view) {
        holder.author = Utils.c(view, R.id.author, "field 'author'", TextView.class);
        holder.title = Utils.c(view, R.id.title, "field 'title'", TextView.class);
        holder.subtitle = Utils.b(view, R.id.subtitle, "field 'subtitle'", TextView.class);
        holder.created = Utils.b(view, R.id.created, "field 'created'", TextView.class);
        holder.textcode = Utils.b(view, R.id.text_code, "field 'textcode'", TextView.class);
        holder.last_opened = Utils.b(view, R.id.last_opened, "field 'last_opened'", TextView.class);
        holder.scratch_img = Utils.c(view, R.id.scratch_img, "field 'scratch_img'", ImageView.class);
        holder.reading_time = Utils.b(view, R.id.reading_time, "field 'reading_time'", TextView.class);
        holder.reading_time2 = Utils.b(view, R.id.reading_time2, "field 'reading_time2'", TextView.class);
        holder.ic_time1 = Utils.b(view, R.id.time1, "field 'ic_time1'", ImageView.class);
        holder.ic_time2 = Utils.b(view, R.id.time2, "field 'ic_time2'", ImageView.class);
        holder.readingProgress = Utils.b(view, R.id.readingProgress, "field 'readingProgress'", NumberProgressBar.class);
        holder.delete = Utils.b(view, R.id.delete, "field 'delete'", ImageView.class);
    }
}

/*
 * Connects the views of one reading-list row to the fields of a cLibReadingAdapter.ReadingHolder
 * and later releases them. The constructor looks each view up by resource id inside the row view
 * and stores it on the holder. unbind nulls every one of those fields so the holder no longer
 * references the views, and it may run only once per binding.
 */
package com.syvero.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.syvero.reader.R;

public class cLibReadingAdapter$ReadingHolder_ViewBinding implements Unbinder {
    /**
     * The holder being filled; unbind sets it to null, which is how a repeated unbind is detected.
     */
    private cLibReadingAdapter.ReadingHolder target;

    public cLibReadingAdapter$ReadingHolder_ViewBinding(cLibReadingAdapter.ReadingHolder holder, View view) {
        this.target = holder;
        // The required lookups (author, title, scratch_img) fail if the row layout lacks the id or
        // the view has another type, so a layout without them breaks at bind time.
        holder.author = Utils.findRequiredViewAsType(view, R.id.author, "field 'author'", TextView.class);
        holder.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
        // Optional lookups leave the field null when the layout lacks that id, so code using
        // subtitle, delete and the other optional fields must check for null.
        holder.subtitle = Utils.findOptionalViewAsType(view, R.id.subtitle, "field 'subtitle'", TextView.class);
        holder.created = Utils.findOptionalViewAsType(view, R.id.created, "field 'created'", TextView.class);
        holder.textcode = Utils.findOptionalViewAsType(view, R.id.text_code, "field 'textcode'", TextView.class);
        holder.last_opened = Utils.findOptionalViewAsType(view, R.id.last_opened, "field 'last_opened'", TextView.class);
        holder.scratch_img = Utils.findRequiredViewAsType(view, R.id.scratch_img, "field 'scratch_img'", ImageView.class);
        holder.reading_time = Utils.findOptionalViewAsType(view, R.id.reading_time, "field 'reading_time'", TextView.class);
        holder.reading_time2 = Utils.findOptionalViewAsType(view, R.id.reading_time2, "field 'reading_time2'", TextView.class);
        holder.ic_time1 = Utils.findOptionalViewAsType(view, R.id.time1, "field 'ic_time1'", ImageView.class);
        holder.ic_time2 = Utils.findOptionalViewAsType(view, R.id.time2, "field 'ic_time2'", ImageView.class);
        holder.readingProgress = Utils.findOptionalViewAsType(view, R.id.readingProgress, "field 'readingProgress'", NumberProgressBar.class);
        holder.delete = Utils.findOptionalViewAsType(view, R.id.delete, "field 'delete'", ImageView.class);
    }

    @Override
    public void unbind() {
        cLibReadingAdapter.ReadingHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.author = null;
        target.title = null;
        target.subtitle = null;
        target.created = null;
        target.textcode = null;
        target.last_opened = null;
        target.scratch_img = null;
        target.reading_time = null;
        target.reading_time2 = null;
        target.ic_time1 = null;
        target.ic_time2 = null;
        target.readingProgress = null;
        target.delete = null;
    }
}

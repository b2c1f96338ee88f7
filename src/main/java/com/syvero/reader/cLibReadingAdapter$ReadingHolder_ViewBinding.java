/*
 * Fills a row holder's view fields by looking up each view id inside the given row view with
 * ButterKnife's helpers. Author, title and scratch image are required, so a missing one makes the
 * lookup throw an error naming that field. All other fields are optional and stay null when their
 * view is absent, so code that reads them must check for null.
 */
package com.syvero.reader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;

public class cLibReadingAdapter$ReadingHolder_ViewBinding implements Unbinder {
  public cLibReadingAdapter$ReadingHolder_ViewBinding(cLibReadingAdapter$ReadingHolder target,
      View source) {
    // Each lookup also casts the found view to the given class and throws if the type does not
    // match.
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);

    target.subtitle = Utils.findOptionalViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.created = Utils.findOptionalViewAsType(source, R.id.created, "field 'created'", TextView.class);

    target.textcode = Utils.findOptionalViewAsType(source, R.id.text_code, "field 'textcode'", TextView.class);
    target.last_opened = Utils.findOptionalViewAsType(source, R.id.last_opened, "field 'last_opened'", TextView.class);

    target.scratch_img = Utils.findRequiredViewAsType(source, R.id.scratch_img, "field 'scratch_img'", ImageView.class);

    target.reading_time = Utils.findOptionalViewAsType(source, R.id.reading_time, "field 'reading_time'", TextView.class);
    target.reading_time2 = Utils.findOptionalViewAsType(source, R.id.reading_time2, "field 'reading_time2'", TextView.class);

    // The icon fields read ids time1 and time2, which differ from the field names; the quoted
    // string only labels error messages.
    target.ic_time1 = Utils.findOptionalViewAsType(source, R.id.time1, "field 'ic_time1'", ImageView.class);
    target.ic_time2 = Utils.findOptionalViewAsType(source, R.id.time2, "field 'ic_time2'", ImageView.class);

    target.readingProgress = Utils.findOptionalViewAsType(source, R.id.readingProgress, "field 'readingProgress'", NumberProgressBar.class);
    target.delete = Utils.findOptionalViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);

  }

  @Override
  public void unbind() {
  }
}

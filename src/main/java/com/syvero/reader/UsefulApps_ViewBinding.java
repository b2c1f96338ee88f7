/*
 * Connects the four UsefulApps view fields to their views by id on binding and sets them back to
 * null on unbind.
 */
package com.syvero.reader;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UsefulApps_ViewBinding implements Unbinder {
  private UsefulApps target;

  /**
   * Each lookup throws, naming the field, if the id is absent or the view has another type.
   */
  public UsefulApps_ViewBinding(UsefulApps activity, View view) {
    this.target = activity;
    activity.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
    activity.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    activity.lang_btn = Utils.findRequiredViewAsType(view, R.id.lang, "field 'lang_btn'", ToggleButton.class);
    activity.recycler = Utils.findRequiredViewAsType(view, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    UsefulApps target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.title = null;
    target.progressBar = null;
    target.lang_btn = null;
    target.recycler = null;
  }
}

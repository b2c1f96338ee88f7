/*
 * Copies the listing screen's title, back button, list and progress views into a
 * BooksListingFragment, and nulls them on unbind. All four lookups are required, so a layout
 * missing any id fails while binding; the fragment's onCreateView catches that failure and reports
 * it.
 */
package com.syvero.reader.shop.category_list;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class BooksListingFragment_ViewBinding implements Unbinder {
  private BooksListingFragment target;

  public BooksListingFragment_ViewBinding(BooksListingFragment target, View source) {
    this.target = target;
    // tv_title is bound from the generic title id, and progress is bound from the loading id.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.title, "field 'tv_title'", TextView.class);
    target.btn_back = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'btn_back'", ImageView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.loading, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BooksListingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes a second unbind fail the check above.
    this.target = null;
    target.tv_title = null;
    target.btn_back = null;
    target.recycler = null;
    target.progress = null;
  }
}

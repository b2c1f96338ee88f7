/*
 * Wires a CardsAdapter's view fields to the views with matching ids inside a page layout, and
 * clears them again on unbind. The constructor fills all four fields from source. unbind nulls
 * those fields and the stored target, so a second unbind call throws IllegalStateException.
 */
package com.syvero.reader.adapter;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class CardsAdapter_ViewBinding implements Unbinder {
  private CardsAdapter target;

  public CardsAdapter_ViewBinding(CardsAdapter target, View source) {
    this.target = target;
    // Each lookup requires the view to exist with the given type; the quoted field name is used in
    // the error when it does not.
    target.textNumber = Utils.findRequiredViewAsType(source, R.id.textNumber, "field 'textNumber'", TextView.class);
    target.textQuote = Utils.findRequiredViewAsType(source, R.id.textQuote, "field 'textQuote'", AppCompatTextView.class);
    target.imageview = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageview'", ImageView.class);
    target.root_layout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'root_layout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    CardsAdapter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the check above.
    this.target = null;
    target.textNumber = null;
    target.textQuote = null;
    target.imageview = null;
    target.root_layout = null;
  }
}

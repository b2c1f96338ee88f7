/*
 * Copies each view of ImageCardsMenuView out of the inflated source by resource id, using the
 * constructor that ButterKnife.bind(target, source) looks up by the class name with the
 * _ViewBinding suffix. Each lookup fails with an exception naming the field when the view is
 * missing or has another type, so every id listed here must exist in the layout.
 */
package com.syvero.reader.book.bottomsheets;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ImageCardsMenuView_ViewBinding implements Unbinder {
  public ImageCardsMenuView_ViewBinding(ImageCardsMenuView target, View source) {
    target.col1 = Utils.findRequiredViewAsType(source, R.id.col1, "field 'col1'", RadioButton.class);
    target.col2 = Utils.findRequiredViewAsType(source, R.id.col2, "field 'col2'", RadioButton.class);
    target.col3 = Utils.findRequiredViewAsType(source, R.id.col3, "field 'col3'", RadioButton.class);
    target.col4 = Utils.findRequiredViewAsType(source, R.id.col4, "field 'col4'", RadioButton.class);
    target.show_numbers = Utils.findRequiredViewAsType(source, R.id.show_numbers, "field 'show_numbers'", CheckBox.class);
    target.show_hint = Utils.findRequiredViewAsType(source, R.id.show_hint, "field 'show_hint'", CheckBox.class);
    target.show_sanskr = Utils.findRequiredViewAsType(source, R.id.show_sanskr, "field 'show_sanskr'", CheckBox.class);
    target.show_chapters = Utils.findRequiredViewAsType(source, R.id.show_chapters, "field 'show_chapters'", CheckBox.class);
    target.long_touch = Utils.findRequiredViewAsType(source, R.id.long_touch, "field 'long_touch'", ImageView.class);
    // The resource ids here differ from the field names: sorted fills sort_sorted, random fills
    // sort_random, and image, text and slide fill the open_ fields.
    target.sort_sorted = Utils.findRequiredViewAsType(source, R.id.sorted, "field 'sort_sorted'", RadioButton.class);
    target.sort_random = Utils.findRequiredViewAsType(source, R.id.random, "field 'sort_random'", RadioButton.class);
    target.open_image = Utils.findRequiredViewAsType(source, R.id.image, "field 'open_image'", RadioButton.class);
    target.open_text = Utils.findRequiredViewAsType(source, R.id.text, "field 'open_text'", RadioButton.class);
    target.open_slide = Utils.findRequiredViewAsType(source, R.id.slide, "field 'open_slide'", RadioButton.class);
  }

  /**
   * Does nothing, so the target keeps its view references after unbinding.
   */
  @Override
  public void unbind() {
  }
}

/*
 * Copies views from an inflated layout into Test2Fragment's fields and later nulls them. The
 * constructor does the lookups; unbind undoes them and can run only once.
 */
package com.syvero.reader.test;

import androidx.appcompat.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class Test2Fragment_ViewBinding implements Unbinder {
  private Test2Fragment target;

  public Test2Fragment_ViewBinding(Test2Fragment target, View source) {
    this.target = target;

    // This lookup is optional, so bottom_drawer stays null when the layout lacks that id.
    target.bottom_drawer = Utils.findOptionalViewAsType(source, R.id.bottom_drawer, "field 'bottom_drawer'", FrameLayout.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", LinearLayoutCompat.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
  }


  @Override
  public void unbind() {
    Test2Fragment target = this.target;
    // A second unbind throws because target was already cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.bottom_drawer = null;
    target.nestedScrollView = null;
    target.message = null;
  }
}

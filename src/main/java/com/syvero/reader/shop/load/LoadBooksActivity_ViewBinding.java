/*
 * Connects the activity's app bar and toolbar fields to the views with ids appbar and toolbar. It
 * throws if either view is missing or of another type. unbind clears both fields and the target,
 * so a second unbind throws IllegalStateException.
 */
package com.syvero.reader.shop.load;

import com.google.android.material.appbar.AppBarLayout;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class LoadBooksActivity_ViewBinding implements Unbinder {
  private LoadBooksActivity target;

  public LoadBooksActivity_ViewBinding(LoadBooksActivity target, View source) {
    this.target = target;
    target.m_appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'm_appbar'", AppBarLayout.class);
    target.m_toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'm_toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    LoadBooksActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.m_appbar = null;
    target.m_toolbar = null;
  }
}

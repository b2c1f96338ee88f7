/*
 * Binds the coordinator layout as required, and the bottom drawer and bottom menu as optional.
 * Layouts without the optional views leave those fields null, and aDisplayBookActivity then
 * creates no drawer controller.
 */
package com.syvero.reader;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.appcompat.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class aDisplayBookActivity_ViewBinding implements Unbinder {
  public aDisplayBookActivity_ViewBinding(aDisplayBookActivity target, View source) {
    target.coordinator_layout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'coordinator_layout'", CoordinatorLayout.class);
    target.bottom_drawer = Utils.findOptionalViewAsType(source, R.id.bottom_drawer, "field 'bottom_drawer'", FrameLayout.class);
    target.bottomMenu = Utils.findOptionalViewAsType(source, R.id.bottomMenu, "field 'bottomMenu'", androidx.appcompat.widget.LinearLayoutCompat.class);
  }

  /**
   * References are not cleared on unbind.
   */
  @Override
  public void unbind() {
  }
}

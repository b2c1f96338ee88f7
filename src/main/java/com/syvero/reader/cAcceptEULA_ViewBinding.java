/*
 * Connects cAcceptEULA's four view fields to the views with matching ids under a given root, and
 * clears them again on unbind. Each lookup throws an exception naming the field if the id is
 * missing or the view has a different type.
 */
package com.syvero.reader;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class cAcceptEULA_ViewBinding implements Unbinder {
  private cAcceptEULA target;

  public cAcceptEULA_ViewBinding(cAcceptEULA target, View source) {
    this.target = target;
    target.coordinator = Utils.findRequiredViewAsType(source, R.id.coordinator, "field 'coordinator'", CoordinatorLayout.class);
    target.m_btnContinue = Utils.findRequiredViewAsType(source, R.id.readTC, "field 'm_btnContinue'", Button.class);
    target.m_btnExit = Utils.findRequiredViewAsType(source, R.id.exitApp, "field 'm_btnExit'", Button.class);
    target.terms = Utils.findRequiredViewAsType(source, R.id.terms, "field 'terms'", CheckBox.class);
  }

  @Override
  public void unbind() {
    cAcceptEULA target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.coordinator = null;
    target.m_btnContinue = null;
    target.m_btnExit = null;
    target.terms = null;
  }
}

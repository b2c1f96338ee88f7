/*
 * Binds the tab strip and the pager of a cLibraryFragment from its root view and clears them again
 * on unbind. unbind may be called only once; a second call throws.
 */
package com.syvero.reader;

import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class cLibraryFragment_ViewBinding implements Unbinder {
  private cLibraryFragment target;

  public cLibraryFragment_ViewBinding(cLibraryFragment target, View source) {
    this.target = target;
    // findRequiredViewAsType throws an exception naming the field if the view is absent or of
    // another type.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    cLibraryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}

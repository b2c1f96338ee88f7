/*
 * Binds ten views of aDisplayTextAct in its constructor: the content coordinator, the web view
 * pager, the app bar and toolbar, the reading progress container and its two progress bars, a text
 * view, the drawer layout and the navigation view. Every lookup is required, so a layout missing
 * any of these ids fails at bind time with an error naming the field.
 */
package com.syvero.reader;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.navigation.NavigationView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.webview.WebViewPager;

public class aDisplayTextAct_ViewBinding implements Unbinder {
  public aDisplayTextAct_ViewBinding(aDisplayTextAct target, View source) {
    target.m_content_layout = Utils.findRequiredViewAsType(source, R.id.disptext_content, "field 'm_content_layout'", CoordinatorLayout.class);
    target.m_vp = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'm_vp'", WebViewPager.class);
    target.m_appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'm_appbar'", AppBarLayout.class);
    target.m_toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'm_toolbar'", Toolbar.class);
    // The progress container and both progress bars must be present even on screens that hide
    // them.
    target.read_progress_root = Utils.findRequiredViewAsType(source, R.id.reading_progress_root, "field 'read_progress_root'", ConstraintLayout.class);
    target.mReadingProgressBar = Utils.findRequiredViewAsType(source, R.id.reading_progressBar, "field 'mReadingProgressBar'", ProgressBar.class);
    target.mReadingProgressBar_ch = Utils.findRequiredViewAsType(source, R.id.reading_progressBar_ch, "field 'mReadingProgressBar_ch'", ProgressBar.class);
    // This field is bound from the harekrishna id, so a layout change must keep that id.
    target.m_tvOrnam = Utils.findRequiredViewAsType(source, R.id.harekrishna, "field 'm_tvOrnam'", TextView.class);
    target.m_drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'm_drawer'", DrawerLayout.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
  }

  /**
   * Nothing is released here, so the activity keeps its view references after unbind.
   */
  @Override
  public void unbind() {
  }
}

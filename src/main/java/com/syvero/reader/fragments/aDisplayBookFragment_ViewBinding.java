/*
 * Copies views from an inflated layout into the fragment's fields, in the way ButterKnife's
 * generated binders do. The constructor looks up each view by its resource id under the source
 * view and assigns it to the matching field of the target. Required lookups throw if the id is
 * missing or the view has the wrong type. Optional lookups leave the field null. unbind does
 * nothing, so the fields keep their views after it is called.
 */
package com.syvero.reader.fragments;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.AutoResizeTextView;
import com.syvero.reader.R;

public class aDisplayBookFragment_ViewBinding implements Unbinder {
  public aDisplayBookFragment_ViewBinding(aDisplayBookFragment target, View source) {
    // header_color is taken as a plain View with no cast, unlike the other fields.
    target.header_color = Utils.findRequiredView(source, R.id.header_color, "field 'header_color'");
    target.book_volume = Utils.findRequiredViewAsType(source, R.id.book_volume, "field 'book_volume'", TextView.class);
    target.book_time = Utils.findRequiredViewAsType(source, R.id.book_time, "field 'book_time'", TextView.class);
    target.time_icon = Utils.findRequiredViewAsType(source, R.id.time_icon, "field 'time_icon'", ImageView.class);
    target.btnOrder = Utils.findRequiredViewAsType(source, R.id.btnOrder, "field 'btnOrder'", TextView.class);
    target.button_bookmark = Utils.findRequiredViewAsType(source, R.id.button_bookmark, "field 'button_bookmark'", ConstraintLayout.class);
    target.bookmark = Utils.findRequiredViewAsType(source, R.id.bookmark, "field 'bookmark'", AutoResizeTextView.class);
    target.volumes_title = Utils.findRequiredViewAsType(source, R.id.volumes_title, "field 'volumes_title'", TextView.class);
    // header_titles, tabLayout, loading_bar and viewPager are optional lookups, so code that reads
    // them must allow null when the layout in use lacks those ids.
    target.header_titles = Utils.findOptionalViewAsType(source, R.id.header_titles, "field 'header_titles'", ConstraintLayout.class);
    target.collapsing_toolbar = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsing_toolbar'", CollapsingToolbarLayout.class);
    target.back_button = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'back_button'", ImageView.class);
    target.more_button = Utils.findRequiredViewAsType(source, R.id.more_button, "field 'more_button'", ImageView.class);
    target.search_button = Utils.findRequiredViewAsType(source, R.id.search_button, "field 'search_button'", ImageView.class);
    // rootLayout is bound from the id frameLayout, not from an id named after the field. The
    // quoted string only labels the error raised when the view is missing.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'rootLayout'", CoordinatorLayout.class);
    target.book_author = Utils.findRequiredViewAsType(source, R.id.book_author, "field 'book_author'", TextView.class);
    target.book_title = Utils.findRequiredViewAsType(source, R.id.book_title, "field 'book_title'", TextView.class);
    target.book_cover = Utils.findRequiredViewAsType(source, R.id.book_cover, "field 'book_cover'", ImageView.class);
    target.tabLayout = Utils.findOptionalViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.loading_bar = Utils.findOptionalViewAsType(source, R.id.loading_bar, "field 'loading_bar'", ConstraintLayout.class);
    target.viewPager = Utils.findOptionalViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  /**
   * Clears nothing, so every bound field still points at its view after unbinding.
   */
  @Override
  public void unbind() {
  }
}

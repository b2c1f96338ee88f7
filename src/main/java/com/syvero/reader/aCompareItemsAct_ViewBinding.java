/*
 * Fills nine view fields of aCompareItemsAct from a source view: two header icons, a fullscreen
 * image, two title and subtitle pairs, and two WebViewPagers. Every lookup is required, so a
 * missing id fails at bind time with an error naming the field.
 */
package com.syvero.reader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.webview.WebViewPager;

public class aCompareItemsAct_ViewBinding implements Unbinder {
  /**
   * All lookups run in the constructor, so the fields are set as soon as the binding object is
   * created.
   */
  public aCompareItemsAct_ViewBinding(aCompareItemsAct target, View source) {
    target.m_icon1 = Utils.findRequiredViewAsType(source, R.id.header_icon1, "field 'm_icon1'", ImageView.class);
    target.m_fullscreen = Utils.findRequiredViewAsType(source, R.id.fullscreen, "field 'm_fullscreen'", ImageView.class);
    target.m_icon2 = Utils.findRequiredViewAsType(source, R.id.header_icon2, "field 'm_icon2'", ImageView.class);
    target.m_title1 = Utils.findRequiredViewAsType(source, R.id.title1, "field 'm_title1'", TextView.class);
    target.m_title2 = Utils.findRequiredViewAsType(source, R.id.title2, "field 'm_title2'", TextView.class);
    target.m_subtitle1 = Utils.findRequiredViewAsType(source, R.id.subtitle1, "field 'm_subtitle1'", TextView.class);
    target.m_subtitle2 = Utils.findRequiredViewAsType(source, R.id.subtitle2, "field 'm_subtitle2'", TextView.class);
    target.m_vp1 = Utils.findRequiredViewAsType(source, R.id.viewpager1, "field 'm_vp1'", WebViewPager.class);
    target.m_vp2 = Utils.findRequiredViewAsType(source, R.id.viewpager2, "field 'm_vp2'", WebViewPager.class);
  }

  /**
   * Nothing is cleared here, so the target keeps its view references after unbind.
   */
  @Override
  public void unbind() {
  }
}

/*
 * Binds the drawer header of aDisplayTextAct: two text fields, five buttons stored in fields, and
 * seven click handlers that call Drawer methods. For each stored button, the view is found, cast
 * to the field's type and given a debouncing listener. The library and topics buttons only get
 * listeners. Every lookup is required, so a missing id fails at bind time with an error naming the
 * field and method.
 */
package com.syvero.reader;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class aDisplayTextAct$Drawer_ViewBinding implements Unbinder {
  /**
   * target is final so the anonymous listeners can call into it.
   */
  public aDisplayTextAct$Drawer_ViewBinding(final aDisplayTextAct.Drawer target, View source) {
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The subtitle field is bound from titlebar2 and must be an AutoResizeTextView.
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.titlebar2, "field 'subtitle'", AutoResizeTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_chapter, "field 'btnChapter' and method 'openChapter'");
    target.btnChapter = Utils.castView(view, R.id.btn_chapter, "field 'btnChapter'", ImageButton.class);
    // The debouncing listener ignores further clicks until this one has been dispatched, so a
    // quick double tap runs openChapter once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openChapter();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bookmark, "field 'btnGotoBookmark' and method 'openBookmark'");
    target.btnGotoBookmark = Utils.castView(view, R.id.btn_bookmark, "field 'btnGotoBookmark'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openBookmark();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'share'");
    target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sanskrit, "field 'btnSanskrit' and method 'showSanskrit'");
    target.btnSanskrit = Utils.castView(view, R.id.btn_sanskrit, "field 'btnSanskrit'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSanskrit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_nightmode, "field 'btnNightMode' and method 'switchNightMode'");
    target.btnNightMode = Utils.castView(view, R.id.btn_nightmode, "field 'btnNightMode'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchNightMode();
      }
    });
    // There is no field for this button; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.btn_library, "method 'openLib'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openLib();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_topics, "method 'openTopics'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTopics();
      }
    });
  }

  /**
   * Listeners stay attached and fields stay set after unbind.
   */
  @Override
  public void unbind() {
  }
}

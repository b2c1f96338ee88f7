/*
 * Connects the ten WBIntroActivity view fields to views found by id in the given root, and clears
 * them on unbind, as the counterpart of ButterKnife.bind.
 */
package com.syvero.reader;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WBIntroActivity_ViewBinding implements Unbinder {
  private WBIntroActivity target;

  /**
   * Each lookup throws, with the field named in its message, when the id is missing; the typed
   * lookups also throw when the view has another class. loading_bg uses the untyped lookup because
   * the activity declares it as a plain View.
   */
  public WBIntroActivity_ViewBinding(WBIntroActivity activity, View view) {
    this.target = activity;
    activity.top_image = Utils.findRequiredViewAsType(view, R.id.top_image, "field 'top_image'", ImageView.class);
    activity.btnTop = Utils.findRequiredViewAsType(view, R.id.btnTop, "field 'btnTop'", TextView.class);
    activity.delivery = Utils.findRequiredViewAsType(view, R.id.delivery, "field 'delivery'", ImageView.class);
    activity.book_cover = Utils.findRequiredViewAsType(view, R.id.book_cover, "field 'book_cover'", ImageView.class);
    activity.promo_text = Utils.findRequiredViewAsType(view, R.id.promo_text, "field 'promo_text'", TextView.class);
    activity.btnBottom = Utils.findRequiredViewAsType(view, R.id.btnBottom, "field 'btnBottom'", TextView.class);
    activity.btnBottom2 = Utils.findRequiredViewAsType(view, R.id.btnBottom2, "field 'btnBottom2'", TextView.class);
    activity.btnClose = Utils.findRequiredViewAsType(view, R.id.btnClose, "field 'btnClose'", ImageView.class);
    activity.loading_bg = Utils.findRequiredView(view, R.id.loading_bg, "field 'loading_bg'");
    activity.loading = Utils.findRequiredViewAsType(view, R.id.loading, "field 'loading'", ProgressBar.class);
  }

  /**
   * Throws on a second call. Otherwise it drops the activity reference and then nulls every field,
   * so the activity no longer holds these views.
   */
  @Override
  public void unbind() {
    WBIntroActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.top_image = null;
    target.btnTop = null;
    target.delivery = null;
    target.book_cover = null;
    target.promo_text = null;
    target.btnBottom = null;
    target.btnBottom2 = null;
    target.btnClose = null;
    target.loading_bg = null;
    target.loading = null;
  }
}

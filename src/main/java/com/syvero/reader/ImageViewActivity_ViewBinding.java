/*
 * Binds the required WebView with the id webview from source into the target's webview field, in
 * ButterKnife style; unbind does nothing.
 */
package com.syvero.reader;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ImageViewActivity_ViewBinding implements Unbinder {
  public ImageViewActivity_ViewBinding(ImageViewActivity target, View source) {
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  public void unbind() {
  }
}

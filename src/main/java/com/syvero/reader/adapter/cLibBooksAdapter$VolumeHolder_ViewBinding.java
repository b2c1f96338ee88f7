/*
 * Binds a volume row's nested RecyclerView on top of the shared author and name fields, and on
 * unbind clears it before handing off to the parent.
 */
package com.syvero.reader.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.syvero.reader.R;

public class cLibBooksAdapter$VolumeHolder_ViewBinding extends cLibBooksAdapter$CommonHolder_ViewBinding {
  private cLibBooksAdapter.VolumeHolder target;

  public cLibBooksAdapter$VolumeHolder_ViewBinding(cLibBooksAdapter.VolumeHolder target,
      View source) {
    super(target, source);
    this.target = target;

    // The nested list is required, so a volume layout without this id fails while the holder is
    // being bound.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    cLibBooksAdapter.VolumeHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Cleared before super.unbind, which then releases the shared fields.
    target.recycler = null;
    super.unbind();
  }
}

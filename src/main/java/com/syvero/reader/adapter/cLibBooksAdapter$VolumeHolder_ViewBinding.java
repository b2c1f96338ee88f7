package com.syvero.reader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.syvero.reader.R;

public class cLibBooksAdapter$VolumeHolder_ViewBinding extends cLibBooksAdapter$CommonHolder_ViewBinding {
  public cLibBooksAdapter$VolumeHolder_ViewBinding(cLibBooksAdapter.VolumeHolder target,
      View source) {
    super(target, source);

    target.recycler = Utils.c(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }
}

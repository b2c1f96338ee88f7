/*
 * Binds the search fragment's views from its inflated layout into fields: coordinator and app bar,
 * the header with its search-word and title texts, three header image buttons, an anchor view, the
 * results recycler and a progress bar. Every lookup is required, so a layout missing any of these
 * ids makes the constructor throw.
 */
package com.syvero.reader;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class aSearchFragment_ViewBinding implements Unbinder {

    /**
     * Nothing is released here; the fragment keeps its references.
     */
    @Override
    public void unbind() {
    }

    public aSearchFragment_ViewBinding(aSearchFragment target, View source) {

        //binding for design properties
        target.coordinator = Utils.findRequiredViewAsType(source, R.id.coordinator , "field 'coordinator'", CoordinatorLayout.class);
        target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar , "field 'appbar'", AppBarLayout.class);

        target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", ConstraintLayout.class);
        target.mSearchingFor = Utils.findRequiredViewAsType(source, R.id.textSearchWord, "field 'mSearchingFor'", TextView.class);
        target.m_title2 = Utils.findRequiredViewAsType(source, R.id.titlebar2, "field 'm_title2'", AutoResizeTextView.class);

        target.mBMIconHeader = Utils.findRequiredViewAsType(source, R.id.header_icon, "field 'mBMIconHeader'", ImageView.class);
        target.mRightHeaderButton = Utils.findRequiredViewAsType(source, R.id.edit_tags, "field 'mRightHeaderButton'", ImageView.class);
        target.mSearchAgainBtn = Utils.findRequiredViewAsType(source, R.id.btn_search_again, "field 'mSearchAgainBtn'", ImageView.class);

        // Bound as a plain View, with no type check.
        target.mHeaderAnchorView = Utils.findRequiredView(source, R.id.ttb_strip, "field 'mHeaderAnchorView'");

        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    }
}

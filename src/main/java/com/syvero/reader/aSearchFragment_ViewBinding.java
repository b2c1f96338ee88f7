package com.syvero.reader;

import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class aSearchFragment_ViewBinding implements Unbinder {

    @Override
    public void unbind() {
    }

    public aSearchFragment_ViewBinding(aSearchFragment target, View source) {

        //binding for design properties
        target.coordinator = Utils.c(source, R.id.coordinator , "field 'coordinator'", CoordinatorLayout.class);
        target.appbar = Utils.c(source, R.id.appbar , "field 'appbar'", AppBarLayout.class);

        target.header = Utils.c(source, R.id.header, "field 'header'", ConstraintLayout.class);
        target.mSearchingFor = Utils.c(source, R.id.textSearchWord, "field 'mSearchingFor'", TextView.class);
        target.m_title2 = Utils.c(source, R.id.titlebar2, "field 'm_title2'", AutoResizeTextView.class);

        target.mBMIconHeader = Utils.c(source, R.id.header_icon, "field 'mBMIconHeader'", ImageView.class);
        target.mRightHeaderButton = Utils.c(source, R.id.edit_tags, "field 'mRightHeaderButton'", ImageView.class);
        target.mSearchAgainBtn = Utils.c(source, R.id.btn_search_again, "field 'mSearchAgainBtn'", ImageView.class);

        target.mHeaderAnchorView = Utils.findRequiredView(source, R.id.ttb_strip, "field 'mHeaderAnchorView'");

        target.mRecycler = Utils.c(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
        target.progress = Utils.c(source, R.id.progress, "field 'progress'", ProgressBar.class);
    }
}

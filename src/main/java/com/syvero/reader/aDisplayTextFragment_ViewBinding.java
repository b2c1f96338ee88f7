/*
 * Looks up the fragment's views in the inflated layout and stores them in its fields: the root
 * constraint layout, two web view variants, the search bar with its query, result count and
 * navigation buttons, and the chapter page controls. Required lookups throw when their id is
 * absent. The two web views are optional, so whichever one the layout lacks is left null. unbind
 * releases nothing.
 */
package com.syvero.reader;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.webview.CustomActionWebView;
import com.syvero.reader.webview.CustomActionWebView_Std;

public class aDisplayTextFragment_ViewBinding implements Unbinder {

    public aDisplayTextFragment_ViewBinding(aDisplayTextFragment target, View source) {

        //view bindings
        target.mScrollConstraint = Utils.findRequiredViewAsType(source, R.id.rootConstraintLayout, "field 'mScrollConstraint'", ConstraintLayout.class);
        // Optional lookup: the field becomes null when the layout has no such view, so code using
        // it must check which web view is present.
        target.webview_x = Utils.findOptionalViewAsType(source, R.id.textContent, "field 'webview_x'", CustomActionWebView.class);
        target.webview_std = Utils.findOptionalViewAsType(source, R.id.textContentStd, "field 'webview_std'", CustomActionWebView_Std.class);

        //search bar
        target.m_searchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'm_searchBar'", LinearLayout.class);
        // Query text and result count use the auto-resizing text view, not a plain TextView.
        target.m_srchQuery = Utils.findRequiredViewAsType(source, R.id.search_query, "field 'm_srchQuery'", AutoResizeTextView.class);
        target.m_srchResults = Utils.findRequiredViewAsType(source, R.id.number_of_search_results, "field 'm_srchResults'", AutoResizeTextView.class);
        target.m_srchBtnPrev = Utils.findRequiredViewAsType(source, R.id.btn_search_prev, "field 'm_srchBtnPrev'", ImageView.class);
        target.m_srchBtnNext = Utils.findRequiredViewAsType(source, R.id.btn_search_next, "field 'm_srchBtnNext'", ImageView.class);
        target.m_srchBtnClose = Utils.findRequiredViewAsType(source, R.id.btn_search_close, "field 'm_srchBtnClose'", ImageView.class);

        //chapter page controls
        target.m_pageControls = Utils.findRequiredViewAsType(source, R.id.pageControls, "field 'm_pageControls'", LinearLayout.class);
        // Previous, close and next buttons for chapter pages, all inside m_pageControls.
        target.m_btnPrevPage = Utils.findRequiredViewAsType(source, R.id.btnPrevPage, "field 'm_btnPrevPage'", ImageView.class);
        target.m_btnClosePage = Utils.findRequiredViewAsType(source, R.id.btnClosePage, "field 'm_btnClosePage'", ImageView.class);
        target.m_btnNextPage = Utils.findRequiredViewAsType(source, R.id.btnNextPage, "field 'm_btnNextPage'", ImageView.class);


    }

    /**
     * Nothing is cleared, so the fragment keeps its view references after unbinding.
     */
    @Override
    public void unbind() {

    }
}

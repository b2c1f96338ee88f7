/*
 * Shows a layout whose nestedScrollView acts as a bottom sheet; tapping the message view fills
 * that sheet with the card menu and expands it. The view fields are filled by
 * Test2Fragment_ViewBinding during onCreateView, so they are ready by the time onViewCreated wires
 * the sheet. The Test2ViewModel is fetched once the activity is created and is scoped to this
 * fragment.
 */
package com.syvero.reader.test;

import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.R;
import com.syvero.reader.compare.ViewTag;

public class Test2Fragment extends Fragment implements ViewTag {

    /**
     * These fields are package-private so the binding class can assign them; its unbind sets them
     * back to null.
     */
    FrameLayout bottom_drawer;
    LinearLayoutCompat nestedScrollView;
    TextView message;

    public Test2Fragment() {

    }

    public static Test2Fragment newInstance() {
        Test2Fragment fragment = new Test2Fragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test2, container, false);
        // Both nestedScrollView and message are required, so a layout missing either throws here.
        ButterKnife.bind(this, view);


        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Test2ViewModel vm = ViewModelProviders.of(this).get(Test2ViewModel.class);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // BottomSheetBehavior.from throws unless nestedScrollView is a direct CoordinatorLayout
        // child with a BottomSheetBehavior set in the layout.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(nestedScrollView);
        message.setOnClickListener(v -> {
            // attachToRoot is true, so every tap appends one more copy of the menu to the sheet.
            LayoutInflater.from(getContext()).inflate(R.layout.bottom_menu_cards, nestedScrollView, true);
            behavior.setHideable(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
    }
}

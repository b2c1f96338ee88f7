/*
 * Hosts the shop screen. On creation it gets an aShopViewModel and asks it to load content for the
 * language passed in the arguments, then shows a progress bar until the view model's result
 * arrives. A failed result shows its error text; a successful one reveals the tabs and a
 * ShopPagerAdapter over the same view model.
 */
package com.syvero.reader.shop;

import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.compare.ErrorReporter;
import com.google.firebase.analytics.FirebaseAnalytics;

public class aShopFragment extends Fragment {

    private aShopViewModel viewModel;
    private ShopPagerAdapter adapter;
    private FirebaseAnalytics analytics;
    private Context context;
    TabLayout tabLayout;
    ViewPager viewPager;
    ProgressBar loading;
    TextView errMsg;



    public static aShopFragment newInstance() {
        return new aShopFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflation or binding throws, the error is shown and reported and null is returned,
        // leaving the fragment without a view.
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.shop_fragment, container, false);
            ButterKnife.bind(this, rootView);
        } catch (Exception ex) {
            // context is already set here, because onCreate runs before onCreateView.
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
            ErrorReporter.reportError(ex);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment is the lifecycle owner here; a null value is ignored, and each successful
        // non-null value builds a new pager adapter.
        viewModel.result.observe(this, sectionList -> {
            if (sectionList != null) {
                loading.setVisibility(View.GONE);
                if( sectionList.failed ) {
                    errMsg.setVisibility(View.VISIBLE);
                    errMsg.setText(sectionList.error );
                }
                else {
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    // адаптер
                    adapter = new ShopPagerAdapter(context, viewModel, analytics);
                    viewPager.setAdapter(adapter);
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be present and carry the language key, since they are read without a null
        // check.
        Bundle args = getArguments();

        viewModel = ViewModelProviders.of(this).get(aShopViewModel.class);
        viewModel.loadBook( args.getString(PrefKeys.language) );
        context = getContext();

        analytics = FirebaseAnalytics.getInstance( getContext() );
    }

}

/*
 * Shows the catalogue of downloadable books as tabs in a pager. onCreate gets a fragment-scoped
 * LoadMoreBooksVM and starts a load for the device language. onActivityCreated observes the view
 * model's data, hides the spinner, and shows either the error text or a LangPagerAdapter built
 * from the result. The load must start before the observer attaches, because loadData replaces the
 * data LiveData object and an observer on the earlier object would see nothing.
 */
package com.syvero.reader.shop.load;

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

import com.syvero.reader.AppUtils;
import com.syvero.reader.utils.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.MissingResourceException;

public class LoadBooksFragment extends Fragment {

    private LoadMoreBooksVM viewModel;
    private Context context;
    private FirebaseAnalytics analytics;
    private LangPagerAdapter pagerAdapter;

    TabLayout tabLayout;
    ViewPager viewPager;
    ProgressBar loading;
    TextView errMsg;

    public static LoadBooksFragment newInstance() {
        return new LoadBooksFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            v = inflater.inflate(com.syvero.reader.R.layout.fragment_load_books, container, false);
            ButterKnife.bind(this, v);
        }
        catch (Exception err) {
            // context is set in onCreate, which runs before onCreateView.
            Toast.makeText(context, err.getMessage(), Toast.LENGTH_LONG).show();
            Logger.log(err);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment is the lifecycle owner, so callbacks arrive only while it is active. A null
        // value is ignored and leaves the spinner showing.
        viewModel.data.observe(this, data -> {
            if (data != null) {
                loading.setVisibility(View.GONE);
                if(data.isError) {
                    errMsg.setVisibility(View.VISIBLE);
                    errMsg.setText(data.errMsg);
                }
                else {
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);

                    // Each successful emission builds a new pager adapter, so the tabs are rebuilt
                    // from the latest data.
                    pagerAdapter = new LangPagerAdapter(context, data, analytics);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
        viewModel = ViewModelProviders.of(this).get(LoadMoreBooksVM.class);
        // This falls back to "eng" when the locale has no three-letter code and getISO3Language
        // throws. For an English device the request ends in "?lang=eng".
        String lndStr = "eng";
        try {
            lndStr = Locale.getDefault().getISO3Language();
        }
        catch(MissingResourceException e) {

        }
         viewModel.loadData(AppUtils.serverUrl + AppUtils.loadBooksPath+ "?lang="+lndStr);
        context = getContext();
         // analytics is handed on to each LangPagerAdapter built in the observer.
         analytics = FirebaseAnalytics.getInstance(getContext());
    }
}

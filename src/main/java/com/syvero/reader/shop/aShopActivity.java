/*
 * Hosts the shop screen for one language. onCreate applies the theme, binds the toolbar, creates
 * the activity-scoped aShopViewModel and places an aShopFragment in the container, passing the
 * language from the launching intent. changeShopLang later swaps in a fresh fragment for another
 * language.
 */
package com.syvero.reader.shop;

import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;

import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.AppUtils;

public class aShopActivity extends AppCompatActivity {
    AppBarLayout m_appbar;
    Toolbar m_toolbar;
    public aShopViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppUtils.applyThemeFromPrefs(this);
            setContentView(R.layout.shop_activity);
            ButterKnife.bind(this);
            // Scoped to this activity, so the same aShopViewModel instance is returned after a
            // configuration change.
            viewModel = ViewModelProviders.of(this).get(aShopViewModel.class);

            String title = getString(R.string.shop_title);
            m_toolbar.setTitle(title);
            setSupportActionBar(m_toolbar);

            Bundle args = getIntent().getExtras();
            Fragment fragment = aShopFragment.newInstance();
            Bundle bundle = new Bundle();
            // Falls back to "rus" when the intent carries no language. If the intent has no extras
            // at all, args is null and the exception is printed by the catch below, leaving the
            // container empty.
            bundle.putString(PrefKeys.language, args.getString(PrefKeys.language, "rus"));
            fragment.setArguments(bundle);

            // On re-creation the fragment manager restores the existing fragment, so a new one is
            // added only on the first creation.
            if (savedInstanceState == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment);
                transaction.commit();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /** Shows the shop of another language. */
    public void changeShopLang(String lang) {
        // Always commits a new fragment, even when lang is the language already shown.
        Fragment fragment = aShopFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString(PrefKeys.language, lang);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}

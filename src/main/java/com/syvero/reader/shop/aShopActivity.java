package com.syvero.reader.shop;

import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.fragment.app.Fragment;
import android.support.v4.app.n;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.AppUtils;

public class aShopActivity extends AppCompatActivity {
    AppBarLayout m_appbar;
    Toolbar m_toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppUtils.applyThemeFromPrefs(this);
            setContentView(R.layout.shop_activity);
            ButterKnife.bind(this);

            String title = getString(R.string.shop_title);
            m_toolbar.setTitle(title);
            setSupportActionBar(m_toolbar);

            Bundle args = getIntent().getExtras();
            Fragment fragment = aShopFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString(PrefKeys.language, args.getString(PrefKeys.language, "rus"));
            fragment.m(bundle);

            if (savedInstanceState == null) {
                n transaction = e().a();
                transaction.b(R.id.container, fragment);
                transaction.c();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}

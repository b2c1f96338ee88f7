/*
 * Shows one shop book as tabs, with a progress bar while loading and an error text if the load
 * fails. onCreate applies the theme, binds the views and asks aShopBookActVM to load the book
 * named by the language and book id extras. It then observes viewModel.book: the first non-null
 * value hides the progress bar and either shows book.note as an error or builds a BookPagerAdapter
 * for the ViewPager and links the TabLayout to it.
 */
package com.syvero.reader.shop;

import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.AppUtils;
import com.syvero.reader.shop.book.BookPagerAdapter;
import com.syvero.reader.shop.book.aShopBookActVM;
import com.google.firebase.analytics.FirebaseAnalytics;

public class aShopBookActivity extends AppCompatActivity {

    Toolbar toolBar;
    Button buttonBuy;

    ProgressBar loading;
    TextView errMsg;

    TabLayout tabLayout;
    ViewPager viewPager;

    private aShopBookActVM viewModel;
    private FirebaseAnalytics analytics;
    Context context;
    BookPagerAdapter pagerAdapter;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling, so going up or back always ends this
        // activity.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppUtils.applyThemeFromPrefs(this);
            viewModel = ViewModelProviders.of(this).get(aShopBookActVM.class);
            analytics = FirebaseAnalytics.getInstance(this);
            // Stored so the observer lambda can hand the activity to BookPagerAdapter.
            context=this;

            setContentView(R.layout.activity_shop_book);
            ButterKnife.bind(this);

            toolBar.setTitle("");
            setSupportActionBar(toolBar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            Bundle args = getIntent().getExtras();
            // Without extras nothing is loaded or observed, so the progress bar stays as the
            // layout set it.
            if (args == null) return;
            // Missing extras become empty strings, not null.
            viewModel.loadBook(args.getString(PrefKeys.language, ""), args.getString(PrefKeys.bookId, ""));

            viewModel.book.observe(this, book -> {
                if (book!=null) {
                    loading.setVisibility(View.GONE);
                    // Here selected marks a failed load, and note carries the text shown to the
                    // user.
                    if( book.selected==true) {
                        // ошибка
                        errMsg.setVisibility(View.VISIBLE);
                        errMsg.setText(book.note);
                    }
                    else {
                        // все окей.
                        tabLayout.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                        // адаптер
                        pagerAdapter = new BookPagerAdapter(context, book, analytics);
                        viewPager.setAdapter(pagerAdapter);
                        tabLayout.setupWithViewPager(viewPager);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

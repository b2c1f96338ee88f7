/*
 * Shows the library as two tabs, books and reading, in a ViewPager fed by LibraryPagerAdapter and
 * a cLibViewModel. onCreate sets up the view model, analytics and two observers, and onCreateView
 * binds the views. onActivityCreated then builds the pager, gives the second tab a custom title
 * and icon, and registers the fragment with its host activity. onResume reloads the lists and
 * returns to the tab stored in preferences, while changeListFontSize stores a new text size for
 * whichever tab is visible.
 */
package com.syvero.reader;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syvero.reader.adapter.cLibBooksAdapter;
import com.syvero.reader.adapter.cLibReadingAdapter;
import com.syvero.reader.adapter.LibraryPagerAdapter;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.viewmodel.cLibViewModel;
import com.google.firebase.analytics.FirebaseAnalytics;

public class cLibraryFragment extends Fragment {
    private Context context;

    TabLayout tabLayout;
    ViewPager viewPager;
    cLibViewModel viewModel;
    private FirebaseAnalytics analytics;
    private TextView title;
    private ImageView icon;
    LibraryPagerAdapter pagerAdapter;

    /**
     * Resets dataReady to false afterwards, so the observer set in onCreate refreshes again only
     * when true is next posted.
     */
    private void refreshLibrary() {
        try {
            viewModel.loadItems();
            pagerAdapter.scrollReadingToTop();
            AppUtils.dataReady.setValue(false);
        } catch (Exception e) {
            ErrorReporter.reportError (e);
        }
    }

    /**
     * Must run after setupWithViewPager, because that call creates the tabs whose second entry
     * receives the custom view here.
     */
    private void addReadingTab() {

        View customView = LayoutInflater.from(context).inflate(R.layout.reading_tab, null);

        title = (TextView) customView.findViewById(R.id.title);
        icon = (ImageView) customView.findViewById(R.id.icon);

        // setTextAppearance(int) exists only from API 23; on older devices the title keeps its
        // default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            title.setTextAppearance(R.style.lib_tabs_title_style);
        }

        updateTabTitle();

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap while the books tab is showing first switches to the reading tab and then
                // toggles the mode. The view model's readMode is copied from the stored mode, so
                // later loads use it.
                if(viewPager.getCurrentItem() == 0)
                    viewPager.setCurrentItem (1);

                AppUtils.toggleReadingTabMode();
                viewModel.readMode = AppUtils.getReadingTabMode();
                updateTabTitle();

                pagerAdapter.scrollReadingToTop();
            }
        });

        tabLayout.getTabAt(1).setCustomView(customView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Each list reloads only if the pager adapter already holds its adapter.
            if(pagerAdapter.booksAdapter != null) {
                viewModel.loadLibraryItems();
                pagerAdapter.booksAdapter.notifyDataSetChanged();
            }
            if(pagerAdapter.readingAdapter != null) {
                viewModel.loadItems();
                pagerAdapter.readingAdapter.notifyDataSetChanged();
            }

            // Defaults to tab 0, the books tab, when nothing is stored.
            int readingTab = AppUtils.prefs.getInt("PREF_READING_LIB", 0);
            viewPager.setCurrentItem(readingTab);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // context, viewModel and analytics are assigned in onCreate, and the views in
        // onCreateView, both of which run before this method.
        pagerAdapter = new LibraryPagerAdapter (context,viewModel,analytics);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        addReadingTab();
		((cLibraryAct)getActivity()).setFragment(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
        // Scoped to this fragment, so the same view model is returned after a configuration
        // change.
        viewModel = ViewModelProviders.of(this).get(cLibViewModel.class);

        // Any posted value, true or false, opens the update dialog.
        viewModel.updateAvailable.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean available) {
                showUpdateDialog();
            }
        });

        analytics = FirebaseAnalytics.getInstance(context);

        AppUtils.dataReady.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {

                if(aBoolean) {
                    // A true value refreshes the list after 400 ms on the current thread's looper;
                    // false, including the value refreshLibrary itself sets, is ignored.
                    new Handler().postDelayed(() -> {
                        refreshLibrary();
                    }, 400);
                }
            }
        });
    }

    private void showUpdateDialog() {
        // Choosing yes opens ShowFileDetails for the view model's current language and texts type;
        // errors there are reported to the user.
        AppUtils.showConfirmDialog(context,getString(R.string.mmenu_database_update_check),
                getString(R.string.msg_gitabase_update_available), getString(R.string.btn_later), getString(R.string.btn_YES), new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent(context, ShowFileDetails.class);
                            intent.putExtra(PrefKeys.dbLangPref, viewModel.settings.language);
                            intent.putExtra(PrefKeys.dbType, viewModel.settings.textsType);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            ErrorReporter.reportErrorToUser(e, context);
                        }
                    }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        // If inflation or binding fails, a toast is shown and null is returned as the view.
        try {
            rootView = inflater.inflate(R.layout.fragment_library, container, false);
            ButterKnife.bind(this,rootView);

        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            ErrorReporter.reportError (e);
        }
        return rootView;
    }

    private void updateTabTitle() {
        title.setText(AppUtils.getReadingTabResource(false));
        icon.setImageResource(AppUtils.getReadingTabResource(true));
    }

    /**
     * size is a delta added to the visible tab's current scale. On the books tab, the key includes
     * the texts type, so each type keeps its own size; the reading key is shared by all types. For
     * example, a textSize of 14 and a size of 1 store "15.0". Only the preference is written; this
     * method does not change the adapter's field.
     */
    public void changeListFontSize(int size) {

        try {
            int booksTab = viewPager.getCurrentItem();
            if(booksTab == 0) {
                String list_size = AppUtils.resources.getString(R.string.pr_book_list_size) + viewModel.settings.textsType;
                cLibBooksAdapter adapter = (cLibBooksAdapter) pagerAdapter.booksRecycler.getAdapter();
                float textScale = adapter.textSize + size;
                AppUtils.prefs.edit().putString(list_size, String.valueOf(textScale)).commit();
                adapter.notifyDataSetChanged();
            } else {
                String reading_size = AppUtils.resources.getString(R.string.pr_reading_list_size);
                cLibReadingAdapter adapter = (cLibReadingAdapter) pagerAdapter.readingRecycler.getAdapter();
                float textScale = adapter.textScale + size;
                AppUtils.prefs.edit().putString(reading_size, String.valueOf(textScale)).commit();
                adapter.notifyDataSetChanged();
            }
        } catch (Resources.NotFoundException e) {
            ErrorReporter.reportError(e);
        }
    }

}

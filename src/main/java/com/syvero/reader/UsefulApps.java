/*
 * Shows a list of apps from UsefulAppsVM and hides the progress bar once a list arrives. The
 * language toggle asks the view model for another language's list, which is drawn the same way.
 */
package com.syvero.reader;

import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.syvero.reader.adapter.AppListAdapter;
import com.syvero.reader.model.AppInfo;
import com.syvero.reader.viewmodel.UsefulAppsVM;

import java.util.ArrayList;

public class UsefulApps extends AppCompatActivity {

    private UsefulAppsVM viewModel;
    private Context context;
    TextView title;
    RecyclerView recycler;
    ProgressBar progressBar;
    ToggleButton lang_btn;

    /**
     * Sets a new adapter and layout manager for each delivered list, then replaces the progress
     * bar with the list.
     */
    private void showApps(ArrayList<AppInfo> apps) {
        AppListAdapter appAdapter = new AppListAdapter(context, apps);
        recycler.setAdapter(appAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        progressBar.setVisibility(View.GONE);
        recycler.setVisibility(View.VISIBLE);
    }

    /**
     * The theme is applied before super.onCreate and the layout. ButterKnife.bind runs after
     * setContentView because it finds the bound views in that layout. The toggle's current label
     * is passed as the language, and exceptions are only printed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            AppUtils.applyThemeFromPrefs(this);
            super.onCreate(savedInstanceState);
            viewModel = ViewModelProviders.of(this).get(UsefulAppsVM.class);
            setContentView(R.layout.activity_useful_apps);
            ButterKnife.bind(this);
            context = this;

            viewModel.appsByLanguage.observe(this, this::showApps);
            lang_btn.setOnClickListener(view -> viewModel.getAppsForLanguage(lang_btn.getText().toString()).observe(this, this::showApps));
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}

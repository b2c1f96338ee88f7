/*
 * Hosts the book-loading screen. It applies the saved theme, sets the toolbar up as the action bar
 * with an icon and title, and on first creation places a LoadBooksFragment in the container.
 */
package com.syvero.reader.shop.load;

import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.syvero.reader.AppUtils;
import com.syvero.reader.R;

public class LoadBooksActivity extends AppCompatActivity {

    AppBarLayout m_appbar;
    Toolbar m_toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup is only printed, leaving the activity with whatever steps had
        // completed.
        try {
            // The theme is applied before setContentView so the inflated views pick it up.
            AppUtils.applyThemeFromPrefs(this);
            setContentView(R.layout.activity_load_books);
            ButterKnife.bind(this);
            String title = getString(R.string.title_load_content);
            // The two leading spaces keep the title clear of the app bar icon.
            m_toolbar.setTitle("  "+title); // symbols for icon
            setSupportActionBar(m_toolbar);

            // A missing action bar or icon is printed and the rest of setup continues.
            try {
                getSupportActionBar().setIcon(R.drawable.ic_appbar);
            }
            catch (Exception err) {
                err.printStackTrace();
            }

            // After recreation the fragment manager restores the earlier fragment, so replacing it
            // again would discard the restored one.
            if (savedInstanceState == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, LoadBooksFragment.newInstance());
                transaction.commit();
            }
        }
        catch(Exception err) {
            err.printStackTrace();
        }

    }
}

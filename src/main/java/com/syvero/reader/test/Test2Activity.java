/*
 * Hosts Test2Fragment: onCreate sets the activity_test2 layout and, only on a fresh start, puts a
 * new fragment into the container view.
 */
package com.syvero.reader.test;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;

import com.syvero.reader.R;

public class Test2Activity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);
        // This is skipped when state is restored, because the fragment manager re-creates the
        // earlier fragment itself and a second replace would discard it.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, Test2Fragment.newInstance());
            transaction.commit();
        }
    }

}

/*
 * Shows the terms-acceptance screen: a checkbox whose label contains tappable links, an exit
 * button that closes the screen, and a continue button. Continue records acceptance in shared
 * preferences and opens the startup screen, but only after the box has been ticked; otherwise it
 * shows a reminder in a Snackbar. ButterKnife fills in the view fields once the layout is set.
 */
package com.syvero.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife;

public class cAcceptEULA extends Activity {

    Button m_btnContinue;
    Button m_btnExit;
    CoordinatorLayout coordinator ;

    Context context;
    CheckBox terms;
    /**
     * Flipped on every checkbox click instead of reading isChecked, so it matches the box only
     * because both start unchecked.
     */
    boolean termsAccepted=false;
     @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; Android rejects them once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.GB_N);
        setContentView(R.layout.accept_eula);

        // Looks up the views in the layout just set, so it must follow setContentView; the
        // listeners below would hit null fields if this moved earlier.
        ButterKnife.bind(this);

        context = this;

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsAccepted=!termsAccepted;

            }
        });

        terms.setText(Html.fromHtml(getString(R.string.txt_read_eula_msg)));
        // Without a movement method the links in the HTML label would show but not respond to
        // taps.
        terms.setMovementMethod(LinkMovementMethod.getInstance());

        m_btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        m_btnContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(termsAccepted) {
                    // commit writes synchronously, so the flag is stored before the next activity
                    // starts.
                    AppUtils.prefs.edit().putBoolean("PREF_HasUserAcceptedTC", true).commit();

                    Intent intent = new Intent(context,Startup.class);
                    // If Startup is already in the task, the activities above it are removed
                    // instead of a second copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    finish();
                } else {
                    Snackbar.make(coordinator,R.string.msg_must_agree, Snackbar.LENGTH_LONG)
                            .show();
                }
            }
        });
    }
}

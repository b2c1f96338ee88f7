/*
 * Builds a support screen whose text shows the account, the optional feature id and a recommended
 * daily amount. Its main button opens the donate page on the app's server in a browser.
 */
package com.syvero.reader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

/** How to support the app (become a sponsor / pay for a feature), opened from the licence dialogs. */
public class cRequestDonationInfo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the first layout already uses it.
        AppUtils.applyThemeFromPrefs(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donation_info);
        setTitle(R.string.title_dlg_donate);

        Bundle extras = getIntent().getExtras();
        int featureId = extras == null ? 0 : extras.getInt(PrefKeys.featureId, 0);
        Object amount = extras == null ? null : extras.get(PrefKeys.recommendedAmount);
        String text = "User ID: " + AppUtils.accountEmail;
        if (featureId != 0) text += "\nFeature: " + featureId;
        // The amount may be any extra type, so it is compared as text, and a value of "-1" means
        // no amount line is shown.
        if (amount != null && !String.valueOf(amount).equals("-1"))
            text += "\nRecommended amount per day: " + amount;
        ((TextView) findViewById(R.id.donation_text)).setText(text);

        final String url = AppUtils.serverUrl + "/donate.html?feature=" + featureId;
        Button open = findViewById(R.id.donation_open);
        // Feature 0 means a general sponsorship rather than paying for one feature.
        open.setText(featureId == 0 ? R.string.btn_become_sponsor : R.string.btn_pay);
        open.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        Button close = findViewById(R.id.donation_close);
        close.setText(R.string.btn_close);
        close.setOnClickListener(v -> finish());
    }
}

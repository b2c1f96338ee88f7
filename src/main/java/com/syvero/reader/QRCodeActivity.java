package com.syvero.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.ShareCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.yandex.metrica.YandexMetrica;

public class QRCodeActivity extends AppCompatActivity {

    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        String ref = "";
        try {
            if(!AppUtils.accountEmail.equals("-"))
                ref = Base64Encoder.encode(AppUtils.accountEmail.getBytes("UTF-8"));
        } catch (Exception ex) { ex.printStackTrace(); }

        link = AppUtils.serverUrl.replace("www.","") + "/download" + (ref.equals("") ? "" : "?ref=" + ref);
        final String linkText = AppUtils.serverUrl.replace("www.","") + "/download";

        TextView textLink = findViewById(R.id.link);
        textLink.setText(linkText);
        textLink.setOnClickListener((View v) -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkText));
            startActivity(browserIntent);
        });

        // The QR code encodes the full link including ref, so scans and shares carry the referral
        // while the displayed link does not.
        Bitmap bitmap = net.glxn.qrgen.android.QRCode.from(link).bitmap();
        ImageView img = findViewById(R.id.qrcode);
        img.setImageBitmap(bitmap);

        ImageButton btnShare = findViewById(R.id.btnShare);

        btnShare.setOnClickListener((View v) -> {
            ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(this);
            shareBuilder.setType("text/plain");
            shareBuilder.setChooserTitle((CharSequence) AppUtils.resources.getString(R.string.share_title));
            shareBuilder.setText(link);
            shareBuilder.startChooser();
        });

        // Analytics errors are caught so they cannot stop the screen from opening.
        try { YandexMetrica.reportEvent("open_QRcode_share"); } catch (Exception e) { e.printStackTrace(); }
    }
}

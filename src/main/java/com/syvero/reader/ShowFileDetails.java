/*
 * Shows one gitabase's name, version, sizes and install status, then lets the user download it or
 * update it. The entry either arrives whole in the intent or is fetched by language and type
 * through the content store's observable result. Both paths end in showDetails, which reads the
 * shared details field. The button hands details and an update flag to LoadDatabase and closes
 * this screen.
 */
package com.syvero.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

/**
 * Details of one downloadable gitabase (from the list, or fetched from the server by language
 * and type) with the button that downloads or updates it.
 */
public class ShowFileDetails extends ComponentActivity {
    private GbDetail details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_details);
        // A ready entry in the intent skips the fetch. Otherwise the language and type extras are
        // needed, and with no extras at all there is nothing to show.
        details = (GbDetail) getIntent().getSerializableExtra(PrefKeys.fileDetails);
        if (details != null) {
            showDetails();
            return;
        }
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        AppUtils.contentStore.fetchGbDetail(extras.getString(PrefKeys.dbLangPref), extras.getString(PrefKeys.dbType))
                .observe(this, detail -> {
                    // A null result is taken as the server list being unreachable, so the user is
                    // told and the screen closes.
                    if (detail == null) {
                        Toast.makeText(this, R.string.msg_not_online_gitabases_list, Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    details = detail;
                    showDetails();
                });
    }

    private void showDetails() {
        findViewById(R.id.details_progress).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.details_name)).setText(details.name);
        ((TextView) findViewById(R.id.details_version)).setText(
                getString(R.string.txt_download_manager_version) + ": " + details.version);
        ((TextView) findViewById(R.id.details_sizes)).setText(
                getString(R.string.txt_download_manager_zippedsize) + " = " + AppUtils.formatFileSize(Long.valueOf(details.zippedSize))
                        + "\n" + getString(R.string.txt_download_manager_unzippedsize) + " = "
                        + AppUtils.formatFileSize(Long.valueOf(details.unzippedSize)));

        // The lookup by texts type and language decides both the status line and the button label:
        // null means not installed.
        GitaDatabase installed = AppUtils.libraryManager.findText(details.textType, details.language);
        TextView status = findViewById(R.id.details_status);
        status.setText(installed == null ? getString(R.string.txt_download_manager_status_notinstalled)
                : getString(R.string.txt_download_manager_status_installed) + ", "
                + getString(R.string.txt_download_manager_version_curr) + ": " + installed.getDbVersion());

        Button download = findViewById(R.id.details_download);
        download.setText(installed == null ? R.string.mmenu_download_books : R.string.btn_update_now);
        download.setVisibility(View.VISIBLE);
        download.setOnClickListener(v -> {
            Intent intent = new Intent(this, LoadDatabase.class);
            intent.putExtra(PrefKeys.fileDetails, details);
            // The flag is 0 when nothing is installed and 1 when a copy exists. This screen then
            // finishes, so Back does not return to it.
            intent.putExtra(PrefKeys.updateMode, installed == null ? 0 : 1);
            startActivity(intent);
            finish();
        });
    }
}

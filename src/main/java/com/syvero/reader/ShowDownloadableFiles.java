/*
 * Lists the gitabases the server offers for one language, showing for each whether a local copy
 * exists and whether its version matches, and opens a details screen for the entry tapped.
 * onCreate reads the language and an optional requested file name from the intent, wires the
 * header, and calls loadFileList. loadFileList fetches JSON with Volley behind a non-cancelable
 * progress dialog. On success parseGitabases fills files and populateList binds them through a
 * custom ArrayAdapter. A requested file that is found has its details opened straight away. The
 * files list is shared by parsing, row binding and click handling.
 */
package com.syvero.reader;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowDownloadableFiles extends ListActivity {
    /**
     * Appended to by parseGitabases and used as the adapter's data; onListItemClick and
     * findFileByName read it by position or name.
     */
    private List<GbDetail> files;
    private Context context;
    private ArrayAdapter<GbDetail> adapter;
    /**
     * Non-cancelable, so the user waits until one of the two Volley callbacks dismisses it.
     */
    private ProgressDialog progressDialog;

    ImageView h_icon;
    Button howToButton;

    /**
     * Sent as the lang query parameter; stays "eng" unless the intent's "GBsLang" extra says
     * otherwise.
     */
    private String language = "eng";
    /**
     * When non-empty, the entry whose fileName equals this opens automatically once the list has
     * loaded.
     */
    String requestedFileName;

    JSONArray gitabases = null;

    public ShowDownloadableFiles() {
        new JsonParser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A missing extras bundle is replaced by an empty one so the getString defaults below
        // apply.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        language = extras.getString("GBsLang", "eng");
        requestedFileName = extras.getString(PrefKeys.intGbsOpenDb, "");

        setContentView(R.layout.show_downloadable_files);

        context = this;

        TextView titlebar2 = findViewById(R.id.titlebar2);
        // The display name comes from the string resource named "gblang_" plus the code; if that
        // yields "", the raw code is shown instead.
        String lang_name = AppUtils.getStringResourceByName(this.context, "gblang_" + language);
        String lang_name_title = AppUtils.resources.getString(R.string.txt_language) + ": " +
                (lang_name.equals("") ? language : lang_name);

        if(titlebar2 != null)
            titlebar2.setText(lang_name_title);

        // A server address stored in preferences replaces the static default, so this request and
        // the how-to link both use it.
        AppUtils.serverUrl = AppUtils.prefs.getString("gitabase_server",
                AppUtils.serverUrl);

        howToButton = findViewById(R.id.btnHowToAddContent);
        h_icon = findViewById(R.id.header_icon);

        // The header icon acts as a back button by closing the screen.
        h_icon.setOnClickListener((View v) -> {
            finish();
        });

        howToButton.setOnClickListener((View v) -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(AppUtils.serverUrl + "/gb/how_to_add_gitabase.html"));
            startActivity(browserIntent);
        });

        // Created before loading because parseGitabases only appends and never creates the list.
        files = new ArrayList<GbDetail>();

        loadFileList();
    }

    // when user has selected an item from list, create a new intent and launch
    // file details activity
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes files directly, and the GbDetail is handed to ShowFileDetails as an
        // extra.
        try {
            GbDetail fileDetail = files.get(position);
            Intent singleFileIntent = new Intent(this, ShowFileDetails.class);
            singleFileIntent.putExtra(PrefKeys.fileDetails, fileDetail);
            startActivity(singleFileIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void loadFileList() {

        // e.g. for language "eng" the request is serverUrl plus fallbackUrl plus "?lang=eng".
        String url = AppUtils.serverUrl + AppUtils.fallbackUrl + "?lang=" + language;

        RequestQueue queue = Volley.newRequestQueue(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppUtils.resources.getString(R.string.msg_pls_wait_loading_content));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest jsonReq = new StringRequest (Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing so the dialog closes even if the JSON is bad.
                        progressDialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            parseGitabases(jObj);
                            populateList();
                            // Without a requested file name, the user chooses from the list.
                            if(StringUtils.isNullOrEmpty(requestedFileName))
                                return;

                            try {
                                // get gitabase info
                                GbDetail reqFile = findFileByName(requestedFileName);

                                // A requested name that the server does not list is ignored
                                // without a message.
                                if(reqFile == null)
                                    return;

                                Intent singleFileIntent = new Intent(ShowDownloadableFiles.this, ShowFileDetails.class);
                                singleFileIntent.putExtra(PrefKeys.fileDetails, reqFile);
                                startActivity(singleFileIntent);
                            }
                            catch(Exception ex) { Toast.makeText(ShowDownloadableFiles.this, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show(); }
                        }
                        catch(JSONException jex) {
                            // Malformed JSON is reported, and populateList is not reached, so no
                            // list is shown.
                            ErrorReporter.reportError(jex);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // A network failure only shows a toast; the list stays empty and no retry
                        // happens.
                        Toast.makeText(context, "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } );

        queue.add(jsonReq);
    }

    /**
     * Linear scan by exact fileName; returns the first match or null.
     */
    private GbDetail findFileByName(String requestedFileName) {
        for(GbDetail d : files){
            if(d.fileName.equals(requestedFileName))
                return d;
        }
        return null;
    }

    private void parseGitabases(JSONObject jObj) throws JSONException {
        int success = jObj.getInt("success");
        // Any other success value leaves files empty, which populateList reports as no online
        // list.
        if(success == 1) {
            gitabases = jObj.getJSONArray("gitabases");

            SharedPreferences.Editor editor = AppUtils.prefs.edit();
            // The server's entry count is stored with a synchronous commit.
            editor.putInt("NumberOfGitabasesAvailableOnServer", gitabases.length());
            editor.commit();

            for(int i = 0; i < gitabases.length(); ++i) {
                JSONObject obj = gitabases.getJSONObject(i);
                GbDetail bookObj = new GbDetail(obj);
                files.add(bookObj);
            }
        }
    }
    private void populateList() {
        try {
            // With no entries, a toast is shown and the method returns before the header and
            // how-to button are made visible.
            if (files.size() == 0) {
                Toast.makeText(context,
                        AppUtils.resources.getString(R.string.msg_not_online_gitabases_list),
                        Toast.LENGTH_LONG).show();
                return;
            }

            adapter = new ArrayAdapter<GbDetail>(this, R.layout.available_downloads_list_item, files) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    ConstraintLayout view;

                    // Recycled rows are reused; each view in the row is set again below, so
                    // nothing from the previous entry remains.
                    if (convertView != null) {
                        view = (ConstraintLayout) convertView;
                    } else {
                        view = inflateRow(parent);
                    }

                    try {

                        GbDetail content = files.get(position);

                        ImageView icon_img = view.findViewById(R.id.booksicon);

                        // A remote icon is loaded through Picasso when the entry has a URL;
                        // otherwise the bundled books icon is used.
                        if(!content.iconUrl.isEmpty()) {
                            Picasso picasso =  Picasso.get();
                            if(picasso != null)
                                picasso.load(content.iconUrl).into(icon_img);
                        }
                        else {
                            Drawable icon = this.getContext().getDrawable(R.drawable.books_icon);
                            icon_img.setImageDrawable(icon);
                        }

                        TextView title = (TextView) view.findViewById(R.id.gbname);
                        title.setText(content.name.trim());

                        TextView gbFileName = (TextView) view.findViewById(R.id.filename);
                        gbFileName.setText(content.fileName);

                        TextView details = (TextView) view.findViewById(R.id.gbdetails);
                        details.setText(describeFile(content));

                        TextView gbver = (TextView) view.findViewById(R.id.gbversion);
                        gbver.setText(AppUtils.resources.getString(R.string.txt_download_manager_version) + ": " + content.version);

                        // An entry counts as installed when a local database matches its fileName
                        // and language; null means not installed.
                        GitaDatabase gb = AppUtils.libraryManager.findText(content.fileName, content.language);

                        TextView status = (TextView) view.findViewById(R.id.gbstatus);

                        String status_installed = AppUtils.resources.getString(
                                gb == null ? R.string.txt_download_manager_status_notinstalled : R.string.txt_download_manager_status_installed);

                        // e.g. an installed entry with local version 5 reads as the installed
                        // label, then ", ", the current-version label and ": 5".
                        status.setText(status_installed
                                + (gb != null ? ", " + AppUtils.resources.getString(R.string.txt_download_manager_version_curr)
                                + ": " + gb.getDbVersion(): ""));

                        if(gb != null) {
                            status.setVisibility(View.VISIBLE);
                            // The server version string is compared as text with the local
                            // version; any difference shows red and equality shows green.
                            if (!content.version.equals(String.valueOf(gb.getDbVersion())))
                                status.setTextColor(AppUtils.resources.getColor(R.color.red));
                            else
                                status.setTextColor(AppUtils.resources.getColor(gb != null ? R.color.green : R.color.titlebar_orange_txt));
                        }
                        else
                            status.setVisibility(View.GONE);
                    }
                    catch(Exception ex) { ErrorReporter.reportError(ex); }
                    return view;
                }

                private ConstraintLayout inflateRow(ViewGroup parent) {
                    LayoutInflater inflater = getLayoutInflater();
                    return (ConstraintLayout) inflater.inflate(R.layout.available_downloads_list_item, parent, false);
                }
            };

            setListAdapter(adapter);

            View headerLayout = findViewById(R.id.header_layout);

            if(headerLayout != null)
                headerLayout.setVisibility(View.VISIBLE);

            // Made visible only after a non-empty list has been bound.
            howToButton.setVisibility(View.VISIBLE);
        }
        catch(Exception ex) {
            ErrorReporter.reportError(ex);
        }
    }

    private String describeFile(GbDetail content) {
        // Html.fromHtml of a break tag, converted to a String, gives a plain line break for the
        // TextView.
        String linebreak = Html.fromHtml("<br/>").toString();
        // The sizes go through Long.valueOf and are then formatted by AppUtils.formatFileSize.
        return AppUtils.resources.getString(R.string.txt_download_manager_contenttype) + " = " + content.fileName
                + "," + linebreak + AppUtils.resources.getString(R.string.txt_download_manager_zippedsize)
                + " = " + AppUtils.formatFileSize(Long.valueOf(content.zippedSize)) + ", " + linebreak
                + AppUtils.resources.getString(R.string.txt_download_manager_unzippedsize)
                + " = " + AppUtils.formatFileSize(Long.valueOf(content.unzippedSize));
    }
}

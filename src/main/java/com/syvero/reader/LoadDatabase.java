/*
 * Downloads a database archive described by a GbDetail intent extra, unpacks it into the library
 * directory, records the chosen text type and language, and opens the main screen. onCreate reads
 * the extras and expected sizes, then startDownload checks the directory and network and starts
 * DownloadTask. In the background the task fetches the archive with a Range header, syncs the
 * license checker and unzips. It collects failures as text in errorMsg and records the last
 * unpacked path in outputFile. onPostExecute reads those two fields to choose between an error
 * dialog, a toast and applyDatabase, and it deletes the archive once an unpacked file exists.
 */
package com.syvero.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.reader.compare.ErrorReporter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LoadDatabase extends Activity {
    private ProgressBar progressBar;
    private TextView descriptionView;
    private TextView titleView;
    /**
     * Set by startDownload and read by unzipFile2 to build the archive path.
     */
    private String databaseDir = "";
    /**
     * Running count of unpacked bytes, used as the progress value during unzipping.
     */
    private int unzipProgress;
    GbDetail fileDetails;
    /**
     * Parsed from the string sizes in fileDetails. downloadSize is the expected archive length
     * used to judge whether a file on disk is complete.
     */
    private int unzippedSize, downloadSize;
    /**
     * 1 makes the task delete any old archive and database file before downloading. It stays 0
     * when the extra is absent, because getInt defaults to 0.
     */
    private int updateMode = 0;
    private Context context;

    /**
     * Returns early with only the layout shown when no details were passed. Only Error is caught,
     * which is what startDownload rethrows, so such a failure is toasted and the activity
     * finishes.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.loading_database);
        try {
            Intent intent = getIntent();
            fileDetails = (GbDetail) intent.getSerializableExtra("FileDetails");
            Bundle bundle = intent.getExtras();
            if (bundle != null)
                updateMode = bundle.getInt("UpdateMode");
            if (fileDetails == null)
                return;

            context = this;

            progressBar = ((ProgressBar) findViewById(R.id.progressBar));
            descriptionView = ((TextView) findViewById(R.id.progress_description));
            titleView = (TextView) findViewById(R.id.screen_title);

            // The GbDetail title is shown as the screen heading while the download runs.
            titleView.setText(fileDetails.title);

            // keep the screen on while this screen is shown
            ViewParent view = descriptionView.getParent();
            // The flag is set on the parent of the description text so the screen stays on through
            // a long download and unzip.
            if (view != null && view instanceof View) {
                ((View) view).setKeepScreenOn(true);
            }
            // Integer.valueOf parses the decimal strings from the details, for example "5000000"
            // becomes 5000000.
            unzippedSize = Integer.valueOf(fileDetails.unpackedSize);
            downloadSize = Integer.valueOf(fileDetails.archiveSize);

            startDownload();
        } catch (Error ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * mkdir creates only the last directory level. Any failure, including missing network, is
     * toasted, reported and rethrown as an Error so that onCreate ends the activity.
     */
    private void startDownload() {
        try {
            File dbDir = new File(AppUtils.libraryManager.getDirPath());
            if (!dbDir.exists()) {
                if (!dbDir.mkdir())
                    throw new Error(getResourceString(R.string.err_NoDir) + dbDir.getAbsolutePath());
            }
            if (!AppUtils.isNetworkAvailable())
                throw new Error(getResourceString(R.string.err_noINet));

            databaseDir = dbDir.toString();
            // The task gets the full URL and the directory. It derives the archive file name
            // itself.
            DownloadTask dnTask = new DownloadTask(context, fileDetails.url, databaseDir);
            dnTask.execute();

        } catch (Throwable ex) {
            String err = ex.getMessage();
            Toast.makeText(LoadDatabase.this, err, Toast.LENGTH_LONG).show();
            ErrorReporter.reportUnhandledError(ex);
            throw new Error(err);
        }
    }

    /**
     * Runs download, license sync and unzip off the UI thread, posting text and progress updates
     * through runOnUiThread.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Integer> {
        private Context context;
        private String url = "";
        private String fileName = "";
        private String directory = "";
        private String outputFile = "";
        /**
         * Bytes of the archive on disk, counting both an existing partial file and bytes read in
         * this run.
         */
        private int downloadedSize;
        /**
         * Empty means success to onPostExecute. Each failure appends its message, separated by ",
         * ".
         */
        private String errorMsg = "";
        private BufferedInputStream ins;
        private BufferedOutputStream outs;
        /**
         * Content length of the response, which covers only the requested range; getContentLength
         * gives -1 when it is unknown.
         */
        private int totalSize;

        public DownloadTask(Context context, String url, String directory) {
              try {
                downloadedSize = 0;
                totalSize = 0;
                this.context = context;
                this.url = url;
                int k = this.url.replace("\\", "/").lastIndexOf("/");
                if (k >= 0) url = url.substring(k + 1);
                this.fileName = url;
                this.directory = directory;
              } catch (Exception ex) {
                  ex.getMessage();
                  ErrorReporter.reportError(ex);
              }
        }
        /**
         * A file within 100 bytes of downloadSize counts as complete. For example, with 5,000,000
         * expected, a file of 4,999,950 bytes (a difference of 50) is kept and no request is made,
         * while a file of 3,000,000 bytes is deleted.
         */
        private boolean isAlreadyDownloaded() {
            File fileObject = new File(directory + "/" + fileName);
            if (fileObject.exists()) {
                if (Math.abs(fileObject.length() - downloadSize) < 100)
                    return true;
                else
                    fileObject.delete();
            }
            return false;
        }
        @Override
        protected Integer doInBackground(Void... arg0) {
            try {
                runOnUiThread(new Runnable() {
                    public void run() { descriptionView.setText("Downloading file..."); } });

                // Update mode removes the old archive and the database file named from the text
                // type and language, so both are fetched and unpacked fresh.
                if (updateMode == 1) {
                    File f = new File(directory + "/" + fileName);
                    if (f.exists()) f.delete();
                    f = new File(directory + "/" + "gitabase_" + fileDetails.textType + "_" + fileDetails.language + ".db");
                    if (f.exists()) f.delete();
                }

                if (!isAlreadyDownloaded()) {
                    // Returns with errorMsg still empty. Because nothing was unpacked, outputFile
                    // stays empty and onPostExecute shows the unzip error dialog.
                    if (!AppUtils.isNetworkAvailable()) return 0;
                    long started = System.currentTimeMillis();
                    URL Url = new URL(url);
                    HttpURLConnection httpConnection = (HttpURLConnection) Url.openConnection();
                    httpConnection.setRequestMethod("GET");
                    File fileObject = new File(directory + "/" + fileName);
                    // When a file is present, the request asks for bytes from its length onward,
                    // for example "bytes=2048-". Otherwise it asks from byte 0.
                    if (fileObject.exists()) {
                        downloadedSize = (int) fileObject.length();
                        httpConnection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
                    } else
                        // first connect
                        httpConnection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
                    totalSize = httpConnection.getContentLength();

                    int responseCode = httpConnection.getResponseCode();
                    // Any 4xx or 5xx status stops the task with the status code in errorMsg.
                    if (responseCode >= 400) {
                        errorMsg = "Server returned response code:" + responseCode;
                        return 0;
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setMax(totalSize);
                        }
                    });
                    // The body is read only when more than 1024 bytes are still missing. For
                    // example, with 5,000,000 expected and 0 on disk, it streams. A file short by
                    // 500 bytes is left as it is.
                    if (downloadSize - downloadedSize > 1024) // more than 1 KB is still missing
                    {
                        ins = new BufferedInputStream(httpConnection.getInputStream());

                        FileOutputStream stream;
                        // Nothing on disk means a new file is created. A nonzero count opens the
                        // file in append mode so the new bytes follow the partial ones.
                        if (downloadedSize == 0)
                            stream = new FileOutputStream(directory + "/" + fileName);
                        else {
                            stream = new FileOutputStream(directory + "/" + fileName, true /*append*/);
                        }
                        outs = new BufferedOutputStream(stream, 1024);

                        byte data[] = new byte[1024];
                        int offset = downloadedSize;
                        int n;
                        // Reads until read returns -1 at the end of the body. Each chunk is
                        // written, added to downloadedSize and posted to the progress bar.
                        while ((n = ins.read(data, offset, 1024 /*count*/)) >= 0) {
                            outs.write(data, offset /*offset*/, n /*size*/);
                            downloadedSize += n;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setProgress(downloadedSize);
                                }
                            });
                            // On cancellation the streams are closed, the bar is reset and 0 is
                            // returned. The partial file stays on disk.
                            if (isCancelled()) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressBar.setProgress(0);
                                    }
                                });
                                outs.flush();
                                outs.close();
                                ins.close();
                                return 0;
                            }
                        }
                        outs.flush();
                        outs.close();
                        ins.close();
                    }
                }
                // The license checker is built from the stored account when none exists yet, then
                // synced in the same background pass.
                if (AppUtils.licenseChecker == null) {
                    AppUtils.loadAccount(LoadDatabase.this.context);
                    AppUtils.initAccountAndVersion(LoadDatabase.this.context);
                    AppUtils.licenseChecker = new LicenseChecker(AppUtils.accountEmail, AppUtils.deviceId, AppUtils.appVersionName);
                }
                if (AppUtils.licenseChecker != null) {
                    AppUtils.licenseChecker.syncWithServer(false);
                }
                // Unpacking also runs when the archive was already complete on disk and no request
                // was made.
                unzipFile2(fileName, AppUtils.libraryManager.getDirPath());
                return 1;   // success
            } catch (Exception ex) {
                // The streams are kept in fields so this handler can close whichever ones were
                // opened before the failure.
                errorMsg += (errorMsg.equals("") ? "" : ", ") + ex.getMessage();
                try {
                    if (outs != null) {
                        outs.flush();
                        outs.close();
                    }
                    if (ins != null)
                        ins.close();
                } catch (Exception e) {e.printStackTrace();}
                return 0;
            }
        }
        /**
         * Writes each entry to outputFolder joined with its entry name, directly and without
         * creating subfolders. Errors are caught here and only added to errorMsg, so
         * doInBackground still returns 1 after a failed unzip.
         */
        private void unzipFile2(final String fileName, String outputFolder) {
            try {
                runOnUiThread(new Runnable() {
                    public void run() { descriptionView.setText(getResourceString(R.string.msg_WaitUnpack)); } });
                unzipProgress = 0;
                long started = System.currentTimeMillis();
                progressBar.setProgress(unzipProgress);
                // The maximum is 102% of the expected unpacked size, so a small overrun still
                // fits. For example, 1,000,000 gives a maximum of 1,020,000.
                progressBar.setMax((int)(unzippedSize * 1.02));
                final String zipPath = databaseDir + "/" + fileName;
                final byte[] buffer = new byte[2048];
                String fPath;
                // Counts zero-length reads within the current entry. It is reset only when a new
                // entry starts.
                long zeroCounter = 0;
                FileInputStream fi = new FileInputStream(zipPath);
                ZipInputStream zi = new ZipInputStream(new BufferedInputStream(fi));

                ZipEntry zipEntry = null;
                while ((zipEntry = zi.getNextEntry()) != null) {
                    zeroCounter = 0;
                    // outputFile ends up holding the path of the last entry written, and
                    // onPostExecute checks that this file exists.
                    fPath = outputFile = outputFolder + "/" + zipEntry.getName();

                    // Avoids a double slash when the folder path already ends with one.
                    if (outputFolder.endsWith("/"))
                        fPath = outputFile = outputFolder + zipEntry.getName();

                    FileOutputStream outputStream = new FileOutputStream(fPath);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, buffer.length);
                    int size;
                    while ((size = zi.read(buffer)) != -1) // until end of zip entry
                    {
                        bufferedOutputStream.write(buffer, 0, size);
                        if (size == 0) {
                            // give up after too many empty reads
                            if (++zeroCounter > 120000) {
                                bufferedOutputStream.flush();
                                bufferedOutputStream.close();
                                outputStream.close();
                                throw new Throwable("Error unzipping database archive file <" + zipPath + ">. Please try to unzip it manually to the same directory and restart Gitabase");
                            }
                        }
                        // Progress grows by each chunk size across all entries, not per entry.
                        unzipProgress += size;
                        progressBar.setProgress(unzipProgress);
                    }
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    outputStream.close();
                    zi.closeEntry();
                }
                zi.close();
                fi.close();
            } catch (Throwable ex) {
                // The message is also toasted from the UI thread and reported, as well as appended
                // for onPostExecute.
                errorMsg += (errorMsg.equals("") ? "" : ", ") + "Error in unzipFile() : " + ex.getMessage();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
                ErrorReporter.reportUnhandledError(ex);
            }
        }
        /**
         * An empty outputFile, or a path that no longer exists, means nothing was unpacked, so an
         * error dialog is shown and the activity finishes on OK. Otherwise the archive is deleted,
         * and the database is applied only when errorMsg is empty; any collected messages are
         * toasted instead.
         */
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            File file = new File(outputFile);
            if (!file.exists()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoadDatabase.this.context);
                builder.setTitle(LoadDatabase.this.getString(R.string.error_unzip_header));
                builder.setMessage(String.format(LoadDatabase.this.getString(R.string.error_unzip_message), fileName, outputFile));
                builder.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                });
                builder.show();
                return;
            }
            // The archive is removed once an unpacked file exists, even when errorMsg holds
            // messages.
            file = new File(directory + "/" + fileName);
            if (file.exists()) file.delete();

            if (errorMsg.equals(""))
                applyDatabase();
            else
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Does nothing when the text type is empty. Otherwise it sets the type and language on the
     * library manager, stores them in the app preferences, rescans the directory, checks the
     * version of the current text and opens the main screen. Any exception is only reported, and
     * the screen stays open.
     */
    private void applyDatabase() {
        try
        {
            if (fileDetails.textType.isEmpty() || fileDetails.textType.isEmpty())
                return;
            AppUtils.libraryManager.language = fileDetails.language;
            AppUtils.libraryManager.textType = fileDetails.textType;

            // These values are persisted so that later launches select the same text.
            AppUtils.prefs.edit().putString("DB_TYPE", fileDetails.textType).commit();
            AppUtils.prefs.edit().putString("DB_LANGUAGE", fileDetails.language).commit();

            AppUtils.libraryManager.scanDirectory("", true);
            // getCurrentText can return null, in which case the version check is skipped and the
            // main screen still opens.
            GitaDatabase database = AppUtils.libraryManager.getCurrentText();
            if (database != null)
                database.checkDbVersion();

            openMainScreen();
        }
        catch (Exception ex){
            ErrorReporter.reportError(ex);
        }
    }
    /**
     * Opens the main screen and finishes this one so that Back does not return to the loader. A
     * failure to start it is toasted and reported.
     */
    private void openMainScreen() {
        Intent nextActivity;
        nextActivity = new Intent(this, cCentral.class);
        try {
            startActivity(nextActivity);
            finish(); // to prevent going back
        } catch (Exception e) {
            String err = "Error: " + e.getMessage();
            Toast.makeText(getApplicationContext(), err, Toast.LENGTH_LONG).show();
            ErrorReporter.reportError(e);
        }
    }
    /**
     * Resolves strings through the application context, so it also works from the task's
     * callbacks.
     */
    private String getResourceString(int ResourceID) { return getApplicationContext().getResources().getString(ResourceID); }
}

package com.syvero.reader;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.GitabaseServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared test fixture: the server stand-in with the sample gitabases, the app's library, and waiting for the app. */
final class TestSupport {
    /**
     * Relative paths, resolved against the JVM's working directory.
     */
    static final File SAMPLE_SQL = new File("stubs/server/gitabase_sample.sql");
    static final File SERVER_DATA = new File("stubs/server/data");

    private TestSupport() {
    }

    /** Starts the server stand-in on a free port with gitabase_texts_eng/rus built from the sample, and sets the
     *  gitabase_server preference to it (read by the app at its start: see restartApp). */
    static GitabaseServer startServer() throws IOException {
        File dbDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server-gitabases");
        GitabaseServer.buildDatabase(SAMPLE_SQL, dbDir, "texts", "eng");
        GitabaseServer.buildDatabase(SAMPLE_SQL, dbDir, "texts", "rus");
        // Port 0 takes a free port; url() reports the one chosen.
        GitabaseServer server = new GitabaseServer(0, SERVER_DATA, dbDir);
        // The app reads this only at a start, so restartApp must follow for it to take effect.
        AppUtils.prefs.edit().putString("gitabase_server", server.url()).commit();
        return server;
    }

    /** The library folder the app scans (TextDbManager.initPaths). */
    static File libraryDir() {
        return new File(Environment.getExternalStorageDirectory(), "Gitabase");
    }

    /** Puts gitabase_texts_<lang>.db built from the sample into the app's library folder. */
    static File installGitabase(String lang) throws IOException {
        return GitabaseServer.buildDatabase(SAMPLE_SQL, libraryDir(), "texts", lang);
    }

    /** The app started with the terms accepted and the sample gitabase of that language in its library. */
    static void startWithGitabase(String lang) throws IOException {
        // Both the install and the terms must come before the restart, which reads the library and
        // the preferences.
        installGitabase(lang);
        acceptTerms();
        restartApp();
    }

    static void acceptTerms() {
        AppUtils.prefs.edit().putBoolean("PREF_HasUserAcceptedTC", true).commit();
    }

    /** Starts the app again (AppUtils.onCreate) so that it reads the preferences and the library as at a start,
     *  and waits for the threads it starts there. */
    static void restartApp() {
        // Takes a snapshot of the running threads before onCreate, so that only the threads it
        // starts are joined.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Android creates the manifest's content providers at a start; Robolectric only on request (Picasso.get() needs its own)
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.syvero.reader.com.squareup.picasso");
        // a new process has no loading dialog; one left by an earlier test's activity breaks this test's looper
        AppUtils.loadingDialog = null;
        ((AppUtils) RuntimeEnvironment.getApplication()).onCreate();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && !t.isDaemon() && !t.getName().contains("Volley"))
                try {
                    // Waits at most 10 s per thread. A thread still running after that is not
                    // reported.
                    t.join(10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
        // Idling then delivers what the joined threads posted to the main looper.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's background threads and Volley deliver there). */
    static void waitUntil(String what, BooleanSupplier condition) {
        // A 15 s limit in real time. The condition is checked before each pass, so one that
        // already holds returns without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            idle();
            try {
                // The sleep gives background threads and Volley time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens cCentral's main menu with the menu key, as the user does, and picks the item with that id. */
    static void pickMainMenuItem(android.app.Activity central, int itemId) {
        central.onKeyUp(android.view.KeyEvent.KEYCODE_MENU,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MENU));
        idle();
        android.widget.ListView list = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // Clicks the first item whose id matches, then idles so its action runs.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        throw new AssertionError("no such menu item");
    }
}

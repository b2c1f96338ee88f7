/*
 * Follows the activities the launcher intent starts, one hop at a time from Startup, until a
 * screen starts nothing more. It checks that the chain ends on cCentral with the Russian gitabase
 * as the open database.
 */
package com.syvero.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.GitabaseServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The README's start command: the launcher Startup with the Application AppUtils against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.NoSandbox.class})
public class AppStartTest {

    @Test
    public void startupLandsOnTheMainScreen() throws Exception {
        GitabaseServer server = TestSupport.startServer();
        TestSupport.startWithGitabase("rus");   // no DB_LANGUAGE: the library's only gitabase is chosen

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Startup.class.getName(), intent.getComponent().getClassName());
        String className = null;
        // Each hop builds the screen named by the previous intent and passes it that intent. The
        // loop stops when getNextStartedActivity returns null, and the 10-hop cap ends a chain of
        // screens that keep starting each other.
        for (int hops = 0; intent != null && hops < 10; hops++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            TestSupport.idle();
            className = screen.getName();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Startup landed on: " + className);
        // className holds the last screen built, so a chain that stopped early fails here with the
        // screen it stopped on.
        assertEquals(cCentral.class.getName(), className);
        assertEquals("rus", AppUtils.getDatabase().language);
        server.stop();
    }
}

/*
 * Drives push notifications through OneSignal.deliverNotification with hand-written JSON payloads
 * and checks which screen the app starts when each is opened, using the handlers that setUp's app
 * start registers. The helper open delivers one payload, requires that it was shown and returns
 * the activity intent Robolectric recorded, so each call consumes one recorded start, in order.
 * The VIP test instead reads the notification's own title and text from the shadow
 * NotificationManager and compares them with the verse the handler saved to preferences.
 */
package com.syvero.reader;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The application is both the context that notifications are delivered into and the place
        // where Robolectric records the activities they start.
        app = RuntimeEnvironment.getApplication();
        TestSupport.startWithGitabase("eng");   // AppUtils.onCreate registers the app's OneSignal handlers
    }

    private Intent open(String json) throws Exception {
        // org.json's parser accepts the single-quoted strings and unquoted keys that these
        // payloads use.
        OSNotification n = OneSignal.deliverNotification(app, new JSONObject(json));
        assertTrue(n.shown);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so every
        // opened push must set it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    @Test
    public void openingEachPushTypeStartsItsScreen() throws Exception {
        // Each open call takes the next recorded start, so the payloads are checked one after
        // another against their target screens.
        Intent i = open("{title:'Apps',additionalData:{type:'openApps'}}");
        assertEquals(UsefulApps.class.getName(), i.getComponent().getClassName());

        i = open("{title:'New version',additionalData:{type:'update'}}");
        assertEquals(cCentral.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra(PrefKeys.checkAppUpdateNow, false));

        i = open("{title:'Gitabase updated',additionalData:{type:'update_gb',DBlang:'eng',DBtype:'texts'}}");
        assertEquals(ShowFileDetails.class.getName(), i.getComponent().getClassName());
        assertEquals("eng", i.getStringExtra(PrefKeys.dbLangPref));
        assertEquals("texts", i.getStringExtra(PrefKeys.dbType));

        // RecordID and rowID are both sent as strings, but the row id must arrive as a long extra
        // (4) while the record id stays a string.
        i = open("{title:'Verse',additionalData:{type:'text',DBlang:'eng',DBtype:'texts',RecordID:'4',rowID:'4'}}");
        assertEquals(aDisplayTextAct.class.getName(), i.getComponent().getClassName());
        assertEquals(4L, i.getLongExtra(PrefKeys.rowId, 0));
        assertEquals("4", i.getStringExtra(PrefKeys.recordId));
        assertEquals("eng", i.getStringExtra(PrefKeys.language));
        assertEquals("texts", i.getStringExtra(PrefKeys.dbTypePref));

        // This payload has launchURL and no additionalData, and it opens the link with ACTION_VIEW
        // instead of an app screen.
        i = open("{title:'News',launchURL:'http://127.0.0.1/news.html'}");
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/news.html"), i.getData());
    }

    @Test
    public void vipTextPushShowsARandomVerseFromTheGitabaseAndOpensIt() throws Exception {
        // the user's choice of texts for these pushes: Srimad-Bhagavatam canto 1 (the sample has its chapter 1)
        AppUtils.prefs.edit().putStringSet(app.getString(R.string.pr_notifs_enable_main_texts_key),
                Collections.singleton("sb1")).commit();
        // The manager's shadow keeps the posted notifications, and the one below is looked up by
        // the id OneSignal gave it.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        OSNotification n = null;
        // the verse is picked at random among those the app lists for sb1; only chapter 1 is in the sample
        for (int attempt = 0; attempt < 150 && (n == null || !n.shown); attempt++)
            n = OneSignal.deliverNotification(app, new JSONObject("{additionalData:{type:'text_vip'}}"));
        assertTrue(n.shown);

        Notification shown = shadowOf(manager).getNotification(n.androidNotificationId);
        // The handler stores the row id and language of the chosen verse. A stored value of -1
        // would fail both branches below.
        long rowId = AppUtils.prefs.getLong("pref_vip_text_id", -1);
        assertEquals("eng", AppUtils.prefs.getString("pref_vip_text_lang", ""));
        String title = shown.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString();
        String text = shown.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString();
        // Chapter 1 of the sample holds rows 4 (sb 1.1.1) and 5 (sb 1.1.2), so the title and text
        // are checked for whichever row was picked.
        if (rowId == 4) {
            assertEquals("sb 1.1.1", title);
            assertEquals("O my Lord, I meditate upon Him who is the cause of all causes. (eng)", text);
        } else {
            assertEquals(5, rowId);
            assertEquals("sb 1.1.2", title);
            assertEquals("The supreme occupation for all humanity is devotional service. (eng)", text);
        }

        // Delivering the push also opened it, as in open, so the start of the reader is recorded
        // with the stored row and language.
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(aDisplayTextAct.class.getName(), reader.getComponent().getClassName());
        assertEquals(rowId, reader.getLongExtra(PrefKeys.rowId, 0));
        assertEquals("eng", reader.getStringExtra(PrefKeys.language));
    }
}

/*
 * Robolectric tests of the licence flow against the local test server, which unlocks no features.
 * A locked menu item shows the not-supported dialog and leaves its setting off. Accepting the
 * dialog reads the device account, asks the server and opens the subscription status screen, where
 * every feature is unchecked and the sponsor button is shown. Entering a user id by hand needs
 * privacy consent first, refuses malformed addresses in the field without contacting the server,
 * and keeps the email form open when the server refuses a well-formed one. The @After step clears
 * the account held in a static.
 */
package com.syvero.reader;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.installGitabase("eng");
        TestSupport.acceptTerms();
        TestSupport.startServer();
        TestSupport.restartApp();
    }

    @After
    public void forgetAccount() {
        AppUtils.accountEmail = "-";   // a static of the app: the next test starts without an account
    }

    @Test
    public void lockedFeatureShowsTheLockedDialogAndTheStatusScreenShowsAllFeaturesLocked() {
        // The account is readable only with GET_ACCOUNTS granted; the shadow account manager then
        // reports the one added account.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("reader@example.com", "com.google"));
        cCentral central = Robolectric.buildActivity(cCentral.class, new Intent()).setup().get();

        TestSupport.pickMainMenuItem(central, R.id.tmenu_paged_scroll);   // gated by feature 6745641
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        // The title and the message come from string resources, and the message is formatted with
        // the feature's display name.
        assertEquals(central.getString(R.string.header_feature_not_supported), shadowOf(locked).getTitle().toString());
        assertEquals(String.format(central.getString(R.string.text_feature_not_supported), "Paged scroll"),
                shadowOf(locked).getMessage().toString());
        // Refused, so the paged-scroll preference stays false.
        assertFalse(AppUtils.prefs.getBoolean("PSModeEnabled", false));

        // "Yes": the app reads the account, asks the server (which refuses) and opens the status screen
        locked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] status = new Intent[1];
        // The server round trip finishes asynchronously, so the test polls for the started
        // activity and keeps it in the array.
        TestSupport.waitUntil("the status screen", () -> (status[0] = shadowOf(central).getNextStartedActivity()) != null);
        assertEquals(SubscriptionManager.class.getName(), status[0].getComponent().getClassName());
        // The account's address is kept as the licence checker's product id, the id the server is
        // asked about.
        assertEquals("reader@example.com", LicenseChecker.productId);

        SubscriptionManager screen = Robolectric.buildActivity(SubscriptionManager.class, status[0]).setup().get();
        assertEquals("reader@example.com", ((TextView) screen.findViewById(R.id.email_id)).getText().toString());
        ListView features = screen.getListView();
        ListAdapter rows = features.getAdapter();
        // The status screen lists 22 features, and the loop checks that every row's checkbox is
        // unchecked because the server unlocked none.
        assertEquals(22, rows.getCount());
        for (int i = 0; i < rows.getCount(); i++)
            assertFalse(((CheckBox) rows.getView(i, null, features).findViewById(R.id.list_checkbox)).isChecked());
        // With nothing unlocked, the sponsors block is hidden and the become-sponsor button is
        // shown.
        assertEquals(View.GONE, screen.findViewById(R.id.sponsors_block).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_become_sponsor).getVisibility());
        assertFalse(AppUtils.licenseChecker.hasAnyUnlocked());

        // "become a sponsor" shows how to support the app, for this account
        screen.findViewById(R.id.btn_become_sponsor).performClick();
        Intent donate = shadowOf(screen).getNextStartedActivity();
        assertEquals(cRequestDonationInfo.class.getName(), donate.getComponent().getClassName());
        cRequestDonationInfo info = Robolectric.buildActivity(cRequestDonationInfo.class, donate).setup().get();
        // The donation screen shows the account's id, prefixed with "User ID: ".
        assertEquals("User ID: reader@example.com", ((TextView) info.findViewById(R.id.donation_text)).getText().toString());
    }

    @Test
    public void enterUserIdRefusesBadAddressesAndShowsTheServersRefusal() {
        SubscriptionManager screen = Robolectric.buildActivity(SubscriptionManager.class,
                new Intent(RuntimeEnvironment.getApplication(), SubscriptionManager.class)).setup().get();
        // With no account on the device, the enter-id button is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_EnterUID).getVisibility());
        screen.findViewById(R.id.btn_EnterUID).performClick();   // no accounts on the device
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EnterUserID.class.getName(), next.getComponent().getClassName());

        EnterUserID enter = Robolectric.buildActivity(EnterUserID.class, next).setup().get();
        View send = enter.findViewById(R.id.btn_action);
        // The send button stays disabled until the privacy box is checked.
        assertFalse(send.isEnabled());
        enter.findViewById(R.id.agree_privacy).performClick();
        assertTrue(send.isEnabled());
        TextInputLayout emailLayout = enter.findViewById(R.id.layout_email_id);
        EditText email = enter.findViewById(R.id.email_id);
        String refusal = enter.getString(R.string.donate_dlg_validation_noUserID);
        // The loop tries an empty address, one with no domain and one with a space. Each must be
        // refused through the layout's error, which is cleared before every round so that a stale
        // error cannot pass the check.
        for (String bad : new String[]{"", "reader@", "reader example.com"}) {
            emailLayout.setError(null);
            email.setText(bad);
            send.performClick();
            assertEquals(refusal, String.valueOf(emailLayout.getError()));
        }
        // No dialog has appeared, so none of the bad addresses reached the server.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        emailLayout.setError(null);
        email.setText("reader@example.com");
        send.performClick();
        String serverRefused = enter.getString(R.string.msg_error_sending_verification_request);
        // A well-formed address is sent and refused by the server; the test polls for the dialog
        // that carries the send-failure message.
        TestSupport.waitUntil("the server's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && serverRefused.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The field error stays cleared because the address itself passed validation.
        assertNull(emailLayout.getError());
        // no code was sent: the address stays to be corrected, and the button still asks for a code
        assertEquals(View.VISIBLE, enter.findViewById(R.id.enter_email_block).getVisibility());
        assertEquals(View.GONE, enter.findViewById(R.id.layout_verific_code).getVisibility());
    }
}

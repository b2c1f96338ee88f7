/*
 * This activity links an email address to the app through a two-step server check: first it posts
 * the address to request a code, then it posts the code the user types to confirm it. The boolean
 * preference PREF_EMAIL_CODE_SENT decides which step the one action button performs and which
 * input block is shown, both on creation and on resume. Each step runs its network call in an
 * AsyncTask, then dismisses the shared progress dialog and shows a result dialog on the main
 * thread. The address is kept in PREF_EDITED_UID so resending and the final account save can reuse
 * it after the activity is recreated.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnterUserID extends AppCompatActivity {

    private EditText emailInput;
    private EditText codeInput;
    private Button actionButton;
    private Button sendAgainButton;
    Toolbar toolbar;
    private Context context;
    /**
     * Shared by submit, resendCode and both tasks; each task dismisses whichever dialog was last
     * assigned here.
     */
    ProgressDialog progressDialog;
    /**
     * Comes from getPreferences, so the two keys used here are private to this activity.
     */
    SharedPreferences prefs;
    private CheckBox privacyCheckBox;
    private Button skipButton;
    private LinearLayout emailBlock;
    private TextInputLayout emailLayout;
    private TextInputLayout verificationLayout;

    /**
     * Performs the step picked by PREF_EMAIL_CODE_SENT. When the flag is set, it passes the
     * trimmed code to VerifyCodeTask; otherwise it checks the trimmed email and passes it to
     * RequestCodeTask. An empty code or an invalid address returns early, focusing the field and
     * starting no task.
     */
    private void submit() {
        if (prefs.getBoolean("PREF_EMAIL_CODE_SENT", false)) {
            // Code entered. Login
            String code = codeInput.getText().toString().trim();

            if (code.isEmpty()) {
                codeInput.requestFocus();
                return;
            }
            // The dialog must be assigned before the task starts, because the task's onPostExecute
            // dismisses it through this field.
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_PleaseWait));
            VerifyCodeTask verifyCodeTask = new VerifyCodeTask(code);
            verifyCodeTask.execute();
        }
        else {
            // Request verification code
            String mail = emailInput.getText().toString().trim();
            if (!isValidEmail(mail)) {
                emailLayout.setError(AppUtils.resources.getString(R.string.donate_dlg_validation_noUserID));
                emailInput.requestFocus();
                return;
            }
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_PleaseWait));
            RequestCodeTask requestCodeTask = new RequestCodeTask(mail);
            requestCodeTask.execute();
        }
    }

    /**
     * Uses the address saved in PREF_EDITED_UID rather than the text field, since the email block
     * is hidden once a code has been sent. If the saved value does not match the pattern, it shows
     * the error dialog instead of contacting the server.
     */
    private void resendCode() {
        String editedUid = prefs.getString("PREF_EDITED_UID", "");
        if (isValidEmail(editedUid)) {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_PleaseWait));
            RequestCodeTask requestCodeTask = new RequestCodeTask(editedUid);
            requestCodeTask.execute();
        }
        else
            AppUtils.showMessageDialog(context, getString(R.string.title_enter_user_id), getString(R.string.msg_error_sending_verification_request));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup sits in one try block: if any step throws, the remaining steps are skipped and
        // the exception is only printed.
        try {
            prefs = getPreferences(MODE_PRIVATE);
            // Read before the layout is built, so the button label and the visible block match the
            // step already reached.
            boolean emailCodeRequested = prefs.getBoolean("PREF_EMAIL_CODE_SENT", false);

            // Applied before setContentView so the inflated views pick up the theme.
            AppUtils.applyThemeFromPrefs(this);
            context = this;
            setContentView(R.layout.enter_user_id);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.gitabase_reader_icon);
            getSupportActionBar().setTitle(getString(R.string.title_enter_user_id));
            privacyCheckBox = (CheckBox) findViewById(R.id.agree_privacy);
            privacyCheckBox.setText(Html.fromHtml(getString(R.string.lbl_agree_to_privacy)));
            privacyCheckBox.setMovementMethod(new LinkMovementHandler());
            actionButton = (Button) findViewById(R.id.btn_action);
            sendAgainButton = (Button) findViewById(R.id.btn_send_code_again);
            skipButton = (Button) findViewById(R.id.btn_skip);
            emailLayout = (TextInputLayout) findViewById(R.id.layout_email_id);
            actionButton.setText(AppUtils.resources.getString(emailCodeRequested ? R.string.btn_verify_email : R.string.btn_send_code));

            privacyCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action button follows the privacy box; onResume enables it again once a
                    // code has been requested, so the verify step does not need the box ticked
                    // again.
                    actionButton.setEnabled(privacyCheckBox.isChecked());
                }
            });
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
            sendAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resendCode();
                }
            });
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            verificationLayout = (TextInputLayout)findViewById(R.id.layout_verific_code);
            emailBlock = (LinearLayout)findViewById(R.id.enter_email_block);
            // Only one block is visible at a time: the code field after a request, the email block
            // before it.
            verificationLayout.setVisibility(emailCodeRequested ? View.VISIBLE : View.GONE);
            emailBlock.setVisibility(emailCodeRequested ? View.GONE : View.VISIBLE);

            emailInput = (EditText) findViewById(R.id.email_id);
            // Fills the field with the address from the last successful request, if there is one.
            String editedUid = prefs.getString("PREF_EDITED_UID", "");
            emailInput.setText(editedUid);

            codeInput = (EditText) findViewById(R.id.verific_code);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the flag because markCodeSent may have changed it. The resend button is only
        // made visible here, so it appears on the first resume after a code has been requested.
        boolean emailCodeRequested = prefs.getBoolean("PREF_EMAIL_CODE_SENT", false);
        actionButton.setText(AppUtils.resources.getString(emailCodeRequested ? R.string.btn_verify_email : R.string.btn_send_code));
        if (emailCodeRequested) {
            actionButton.setEnabled(true);
            sendAgainButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Can refer to EMAIL_PATTERN, declared below, because a static final String with a literal
     * value is a compile-time constant.
     */
    private Pattern pattern = Pattern.compile(EMAIL_PATTERN);
    private Matcher matcher;

    private static final String EMAIL_PATTERN =
            "^[a-zA-Z0-9_\\.\\-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";

    /**
     * Stores the matcher in a field shared by all calls; both callers, submit and resendCode, run
     * on the main thread.
     */
    public boolean isValidEmail(String email) {
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Posts the address to the request endpoint and treats a reply that echoes the same address as
     * success.
     */
    private class RequestCodeTask extends AsyncTask<Void, Void, Integer> {
        String response;
        String uid;

        public RequestCodeTask(String uid) {
            this.uid = uid;
        }

        /**
         * Saves the step flag and the address and switches the screen to code entry. It runs only
         * from the success dialog's buttons, so closing that dialog any other way leaves the flag
         * unset.
         */
        private void markCodeSent(){
            try {
                prefs.edit().putBoolean("PREF_EMAIL_CODE_SENT", true).commit();
                verificationLayout.setVisibility(View.VISIBLE);
                emailBlock.setVisibility(View.GONE);
                actionButton.setText(AppUtils.resources.getString(R.string.btn_verify_email));
                // This stored address is what resendCode and the final account save read later.
                prefs.edit().putString("PREF_EDITED_UID", uid).commit();
                codeInput.requestFocus();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override protected Integer doInBackground(Void... args) {
            try{
                // If the call throws, response stays null, and onPostExecute reports that as an
                // error.
                response = LicenseChecker.postToServer("/support/uid/verify.php", uid);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            return 1;
        }
        @Override protected void onPostExecute(final Integer status) {
            super.onPostExecute(status);
            try {
                progressDialog.dismiss();

                // Success requires an exact, case-sensitive match with the address that was sent.
                if (response != null && response.equals(uid)) {
                    String message = String.format(context.getResources().getString(R.string.msg_email_sent), uid);
                    AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
                    dlgBuilder.setTitle(context.getResources().getString(R.string.title_enter_user_id));
                    dlgBuilder.setMessage(message);
                    dlgBuilder.setPositiveButton(context.getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            markCodeSent();
                        }
                    });
                    dlgBuilder.setNeutralButton(context.getResources().getString(R.string.btn_copySubject), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            // Copies a fixed subject line, not a code, to the clipboard and then
                            // moves on to code entry, just like the close button.
                            clipboard.setText("Gitabase Reader verification code");
                            markCodeSent();
                        }
                    });
                    dlgBuilder.show();
                } else
                    AppUtils.showMessageDialog(context, context.getResources().getString(R.string.title_enter_user_id), context.getResources().getString(R.string.msg_error_sending_verification_request));
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Here the uid field holds the verification code handed over by submit, not the email address.
     */
    private class VerifyCodeTask extends AsyncTask<Void, Void, Integer> {
        String response;
        String uid;

        public VerifyCodeTask(String uid) {
            this.uid = uid;
        }
        @Override protected Integer doInBackground(Void... args) {
            try{
                // As in the request task, an exception leaves response null, which leads to the
                // general error branch.
                response = LicenseChecker.postToServer("/support/uid/verify_code.php", uid);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            return 1;
        }
        @Override protected void onPostExecute(final Integer status) {
            super.onPostExecute(status);
            try {
                progressDialog.dismiss();

                // There are three outcomes: an echo of the code means it was confirmed, the
                // literal wrong_code means the code was incorrect, and anything else, null
                // included, gets the general error message.
                if (response != null && response.equals(uid)) {
                    String message = context.getResources().getString(R.string.msg_email_confirmed);
                    AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
                    dlgBuilder.setTitle(context.getResources().getString(R.string.title_enter_user_id));
                    dlgBuilder.setMessage(message);
                    dlgBuilder.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // Saves the address stored when the code was requested; the "-"
                                // default is used only if that key is missing.
                                AppUtils.saveAccount(prefs.getString("PREF_EDITED_UID", "-"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // finish only schedules the activity to close, so the permission
                            // request below still runs with this activity as its context.
                            finish();
                            AppUtils.licenseChecker.requestAccountsPermission(context);
                        }
                    });
                    dlgBuilder.show();
                }
                else if ("wrong_code".equals(response)) {
                    AppUtils.showMessageDialog(context, context.getResources().getString(R.string.title_enter_user_id), context.getResources().getString(R.string.msg_wrong_verification_code));
                }
                else
                    AppUtils.showMessageDialog(context, context.getResources().getString(R.string.title_enter_user_id), context.getResources().getString(R.string.msg_error_sending_verification_request));
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}

/*
 * Reacts to a tapped OneSignal push notification by starting an activity chosen from its payload.
 * A non-empty launch URL wins and opens with ACTION_VIEW. Otherwise the "type" string in the
 * additional data selects a helper: the useful-apps screen, the central screen with an update
 * check, the file details screen, a text identified in the payload, or a text whose id is saved in
 * the default shared preferences. Every start uses FLAG_ACTIVITY_NEW_TASK because the stored
 * context is a plain Context. Each helper, and the handler itself, reports exceptions to
 * ErrorReporter instead of throwing.
 */
package com.syvero.reader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.syvero.reader.compare.ErrorReporter;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

//handles notification open actions
public class NotificationActionHandler implements OneSignal.NotificationOpenedHandler {

    /**
     * Used to build every intent, start activities, read shared preferences and show toasts.
     */
    Context context;

    public NotificationActionHandler(Context context) {
        this.context = context;
    }


    private void showFileDetails(JSONObject data) {
        try {
            // Missing keys become empty strings, so the details screen still opens, just with
            // blank extras.
            String lang = data.optString(PrefKeys.dbLangPref,"");
            String type = data.optString(PrefKeys.dbType,"");

            Intent intent = new Intent(context, ShowFileDetails.class);
            intent.putExtra(PrefKeys.dbLangPref, lang);
            intent.putExtra(PrefKeys.dbType, type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        try {

            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            String url = result.notification.payload.launchURL;

            // A launch URL takes priority over any type in the additional data.
            if (url != null && !url.isEmpty()) {
                Intent bi = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                bi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(bi);
            } else {
                //decide what to open, depending on the data passed
                if (data != null) {
                    // Each type has its own if, and the values differ, so at most one helper runs;
                    // a missing or unknown type opens nothing.
                    String type = data.optString("type", "");
                    if (type.equals("openApps")) {
                        openUsefulApps();
                    }

                    if (type.equals("update")) {
                        //open central
                        openCentral();
                    }

                    if (type.equals("update_gb")) {
                        //show file details
                        showFileDetails(data);
                    }

                    if (type.equals("text")) {
                        //open text
                        openText(data);
                    }

                    if (type.equals("text_vip")) {
                        //vip text from preference
                        openVipText(result);
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    private void openCentral(){
        try {
            Intent intent = new Intent(context, cCentral.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(PrefKeys.checkAppUpdateNow, true);
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    //open text that is stored in SharedPrefs
    private void openVipText(OSNotificationOpenResult result){
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // -1 means no text id has been saved, and then nothing opens.
            long rowId = preferences.getLong("pref_vip_text_id", -1);
            if (rowId != -1) {
                //if a text id is stored.. open preferred text
                String lang = preferences.getString("pref_vip_text_lang", "eng");
                String textType = "texts";

                Intent intent = new Intent(context, AppUtils.getDisplayActivityClass());
                intent.putExtra(PrefKeys.rowId, rowId);
                intent.putExtra(PrefKeys.language, lang);
                intent.putExtra(PrefKeys.dbTypePref, textType);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }

    }

    private void openText(JSONObject data) {
        try {
            String lang = data.optString(PrefKeys.dbLangPref,"");
            String type = data.optString(PrefKeys.dbType,"");

            // A recordId of "-1", the default, is left out of the intent, while a missing rowId
            // stops the method.
            String recordId = data.optString(PrefKeys.recordId,"-1");
            String rowId = data.optString(PrefKeys.rowId,"");
            if (rowId.isEmpty()) return;

            Intent intent = new Intent(context, AppUtils.getDisplayActivityClass());
            if (!recordId.equals("-1")){
                intent.putExtra(PrefKeys.recordId, recordId);
            }

            // A non-numeric row id makes Long.valueOf throw NumberFormatException, which the catch
            // shows as a toast and reports; e.g. "abc" opens nothing.
            intent.putExtra(PrefKeys.rowId, Long.valueOf(rowId));
            intent.putExtra(PrefKeys.language, lang);
            intent.putExtra(PrefKeys.dbTypePref, type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!rowId.isEmpty()) context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            ErrorReporter.reportError(e);
        }
    }

    private void openUsefulApps(){
        //open useful apps
        try {
            Intent intent = new Intent(context, UsefulApps.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }


}

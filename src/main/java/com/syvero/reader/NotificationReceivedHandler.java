package com.syvero.reader;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.syvero.reader.compare.ErrorReporter;

import org.json.JSONObject;

// handles notifications as they arrive (NotificationActionHandler handles the user's tap)
public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    Context context;

    public NotificationReceivedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        try {
            JSONObject data = notification.payload == null ? null : notification.payload.additionalData;
            String type = data == null ? "" : data.optString("type", "");

            Bundle params = new Bundle();
            params.putString("type", type);
            FirebaseAnalytics.getInstance(context).logEvent("push_received", params);

            if (type.equals("update_gb")) {
                // a new version of this gitabase is out: the library checks for it the next time it opens
                String lang = data.optString(PrefKeys.dbLangPref, "");
                String dbType = data.optString(PrefKeys.dbType, "");
                AppUtils.prefs.edit().remove(PrefKeys.lastRemindUpdateDbTimePrefix + dbType + lang).commit();
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }
}

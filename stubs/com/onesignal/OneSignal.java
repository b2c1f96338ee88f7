// Stand-in for OneSignal 3.x (push service), not the real SDK: the calls the app makes
// (startInit(..) builder with its handlers, init(), sendTag, setEmail) kept in this process
// instead of a OneSignal server, plus deliverNotification(Context, JSONObject), which plays a push
// arriving from the server: the app's NotificationExtenderService, the status bar notification,
// the NotificationReceivedHandler and, when shown, the NotificationOpenedHandler (the user's tap).
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONObject;

import java.util.List;
import java.util.Random;

public class OneSignal {
    private static final String TAG = "OneSignal";
    private static final String EXTENDER_ACTION = "com.onesignal.NotificationExtender";
    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {
        final Context context;
        NotificationOpenedHandler openedHandler;
        NotificationReceivedHandler receivedHandler;
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        boolean unsubscribeWhenDisabled;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        /** How a notification shows while the app is in front (this stand-in shows it in the status bar). */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        /** No notifications reach the device while the user has them turned off for the app. */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenDisabled = set;
            return this;
        }

        public void init() {
            OneSignal.init(this);
        }
    }

    private static Builder settings;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    private static synchronized void init(Builder builder) {
        settings = builder;
        Log.i(TAG, "initialized for " + builder.context.getPackageName());
    }

    /** Tags the device with key=value (logged here; the push server is not rebuilt). */
    public static void sendTag(String key, String value) {
        Log.d(TAG, "sendTag " + key + "=" + value);
    }

    public static void setEmail(String newEmail) {
        if (newEmail == null || !Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
            Log.e(TAG, "setEmail: email is invalid: " + newEmail);
            return;
        }
        Log.d(TAG, "setEmail " + newEmail);
    }

    /**
     * Stand-in only: receives a push as the 3.x SDK would and returns the OSNotification given to
     * the handlers (null when dropped because the user turned notifications off and init() asked to
     * unsubscribe then). json: {"notificationID", "title", "body", "launchURL", "additionalData": {..},
     * "actionID" (optional: opened by that action button)}. In order: the app's service for
     * com.onesignal.NotificationExtender runs onNotificationProcessing; if it returns false OneSignal
     * shows the notification itself; the received handler gets it; if a notification was shown, the
     * opened handler gets it as opened by the user. Runs on the calling thread.
     */
    public static OSNotification deliverNotification(Context context, JSONObject json) {
        Context app = context.getApplicationContext();
        Builder current = settings;
        if (current != null && current.unsubscribeWhenDisabled
                && !NotificationManagerCompat.from(app).areNotificationsEnabled()) {
            Log.i(TAG, "notifications are disabled, device unsubscribed: push dropped");
            return null;
        }
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.notificationID = json.optString("notificationID", null);
        payload.title = json.optString("title", null);
        payload.body = json.optString("body", null);
        payload.launchURL = json.optString("launchURL", null);
        payload.additionalData = json.optJSONObject("additionalData");

        OSNotification notification = new OSNotification();
        notification.payload = payload;
        boolean handled = false;
        NotificationExtenderService extender = findExtender(app);
        if (extender != null) {
            extender.onCreate();
            try {
                handled = extender.process(payload);
                notification.androidNotificationId = extender.getShownId();
            } catch (RuntimeException e) {
                // as the SDK does: log it and show OneSignal's own notification
                Log.e(TAG, "onNotificationProcessing threw an exception, showing the normal notification", e);
            } finally {
                extender.onDestroy();
            }
        }
        if (!handled) notification.androidNotificationId = showNotification(app, payload, null);
        notification.shown = notification.androidNotificationId != 0;

        if (current != null && current.receivedHandler != null) {
            current.receivedHandler.notificationReceived(notification);
        }
        if (notification.shown && current != null && current.openedHandler != null) {
            OSNotificationAction action = new OSNotificationAction();
            action.actionID = json.optString("actionID", null);
            action.type = action.actionID == null ? OSNotificationAction.ActionType.Opened
                    : OSNotificationAction.ActionType.ActionTaken;
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = notification;
            result.action = action;
            current.openedHandler.notificationOpened(result);
        }
        return notification;
    }

    private static NotificationExtenderService findExtender(Context app) {
        Intent intent = new Intent(EXTENDER_ACTION).setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) return null;
        String name = services.get(0).serviceInfo.name;
        if (name.startsWith(".")) name = app.getPackageName() + name;
        try {
            NotificationExtenderService extender =
                    (NotificationExtenderService) app.getClassLoader().loadClass(name).newInstance();
            extender.attach(app);
            return extender;
        } catch (Exception e) {
            Log.e(TAG, "cannot start the notification extender " + name, e);
            return null;
        }
    }

    /** Puts payload in the status bar, changed by extender; returns its id, or 0 if not shown. */
    static int showNotification(Context context, OSNotificationPayload payload, NotificationCompat.Extender extender) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Miscellaneous",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = context.getApplicationInfo().icon;
        CharSequence title = payload.title != null ? payload.title
                : context.getApplicationInfo().loadLabel(context.getPackageManager());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(payload.body)
                .setAutoCancel(true);
        if (extender != null) builder = extender.extend(builder);
        if (builder == null) {
            Log.e(TAG, "notification extender failed, notification not shown");
            return 0;
        }
        int id = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        manager.notify(id, builder.build());
        return id;
    }
}

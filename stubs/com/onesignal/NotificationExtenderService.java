// Stand-in for OneSignal 3.x (push service), not the real SDK: the base of the app's service
// declared with the action com.onesignal.NotificationExtender. OneSignal.deliverNotification runs
// it in-process: onNotificationProcessing gets each notification first; it returns true when the
// app handled it (then OneSignal shows nothing itself) and may show its own version with
// displayNotification(OverrideSettings), whose extender adjusts OneSignal's notification builder.
package com.onesignal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public abstract class NotificationExtenderService extends Service {

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private OSNotificationPayload currentPayload;
    private int shownId;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    /** Shows the notification being processed, changed by overrideSettings.extender. */
    protected final void displayNotification(OverrideSettings overrideSettings) {
        if (currentPayload == null) {
            throw new IllegalStateException("displayNotification must be called from onNotificationProcessing");
        }
        shownId = OneSignal.showNotification(this, currentPayload,
                overrideSettings == null ? null : overrideSettings.extender);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void attach(Context base) {
        attachBaseContext(base);
    }

    /** Runs onNotificationProcessing for payload; returns whether the app handled it. */
    boolean process(OSNotificationPayload payload) {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = payload;
        currentPayload = payload;
        shownId = 0;
        try {
            return onNotificationProcessing(result);
        } finally {
            currentPayload = null;
        }
    }

    /** Status bar id of the notification shown by displayNotification, 0 when none. */
    int getShownId() {
        return shownId;
    }
}

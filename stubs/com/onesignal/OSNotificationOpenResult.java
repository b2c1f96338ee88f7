// Stand-in for OneSignal 3.x (push service), not the real SDK: what
// OneSignal.NotificationOpenedHandler receives when the user opens a notification.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}

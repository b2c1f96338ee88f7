// Stand-in for OneSignal 3.x (push service), not the real SDK: a received notification, given
// to OneSignal.NotificationReceivedHandler and inside OSNotificationOpenResult.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
    /** Whether a notification was put in the status bar. */
    public boolean shown;
    /** Id of the notification in the status bar (0 when not shown). */
    public int androidNotificationId;
}

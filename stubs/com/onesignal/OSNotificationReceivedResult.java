// Stand-in for OneSignal 3.x (push service), not the real SDK: what
// NotificationExtenderService.onNotificationProcessing receives.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}

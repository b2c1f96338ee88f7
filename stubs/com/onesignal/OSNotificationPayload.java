// Stand-in for OneSignal 3.x (push service), not the real SDK: the content of a push
// notification as the app's handlers read it (additionalData is the "data" sent with the push).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String notificationID;
    public String title;
    public String body;
    public String launchURL;
    public JSONObject additionalData;
}

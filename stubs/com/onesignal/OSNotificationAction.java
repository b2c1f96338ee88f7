// Stand-in for OneSignal 3.x (push service), not the real SDK: how a notification was opened,
// by a tap on it (Opened) or on one of its action buttons (ActionTaken, with the button's id).
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType {
        Opened, ActionTaken
    }

    public ActionType type;
    public String actionID;
}

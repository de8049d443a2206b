// Stand-in for JPush's NotificationMessage: a notification and its extras (JSON text).
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId, notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', notificationExtras='" + notificationExtras + "'}";
    }
}

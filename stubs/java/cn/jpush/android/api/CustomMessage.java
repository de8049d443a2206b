// Stand-in for JPush's CustomMessage: an in-app (non-notification) message; the app only passes it on.
package cn.jpush.android.api;

public class CustomMessage {
}

/*
 * Passes one message string to the listener.
 */
package app.callback;

public interface MessageListener {
    void onMessage(String message);
}

/*
 * Passes a piece of text to the listener.
 */
package app.callback;

public interface TextListener {
    void onText(String text);
}

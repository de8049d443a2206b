/*
 * Passes a value together with its position to the listener.
 */
package app.callback;

public interface ValueListener<T> {
    void onValue(T value, int position);
}

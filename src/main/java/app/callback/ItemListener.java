/*
 * Passes a list item and its position to the listener.
 */
package app.callback;

public interface ItemListener<T> {
    void onItem(T item, int position);
}

/*
 * Reports a selection, giving the selected data and its position.
 */
package app.callback;

public interface ItemSelectListener<T> {
    void onSelect(T data, int position);
}
